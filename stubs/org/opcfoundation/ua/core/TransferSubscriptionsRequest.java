// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class TransferSubscriptionsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.TransferSubscriptionsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 841));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 840));

  private RequestHeader requestHeader;
  private UnsignedInteger[] subscriptionIds;
  private Boolean sendInitialValues;

  public TransferSubscriptionsRequest() {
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

  public Boolean getSendInitialValues() {
    return sendInitialValues;
  }

  public void setSendInitialValues(Boolean sendInitialValues) {
    this.sendInitialValues = sendInitialValues;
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
  public TransferSubscriptionsRequest clone() {
    TransferSubscriptionsRequest result = new TransferSubscriptionsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionIds = subscriptionIds == null ? null : subscriptionIds.clone();
    result.sendInitialValues = sendInitialValues;
    return result;
  }
}
