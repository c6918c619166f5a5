// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class CreateMonitoredItemsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CreateMonitoredItemsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 751));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 750));

  private RequestHeader requestHeader;
  private UnsignedInteger subscriptionId;
  private TimestampsToReturn timestampsToReturn;
  private MonitoredItemCreateRequest[] itemsToCreate;

  /**
   * Only a no-argument constructor exists in this stub, while the stack's class also offers one
   * that takes all four fields.
   */
  public CreateMonitoredItemsRequest() {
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

  public MonitoredItemCreateRequest[] getItemsToCreate() {
    return itemsToCreate;
  }

  public void setItemsToCreate(MonitoredItemCreateRequest[] itemsToCreate) {
    this.itemsToCreate = itemsToCreate;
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
  public CreateMonitoredItemsRequest clone() {
    CreateMonitoredItemsRequest result = new CreateMonitoredItemsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionId = subscriptionId;
    result.timestampsToReturn = timestampsToReturn;
    result.itemsToCreate = itemsToCreate == null ? null : cloneAll(itemsToCreate);
    return result;
  }

  private static MonitoredItemCreateRequest[] cloneAll(MonitoredItemCreateRequest[] array) {
    MonitoredItemCreateRequest[] copy = new MonitoredItemCreateRequest[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
