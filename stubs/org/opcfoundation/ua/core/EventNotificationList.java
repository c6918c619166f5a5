// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class EventNotificationList extends NotificationData {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EventNotificationList);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 916));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 915));

  private EventFieldList[] events;

  public EventNotificationList() {
  }

  public EventNotificationList(EventFieldList[] events) {
    this.events = events;
  }

  public EventFieldList[] getEvents() {
    return events;
  }

  public void setEvents(EventFieldList[] events) {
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
  public EventNotificationList clone() {
    EventNotificationList result = new EventNotificationList();
    result.events = events == null ? null : cloneAll(events);
    return result;
  }

  private static EventFieldList[] cloneAll(EventFieldList[] array) {
    EventFieldList[] copy = new EventFieldList[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
