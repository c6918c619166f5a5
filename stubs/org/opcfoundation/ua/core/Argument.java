// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class Argument implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.Argument);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 298));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 297));

  private String name;
  private NodeId dataType;
  private Integer valueRank;
  private UnsignedInteger[] arrayDimensions;
  private LocalizedText description;

  public Argument() {
  }

  public Argument(
      String name,
      NodeId dataType,
      Integer valueRank,
      UnsignedInteger[] arrayDimensions,
      LocalizedText description) {
    this.name = name;
    this.dataType = dataType;
    this.valueRank = valueRank;
    this.arrayDimensions = arrayDimensions;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  public LocalizedText getDescription() {
    return description;
  }

  public void setDescription(LocalizedText description) {
    this.description = description;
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
  public Argument clone() {
    Argument result = new Argument();
    result.name = name;
    result.dataType = dataType;
    result.valueRank = valueRank;
    result.arrayDimensions = arrayDimensions == null ? null : arrayDimensions.clone();
    result.description = description;
    return result;
  }
}
