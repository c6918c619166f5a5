// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class DeleteReferencesItem implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteReferencesItem);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 387));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 386));

  private NodeId sourceNodeId;
  private NodeId referenceTypeId;
  private Boolean isForward;
  private ExpandedNodeId targetNodeId;
  private Boolean deleteBidirectional;

  public DeleteReferencesItem() {
  }

  public DeleteReferencesItem(
      NodeId sourceNodeId,
      NodeId referenceTypeId,
      Boolean isForward,
      ExpandedNodeId targetNodeId,
      Boolean deleteBidirectional) {
    this.sourceNodeId = sourceNodeId;
    this.referenceTypeId = referenceTypeId;
    this.isForward = isForward;
    this.targetNodeId = targetNodeId;
    this.deleteBidirectional = deleteBidirectional;
  }

  public NodeId getSourceNodeId() {
    return sourceNodeId;
  }

  public void setSourceNodeId(NodeId sourceNodeId) {
    this.sourceNodeId = sourceNodeId;
  }

  public NodeId getReferenceTypeId() {
    return referenceTypeId;
  }

  public void setReferenceTypeId(NodeId referenceTypeId) {
    this.referenceTypeId = referenceTypeId;
  }

  public Boolean getIsForward() {
    return isForward;
  }

  public void setIsForward(Boolean isForward) {
    this.isForward = isForward;
  }

  public ExpandedNodeId getTargetNodeId() {
    return targetNodeId;
  }

  public void setTargetNodeId(ExpandedNodeId targetNodeId) {
    this.targetNodeId = targetNodeId;
  }

  public Boolean getDeleteBidirectional() {
    return deleteBidirectional;
  }

  public void setDeleteBidirectional(Boolean deleteBidirectional) {
    this.deleteBidirectional = deleteBidirectional;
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
  public DeleteReferencesItem clone() {
    DeleteReferencesItem result = new DeleteReferencesItem();
    result.sourceNodeId = sourceNodeId;
    result.referenceTypeId = referenceTypeId;
    result.isForward = isForward;
    result.targetNodeId = targetNodeId;
    result.deleteBidirectional = deleteBidirectional;
    return result;
  }
}
