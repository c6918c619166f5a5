// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class RepublishRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RepublishRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 832));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 831));

  private RequestHeader requestHeader;
  private UnsignedInteger subscriptionId;
  private UnsignedInteger retransmitSequenceNumber;

  /**
   * Only the no-argument constructor is given; the stack's RepublishRequest also has one taking
   * the request header, subscription id and retransmit sequence number.
   */
  public RepublishRequest() {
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

  public UnsignedInteger getRetransmitSequenceNumber() {
    return retransmitSequenceNumber;
  }

  public void setRetransmitSequenceNumber(UnsignedInteger retransmitSequenceNumber) {
    this.retransmitSequenceNumber = retransmitSequenceNumber;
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
  public RepublishRequest clone() {
    RepublishRequest result = new RepublishRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionId = subscriptionId;
    result.retransmitSequenceNumber = retransmitSequenceNumber;
    return result;
  }
}
