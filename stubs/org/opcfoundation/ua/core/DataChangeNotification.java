// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class DataChangeNotification extends NotificationData {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DataChangeNotification);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 811));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 810));

  /**
   * Only the monitored items are held here, while the library's DataChangeNotification also
   * carries a diagnosticInfos array, for which this stub has no field.
   */
  private MonitoredItemNotification[] monitoredItems;

  public DataChangeNotification() {
  }

  public MonitoredItemNotification[] getMonitoredItems() {
    return monitoredItems;
  }

  public void setMonitoredItems(MonitoredItemNotification[] monitoredItems) {
    this.monitoredItems = monitoredItems;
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
  public DataChangeNotification clone() {
    DataChangeNotification result = new DataChangeNotification();
    result.monitoredItems = monitoredItems == null ? null : cloneAll(monitoredItems);
    return result;
  }

  private static MonitoredItemNotification[] cloneAll(MonitoredItemNotification[] array) {
    MonitoredItemNotification[] copy = new MonitoredItemNotification[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
