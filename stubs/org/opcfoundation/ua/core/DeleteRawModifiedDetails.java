// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class DeleteRawModifiedDetails extends HistoryUpdateDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteRawModifiedDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 688));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 687));

  private Boolean isDeleteModified;
  private DateTime startTime;
  private DateTime endTime;

  public DeleteRawModifiedDetails() {
  }

  public DeleteRawModifiedDetails(
      NodeId nodeId,
      Boolean isDeleteModified,
      DateTime startTime,
      DateTime endTime) {
    this.nodeId = nodeId;
    this.isDeleteModified = isDeleteModified;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public NodeId getNodeId() {
    return nodeId;
  }

  public Boolean getIsDeleteModified() {
    return isDeleteModified;
  }

  public void setIsDeleteModified(Boolean isDeleteModified) {
    this.isDeleteModified = isDeleteModified;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  public void setStartTime(DateTime startTime) {
    this.startTime = startTime;
  }

  public DateTime getEndTime() {
    return endTime;
  }

  public void setEndTime(DateTime endTime) {
    this.endTime = endTime;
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
  public DeleteRawModifiedDetails clone() {
    DeleteRawModifiedDetails result = new DeleteRawModifiedDetails();
    result.nodeId = nodeId;
    result.isDeleteModified = isDeleteModified;
    result.startTime = startTime;
    result.endTime = endTime;
    return result;
  }
}
