// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;

public class ReferenceTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReferenceTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 369));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 368));

  private Boolean isAbstract;
  private Boolean symmetric;
  private LocalizedText inverseName;

  public ReferenceTypeAttributes() {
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
    ReferenceTypeAttributes result = copyNodeAttributes(new ReferenceTypeAttributes());
    result.isAbstract = isAbstract;
    result.symmetric = symmetric;
    result.inverseName = inverseName;
    return result;
  }
}
