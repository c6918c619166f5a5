// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ModifyMonitoredItemsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ModifyMonitoredItemsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 763));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 762));

  private RequestHeader requestHeader;
  private UnsignedInteger subscriptionId;
  private TimestampsToReturn timestampsToReturn;
  private MonitoredItemModifyRequest[] itemsToModify;

  public ModifyMonitoredItemsRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public UnsignedInteger getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UnsignedInteger subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public TimestampsToReturn getTimestampsToReturn() {
    return timestampsToReturn;
  }

  public void setTimestampsToReturn(TimestampsToReturn timestampsToReturn) {
    this.timestampsToReturn = timestampsToReturn;
  }

  public MonitoredItemModifyRequest[] getItemsToModify() {
    return itemsToModify;
  }

  public void setItemsToModify(MonitoredItemModifyRequest[] itemsToModify) {
    this.itemsToModify = itemsToModify;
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
  public ModifyMonitoredItemsRequest clone() {
    ModifyMonitoredItemsRequest result = new ModifyMonitoredItemsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionId = subscriptionId;
    result.timestampsToReturn = timestampsToReturn;
    result.itemsToModify = itemsToModify == null ? null : cloneAll(itemsToModify);
    return result;
  }

  private static MonitoredItemModifyRequest[] cloneAll(MonitoredItemModifyRequest[] array) {
    MonitoredItemModifyRequest[] copy = new MonitoredItemModifyRequest[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
