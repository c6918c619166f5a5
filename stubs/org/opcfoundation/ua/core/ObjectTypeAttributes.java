// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ObjectTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ObjectTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 363));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 362));

  private Boolean isAbstract;

  public ObjectTypeAttributes() {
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
  public ObjectTypeAttributes clone() {
    ObjectTypeAttributes result = new ObjectTypeAttributes();
    result.specifiedAttributes = specifiedAttributes;
    result.displayName = displayName;
    result.description = description;
    result.writeMask = writeMask;
    result.userWriteMask = userWriteMask;
    result.isAbstract = isAbstract;
    return result;
  }
}
