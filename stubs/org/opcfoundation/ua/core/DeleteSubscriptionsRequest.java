// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class DeleteSubscriptionsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteSubscriptionsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 847));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 846));

  private RequestHeader requestHeader;
  private UnsignedInteger[] subscriptionIds;

  /**
   * Only a no-argument constructor here; the stack's class also has one that takes every field.
   */
  public DeleteSubscriptionsRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public UnsignedInteger[] getSubscriptionIds() {
    return subscriptionIds;
  }

  public void setSubscriptionIds(UnsignedInteger[] subscriptionIds) {
    this.subscriptionIds = subscriptionIds;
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
  public DeleteSubscriptionsRequest clone() {
    DeleteSubscriptionsRequest result = new DeleteSubscriptionsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionIds = subscriptionIds == null ? null : subscriptionIds.clone();
    return result;
  }
}
