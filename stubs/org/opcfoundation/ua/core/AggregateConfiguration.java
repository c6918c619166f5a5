// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedByte;

public class AggregateConfiguration implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AggregateConfiguration);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 950));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 949));

  private Boolean useServerCapabilitiesDefaults;
  private Boolean treatUncertainAsBad;
  private UnsignedByte percentDataBad;
  private UnsignedByte percentDataGood;
  private Boolean useSlopedExtrapolation;

  public AggregateConfiguration() {
  }

  public AggregateConfiguration(
      Boolean useServerCapabilitiesDefaults,
      Boolean treatUncertainAsBad,
      UnsignedByte percentDataBad,
      UnsignedByte percentDataGood,
      Boolean useSlopedExtrapolation) {
    this.useServerCapabilitiesDefaults = useServerCapabilitiesDefaults;
    this.treatUncertainAsBad = treatUncertainAsBad;
    this.percentDataBad = percentDataBad;
    this.percentDataGood = percentDataGood;
    this.useSlopedExtrapolation = useSlopedExtrapolation;
  }

  public Boolean getUseServerCapabilitiesDefaults() {
    return useServerCapabilitiesDefaults;
  }

  public void setUseServerCapabilitiesDefaults(Boolean useServerCapabilitiesDefaults) {
    this.useServerCapabilitiesDefaults = useServerCapabilitiesDefaults;
  }

  public Boolean getTreatUncertainAsBad() {
    return treatUncertainAsBad;
  }

  public void setTreatUncertainAsBad(Boolean treatUncertainAsBad) {
    this.treatUncertainAsBad = treatUncertainAsBad;
  }

  public UnsignedByte getPercentDataBad() {
    return percentDataBad;
  }

  public void setPercentDataBad(UnsignedByte percentDataBad) {
    this.percentDataBad = percentDataBad;
  }

  public UnsignedByte getPercentDataGood() {
    return percentDataGood;
  }

  public void setPercentDataGood(UnsignedByte percentDataGood) {
    this.percentDataGood = percentDataGood;
  }

  public Boolean getUseSlopedExtrapolation() {
    return useSlopedExtrapolation;
  }

  public void setUseSlopedExtrapolation(Boolean useSlopedExtrapolation) {
    this.useSlopedExtrapolation = useSlopedExtrapolation;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public AggregateConfiguration clone() {
    AggregateConfiguration result = new AggregateConfiguration();
    result.useServerCapabilitiesDefaults = useServerCapabilitiesDefaults;
    result.treatUncertainAsBad = treatUncertainAsBad;
    result.percentDataBad = percentDataBad;
    result.percentDataGood = percentDataGood;
    result.useSlopedExtrapolation = useSlopedExtrapolation;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    AggregateConfiguration other = (AggregateConfiguration) obj;
    return Objects.equals(useServerCapabilitiesDefaults, other.useServerCapabilitiesDefaults)
        && Objects.equals(treatUncertainAsBad, other.treatUncertainAsBad)
        && Objects.equals(percentDataBad, other.percentDataBad)
        && Objects.equals(percentDataGood, other.percentDataGood)
        && Objects.equals(useSlopedExtrapolation, other.useSlopedExtrapolation);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(useServerCapabilitiesDefaults);
    result = 31 * result + Objects.hashCode(treatUncertainAsBad);
    result = 31 * result + Objects.hashCode(percentDataBad);
    result = 31 * result + Objects.hashCode(percentDataGood);
    result = 31 * result + Objects.hashCode(useSlopedExtrapolation);
    return result;
  }
}
