// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class DeleteMonitoredItemsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteMonitoredItemsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 781));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 780));

  private RequestHeader requestHeader;
  private UnsignedInteger subscriptionId;
  private UnsignedInteger[] monitoredItemIds;

  public DeleteMonitoredItemsRequest() {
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

  public UnsignedInteger[] getMonitoredItemIds() {
    return monitoredItemIds;
  }

  public void setMonitoredItemIds(UnsignedInteger[] monitoredItemIds) {
    this.monitoredItemIds = monitoredItemIds;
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
  public DeleteMonitoredItemsRequest clone() {
    DeleteMonitoredItemsRequest result = new DeleteMonitoredItemsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionId = subscriptionId;
    result.monitoredItemIds = monitoredItemIds == null ? null : monitoredItemIds.clone();
    return result;
  }
}
