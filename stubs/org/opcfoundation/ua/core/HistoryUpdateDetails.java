// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class HistoryUpdateDetails implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryUpdateDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 679));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 678));

  protected NodeId nodeId;

  public HistoryUpdateDetails() {
  }

  public HistoryUpdateDetails(NodeId nodeId) {
    this.nodeId = nodeId;
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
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
  public HistoryUpdateDetails clone() {
    HistoryUpdateDetails result = new HistoryUpdateDetails();
    result.nodeId = nodeId;
    return result;
  }
}
