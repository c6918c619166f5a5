// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class CreateSubscriptionRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CreateSubscriptionRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 787));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 786));

  private RequestHeader requestHeader;
  private Double requestedPublishingInterval;
  private UnsignedInteger requestedLifetimeCount;
  private UnsignedInteger requestedMaxKeepAliveCount;
  private UnsignedInteger maxNotificationsPerPublish;
  private Boolean publishingEnabled;
  private UnsignedByte priority;

  /**
   * Only a no-argument constructor exists in this stub, while the stack's class also offers one
   * that takes all seven fields.
   */
  public CreateSubscriptionRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Double getRequestedPublishingInterval() {
    return requestedPublishingInterval;
  }

  public void setRequestedPublishingInterval(Double requestedPublishingInterval) {
    this.requestedPublishingInterval = requestedPublishingInterval;
  }

  public UnsignedInteger getRequestedLifetimeCount() {
    return requestedLifetimeCount;
  }

  public void setRequestedLifetimeCount(UnsignedInteger requestedLifetimeCount) {
    this.requestedLifetimeCount = requestedLifetimeCount;
  }

  public UnsignedInteger getRequestedMaxKeepAliveCount() {
    return requestedMaxKeepAliveCount;
  }

  public void setRequestedMaxKeepAliveCount(UnsignedInteger requestedMaxKeepAliveCount) {
    this.requestedMaxKeepAliveCount = requestedMaxKeepAliveCount;
  }

  public UnsignedInteger getMaxNotificationsPerPublish() {
    return maxNotificationsPerPublish;
  }

  public void setMaxNotificationsPerPublish(UnsignedInteger maxNotificationsPerPublish) {
    this.maxNotificationsPerPublish = maxNotificationsPerPublish;
  }

  public Boolean getPublishingEnabled() {
    return publishingEnabled;
  }

  public void setPublishingEnabled(Boolean publishingEnabled) {
    this.publishingEnabled = publishingEnabled;
  }

  public UnsignedByte getPriority() {
    return priority;
  }

  public void setPriority(UnsignedByte priority) {
    this.priority = priority;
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
  public CreateSubscriptionRequest clone() {
    CreateSubscriptionRequest result = new CreateSubscriptionRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.requestedPublishingInterval = requestedPublishingInterval;
    result.requestedLifetimeCount = requestedLifetimeCount;
    result.requestedMaxKeepAliveCount = requestedMaxKeepAliveCount;
    result.maxNotificationsPerPublish = maxNotificationsPerPublish;
    result.publishingEnabled = publishingEnabled;
    result.priority = priority;
    return result;
  }
}
