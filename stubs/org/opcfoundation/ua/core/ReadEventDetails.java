// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ReadEventDetails extends HistoryReadDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReadEventDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 646));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 645));

  private UnsignedInteger numValuesPerNode;
  private DateTime startTime;
  private DateTime endTime;
  private EventFilter filter;

  public ReadEventDetails() {
  }

  public ReadEventDetails(
      UnsignedInteger numValuesPerNode,
      DateTime startTime,
      DateTime endTime,
      EventFilter filter) {
    this.numValuesPerNode = numValuesPerNode;
    this.startTime = startTime;
    this.endTime = endTime;
    this.filter = filter;
  }

  public UnsignedInteger getNumValuesPerNode() {
    return numValuesPerNode;
  }

  public void setNumValuesPerNode(UnsignedInteger numValuesPerNode) {
    this.numValuesPerNode = numValuesPerNode;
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

  public EventFilter getFilter() {
    return filter;
  }

  public void setFilter(EventFilter filter) {
    this.filter = filter;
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
  public ReadEventDetails clone() {
    ReadEventDetails result = new ReadEventDetails();
    result.numValuesPerNode = numValuesPerNode;
    result.startTime = startTime;
    result.endTime = endTime;
    result.filter = filter == null ? null : filter.clone();
    return result;
  }
}
