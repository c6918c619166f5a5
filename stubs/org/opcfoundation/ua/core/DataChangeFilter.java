// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class DataChangeFilter extends MonitoringFilter {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DataChangeFilter);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 724));
  /**
   * XML is declared, but this stub has no getXmlEncodeId, which the stack's class implements to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 723));

  private DataChangeTrigger trigger;
  private UnsignedInteger deadbandType;
  private Double deadbandValue;

  public DataChangeFilter() {
  }

  public DataChangeFilter(
      DataChangeTrigger trigger,
      UnsignedInteger deadbandType,
      Double deadbandValue) {
    this.trigger = trigger;
    this.deadbandType = deadbandType;
    this.deadbandValue = deadbandValue;
  }

  public DataChangeTrigger getTrigger() {
    return trigger;
  }

  public void setTrigger(DataChangeTrigger trigger) {
    this.trigger = trigger;
  }

  public UnsignedInteger getDeadbandType() {
    return deadbandType;
  }

  public void setDeadbandType(UnsignedInteger deadbandType) {
    this.deadbandType = deadbandType;
  }

  public Double getDeadbandValue() {
    return deadbandValue;
  }

  public void setDeadbandValue(Double deadbandValue) {
    this.deadbandValue = deadbandValue;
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
  public DataChangeFilter clone() {
    DataChangeFilter result = new DataChangeFilter();
    result.trigger = trigger;
    result.deadbandType = deadbandType;
    result.deadbandValue = deadbandValue;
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
    DataChangeFilter other = (DataChangeFilter) obj;
    return Objects.equals(trigger, other.trigger)
        && Objects.equals(deadbandType, other.deadbandType)
        && Objects.equals(deadbandValue, other.deadbandValue);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(trigger);
    result = 31 * result + Objects.hashCode(deadbandType);
    result = 31 * result + Objects.hashCode(deadbandValue);
    return result;
  }
}
