// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class CreateSubscriptionResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CreateSubscriptionResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 790));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 789));

  private ResponseHeader responseHeader;
  private UnsignedInteger subscriptionId;
  private Double revisedPublishingInterval;
  private UnsignedInteger revisedLifetimeCount;
  private UnsignedInteger revisedMaxKeepAliveCount;

  /**
   * Only a no-argument constructor exists in this stub, while the stack's class also offers one
   * that takes all five fields.
   */
  public CreateSubscriptionResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public UnsignedInteger getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UnsignedInteger subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public Double getRevisedPublishingInterval() {
    return revisedPublishingInterval;
  }

  public void setRevisedPublishingInterval(Double revisedPublishingInterval) {
    this.revisedPublishingInterval = revisedPublishingInterval;
  }

  public UnsignedInteger getRevisedLifetimeCount() {
    return revisedLifetimeCount;
  }

  public void setRevisedLifetimeCount(UnsignedInteger revisedLifetimeCount) {
    this.revisedLifetimeCount = revisedLifetimeCount;
  }

  public UnsignedInteger getRevisedMaxKeepAliveCount() {
    return revisedMaxKeepAliveCount;
  }

  public void setRevisedMaxKeepAliveCount(UnsignedInteger revisedMaxKeepAliveCount) {
    this.revisedMaxKeepAliveCount = revisedMaxKeepAliveCount;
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
  public CreateSubscriptionResponse clone() {
    CreateSubscriptionResponse result = new CreateSubscriptionResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.subscriptionId = subscriptionId;
    result.revisedPublishingInterval = revisedPublishingInterval;
    result.revisedLifetimeCount = revisedLifetimeCount;
    result.revisedMaxKeepAliveCount = revisedMaxKeepAliveCount;
    return result;
  }
}
