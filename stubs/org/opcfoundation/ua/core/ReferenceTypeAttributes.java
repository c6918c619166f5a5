// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ReferenceTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReferenceTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 369));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 368));

  private Boolean isAbstract;
  private Boolean symmetric;
  private LocalizedText inverseName;

  public ReferenceTypeAttributes() {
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

  public Boolean getSymmetric() {
    return symmetric;
  }

  public void setSymmetric(Boolean symmetric) {
    this.symmetric = symmetric;
  }

  public LocalizedText getInverseName() {
    return inverseName;
  }

  public void setInverseName(LocalizedText inverseName) {
    this.inverseName = inverseName;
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
  public ReferenceTypeAttributes clone() {
    ReferenceTypeAttributes result = new ReferenceTypeAttributes();
    result.specifiedAttributes = specifiedAttributes;
    result.displayName = displayName;
    result.description = description;
    result.writeMask = writeMask;
    result.userWriteMask = userWriteMask;
    result.isAbstract = isAbstract;
    result.symmetric = symmetric;
    result.inverseName = inverseName;
    return result;
  }
}
