// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MonitoredItemNotification implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoredItemNotification);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 808));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 807));

  private UnsignedInteger clientHandle;
  private DataValue value;

  public MonitoredItemNotification() {
  }

  public MonitoredItemNotification(UnsignedInteger clientHandle, DataValue value) {
    this.clientHandle = clientHandle;
    this.value = value;
  }

  public UnsignedInteger getClientHandle() {
    return clientHandle;
  }

  public void setClientHandle(UnsignedInteger clientHandle) {
    this.clientHandle = clientHandle;
  }

  public DataValue getValue() {
    return value;
  }

  public void setValue(DataValue value) {
    this.value = value;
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
  public MonitoredItemNotification clone() {
    MonitoredItemNotification result = new MonitoredItemNotification();
    result.clientHandle = clientHandle;
    result.value = value;
    return result;
  }
}
