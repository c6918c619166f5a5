// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class DeleteNodesItem implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteNodesItem);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 384));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 383));

  private NodeId nodeId;
  private Boolean deleteTargetReferences;

  public DeleteNodesItem() {
  }

  public DeleteNodesItem(NodeId nodeId, Boolean deleteTargetReferences) {
    this.nodeId = nodeId;
    this.deleteTargetReferences = deleteTargetReferences;
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
  }

  public Boolean getDeleteTargetReferences() {
    return deleteTargetReferences;
  }

  public void setDeleteTargetReferences(Boolean deleteTargetReferences) {
    this.deleteTargetReferences = deleteTargetReferences;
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
  public DeleteNodesItem clone() {
    DeleteNodesItem result = new DeleteNodesItem();
    result.nodeId = nodeId;
    result.deleteTargetReferences = deleteTargetReferences;
    return result;
  }
}
