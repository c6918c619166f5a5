// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class UpdateEventDetails extends HistoryUpdateDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UpdateEventDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 685));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 684));

  private PerformUpdateType performInsertReplace;
  private EventFilter filter;
  private HistoryEventFieldList[] eventData;

  public UpdateEventDetails() {
  }

  public UpdateEventDetails(
      NodeId nodeId,
      PerformUpdateType performInsertReplace,
      EventFilter filter,
      HistoryEventFieldList[] eventData) {
    this.nodeId = nodeId;
    this.performInsertReplace = performInsertReplace;
    this.filter = filter;
    this.eventData = eventData;
  }

  @Override
  public NodeId getNodeId() {
    return nodeId;
  }

  public PerformUpdateType getPerformInsertReplace() {
    return performInsertReplace;
  }

  public void setPerformInsertReplace(PerformUpdateType performInsertReplace) {
    this.performInsertReplace = performInsertReplace;
  }

  public EventFilter getFilter() {
    return filter;
  }

  public void setFilter(EventFilter filter) {
    this.filter = filter;
  }

  public HistoryEventFieldList[] getEventData() {
    return eventData;
  }

  public void setEventData(HistoryEventFieldList[] eventData) {
    this.eventData = eventData;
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
  public UpdateEventDetails clone() {
    UpdateEventDetails result = new UpdateEventDetails();
    result.nodeId = nodeId;
    result.performInsertReplace = performInsertReplace;
    result.filter = filter == null ? null : filter.clone();
    result.eventData = eventData == null ? null : cloneAll(eventData);
    return result;
  }

  private static HistoryEventFieldList[] cloneAll(HistoryEventFieldList[] array) {
    HistoryEventFieldList[] copy = new HistoryEventFieldList[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
