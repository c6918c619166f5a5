// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class HistoryEvent implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryEvent);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 661));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 660));

  private HistoryEventFieldList[] events;

  public HistoryEvent() {
  }

  public HistoryEventFieldList[] getEvents() {
    return events;
  }

  public void setEvents(HistoryEventFieldList[] events) {
    this.events = events;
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
  public HistoryEvent clone() {
    HistoryEvent result = new HistoryEvent();
    result.events = events == null ? null : cloneAll(events);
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
