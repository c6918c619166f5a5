// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class AddReferencesItem implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AddReferencesItem);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 381));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 380));

  private NodeId sourceNodeId;
  private NodeId referenceTypeId;
  private Boolean isForward;
  private String targetServerUri;
  private ExpandedNodeId targetNodeId;
  private NodeClass targetNodeClass;

  public AddReferencesItem() {
  }

  public AddReferencesItem(
      NodeId sourceNodeId,
      NodeId referenceTypeId,
      Boolean isForward,
      String targetServerUri,
      ExpandedNodeId targetNodeId,
      NodeClass targetNodeClass) {
    this.sourceNodeId = sourceNodeId;
    this.referenceTypeId = referenceTypeId;
    this.isForward = isForward;
    this.targetServerUri = targetServerUri;
    this.targetNodeId = targetNodeId;
    this.targetNodeClass = targetNodeClass;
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

  public String getTargetServerUri() {
    return targetServerUri;
  }

  public void setTargetServerUri(String targetServerUri) {
    this.targetServerUri = targetServerUri;
  }

  public ExpandedNodeId getTargetNodeId() {
    return targetNodeId;
  }

  public void setTargetNodeId(ExpandedNodeId targetNodeId) {
    this.targetNodeId = targetNodeId;
  }

  public NodeClass getTargetNodeClass() {
    return targetNodeClass;
  }

  public void setTargetNodeClass(NodeClass targetNodeClass) {
    this.targetNodeClass = targetNodeClass;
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
  public AddReferencesItem clone() {
    AddReferencesItem result = new AddReferencesItem();
    result.sourceNodeId = sourceNodeId;
    result.referenceTypeId = referenceTypeId;
    result.isForward = isForward;
    result.targetServerUri = targetServerUri;
    result.targetNodeId = targetNodeId;
    result.targetNodeClass = targetNodeClass;
    return result;
  }

  @Override
  public String toString() {
    return "AddReferencesItem: SourceNodeId=" + sourceNodeId + ", "
        + "ReferenceTypeId=" + referenceTypeId + ", "
        + "IsForward=" + isForward + ", "
        + "TargetServerUri=" + targetServerUri + ", "
        + "TargetNodeId=" + targetNodeId + ", "
        + "TargetNodeClass=" + targetNodeClass;
  }
}
