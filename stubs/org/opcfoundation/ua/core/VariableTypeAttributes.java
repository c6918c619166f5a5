// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;

public class VariableTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.VariableTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 366));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 365));

  private Variant value;
  private NodeId dataType;
  private Integer valueRank;
  private UnsignedInteger[] arrayDimensions;
  private Boolean isAbstract;

  /**
   * This stub offers only the no-argument constructor, unlike the Java stack, which also has one
   * taking every node attribute and every field of this class.
   */
  public VariableTypeAttributes() {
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

  public Boolean getIsAbstract() {
    return isAbstract;
  }

  public void setIsAbstract(Boolean isAbstract) {
    this.isAbstract = isAbstract;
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
  public VariableTypeAttributes clone() {
    VariableTypeAttributes result = copyNodeAttributes(new VariableTypeAttributes());
    result.value = value;
    result.dataType = dataType;
    result.valueRank = valueRank;
    result.arrayDimensions = arrayDimensions == null ? null : arrayDimensions.clone();
    result.isAbstract = isAbstract;
    return result;
  }
}
