// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;

public class VariableAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.VariableAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 357));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 356));

  private Variant value;
  private NodeId dataType;
  private Integer valueRank;
  private UnsignedInteger[] arrayDimensions;
  private UnsignedByte accessLevel;
  private UnsignedByte userAccessLevel;
  private Double minimumSamplingInterval;
  private Boolean historizing;

  public VariableAttributes() {
  }

  public VariableAttributes(
      UnsignedInteger specifiedAttributes,
      LocalizedText displayName,
      LocalizedText description,
      UnsignedInteger writeMask,
      UnsignedInteger userWriteMask,
      Variant value,
      NodeId dataType,
      Integer valueRank,
      UnsignedInteger[] arrayDimensions,
      UnsignedByte accessLevel,
      UnsignedByte userAccessLevel,
      Double minimumSamplingInterval,
      Boolean historizing) {
    this.specifiedAttributes = specifiedAttributes;
    this.displayName = displayName;
    this.description = description;
    this.writeMask = writeMask;
    this.userWriteMask = userWriteMask;
    this.value = value;
    this.dataType = dataType;
    this.valueRank = valueRank;
    this.arrayDimensions = arrayDimensions;
    this.accessLevel = accessLevel;
    this.userAccessLevel = userAccessLevel;
    this.minimumSamplingInterval = minimumSamplingInterval;
    this.historizing = historizing;
  }

  public Variant getValue() {
    return value;
  }

  public void setValue(Variant value) {
    this.value = value;
  }

  public NodeId getDataType() {
    return dataType;
  }

  public void setDataType(NodeId dataType) {
    this.dataType = dataType;
  }

  public Integer getValueRank() {
    return valueRank;
  }

  public void setValueRank(Integer valueRank) {
    this.valueRank = valueRank;
  }

  public UnsignedInteger[] getArrayDimensions() {
    return arrayDimensions;
  }

  public void setArrayDimensions(UnsignedInteger[] arrayDimensions) {
    this.arrayDimensions = arrayDimensions;
  }

  public UnsignedByte getAccessLevel() {
    return accessLevel;
  }

  public void setAccessLevel(UnsignedByte accessLevel) {
    this.accessLevel = accessLevel;
  }

  public UnsignedByte getUserAccessLevel() {
    return userAccessLevel;
  }

  public void setUserAccessLevel(UnsignedByte userAccessLevel) {
    this.userAccessLevel = userAccessLevel;
  }

  public Double getMinimumSamplingInterval() {
    return minimumSamplingInterval;
  }

  public void setMinimumSamplingInterval(Double minimumSamplingInterval) {
    this.minimumSamplingInterval = minimumSamplingInterval;
  }

  public Boolean getHistorizing() {
    return historizing;
  }

  public void setHistorizing(Boolean historizing) {
    this.historizing = historizing;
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
  public VariableAttributes clone() {
    VariableAttributes result = copyNodeAttributes(new VariableAttributes());
    result.value = value;
    result.dataType = dataType;
    result.valueRank = valueRank;
    result.arrayDimensions = arrayDimensions == null ? null : arrayDimensions.clone();
    result.accessLevel = accessLevel;
    result.userAccessLevel = userAccessLevel;
    result.minimumSamplingInterval = minimumSamplingInterval;
    result.historizing = historizing;
    return result;
  }
}
