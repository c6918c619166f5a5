// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SetPublishingModeRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SetPublishingModeRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 799));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 798));

  private RequestHeader requestHeader;
  private Boolean publishingEnabled;
  private UnsignedInteger[] subscriptionIds;

  /**
   * Only the empty constructor exists here. The stack's generated request also has one that takes
   * all three fields.
   */
  public SetPublishingModeRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Boolean getPublishingEnabled() {
    return publishingEnabled;
  }

  public void setPublishingEnabled(Boolean publishingEnabled) {
    this.publishingEnabled = publishingEnabled;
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
  public SetPublishingModeRequest clone() {
    SetPublishingModeRequest result = new SetPublishingModeRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.publishingEnabled = publishingEnabled;
    result.subscriptionIds = subscriptionIds == null ? null : subscriptionIds.clone();
    return result;
  }
}
