// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Holds a sequence number, a publish time and an ExtensionObject array; clone copies the array
 * itself but not its elements, so both messages share the same ExtensionObject instances.
 */
public class NotificationMessage implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.NotificationMessage);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 805));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 804));

  private UnsignedInteger sequenceNumber;
  private DateTime publishTime;
  private ExtensionObject[] notificationData;

  public NotificationMessage() {
  }

  public NotificationMessage(
      UnsignedInteger sequenceNumber,
      DateTime publishTime,
      ExtensionObject[] notificationData) {
    this.sequenceNumber = sequenceNumber;
    this.publishTime = publishTime;
    this.notificationData = notificationData;
  }

  public UnsignedInteger getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(UnsignedInteger sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public DateTime getPublishTime() {
    return publishTime;
  }

  public void setPublishTime(DateTime publishTime) {
    this.publishTime = publishTime;
  }

  public ExtensionObject[] getNotificationData() {
    return notificationData;
  }

  public void setNotificationData(ExtensionObject[] notificationData) {
    this.notificationData = notificationData;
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
  public NotificationMessage clone() {
    NotificationMessage result = new NotificationMessage();
    result.sequenceNumber = sequenceNumber;
    result.publishTime = publishTime;
    result.notificationData = notificationData == null ? null : notificationData.clone();
    return result;
  }
}
