// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class DataTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DataTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 372));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 371));

  private Boolean isAbstract;

  public DataTypeAttributes() {
  }

  @Override
  public UnsignedInteger getSpecifiedAttributes() {
    return specifiedAttributes;
  }

  @Override
  public LocalizedText getDisplayName() {
    return displayName;
  }

  @Override
  public LocalizedText getDescription() {
    return description;
  }

  @Override
  public UnsignedInteger getWriteMask() {
    return writeMask;
  }

  @Override
  public UnsignedInteger getUserWriteMask() {
    return userWriteMask;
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
  public DataTypeAttributes clone() {
    DataTypeAttributes result = new DataTypeAttributes();
    result.specifiedAttributes = specifiedAttributes;
    result.displayName = displayName;
    result.description = description;
    result.writeMask = writeMask;
    result.userWriteMask = userWriteMask;
    result.isAbstract = isAbstract;
    return result;
  }
}
