// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ReadRawModifiedDetails extends HistoryReadDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReadRawModifiedDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 649));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 648));

  private Boolean isReadModified;
  private DateTime startTime;
  private DateTime endTime;
  private UnsignedInteger numValuesPerNode;
  private Boolean returnBounds;

  public ReadRawModifiedDetails() {
  }

  public ReadRawModifiedDetails(
      Boolean isReadModified,
      DateTime startTime,
      DateTime endTime,
      UnsignedInteger numValuesPerNode,
      Boolean returnBounds) {
    this.isReadModified = isReadModified;
    this.startTime = startTime;
    this.endTime = endTime;
    this.numValuesPerNode = numValuesPerNode;
    this.returnBounds = returnBounds;
  }

  public Boolean getIsReadModified() {
    return isReadModified;
  }

  public void setIsReadModified(Boolean isReadModified) {
    this.isReadModified = isReadModified;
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

  public UnsignedInteger getNumValuesPerNode() {
    return numValuesPerNode;
  }

  public void setNumValuesPerNode(UnsignedInteger numValuesPerNode) {
    this.numValuesPerNode = numValuesPerNode;
  }

  public Boolean getReturnBounds() {
    return returnBounds;
  }

  public void setReturnBounds(Boolean returnBounds) {
    this.returnBounds = returnBounds;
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
  public ReadRawModifiedDetails clone() {
    ReadRawModifiedDetails result = new ReadRawModifiedDetails();
    result.isReadModified = isReadModified;
    result.startTime = startTime;
    result.endTime = endTime;
    result.numValuesPerNode = numValuesPerNode;
    result.returnBounds = returnBounds;
    return result;
  }
}
