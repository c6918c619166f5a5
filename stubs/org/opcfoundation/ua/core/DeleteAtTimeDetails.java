// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class DeleteAtTimeDetails extends HistoryUpdateDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteAtTimeDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 691));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 690));

  private DateTime[] reqTimes;

  public DeleteAtTimeDetails() {
  }

  public DeleteAtTimeDetails(NodeId nodeId, DateTime[] reqTimes) {
    this.nodeId = nodeId;
    this.reqTimes = reqTimes;
  }

  @Override
  public NodeId getNodeId() {
    return nodeId;
  }

  public DateTime[] getReqTimes() {
    return reqTimes;
  }

  public void setReqTimes(DateTime[] reqTimes) {
    this.reqTimes = reqTimes;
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
  public DeleteAtTimeDetails clone() {
    DeleteAtTimeDetails result = new DeleteAtTimeDetails();
    result.nodeId = nodeId;
    result.reqTimes = reqTimes == null ? null : reqTimes.clone();
    return result;
  }
}
