// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

/**
 * Holds a request header and an array of subscription acknowledgements; clone clones the header
 * and each non-null acknowledgement into a new array, so the copy shares none of them.
 */
public class PublishRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.PublishRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 826));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 825));

  private RequestHeader requestHeader;
  private SubscriptionAcknowledgement[] subscriptionAcknowledgements;

  public PublishRequest() {
  }

  public PublishRequest(
      RequestHeader requestHeader,
      SubscriptionAcknowledgement[] subscriptionAcknowledgements) {
    this.requestHeader = requestHeader;
    this.subscriptionAcknowledgements = subscriptionAcknowledgements;
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public SubscriptionAcknowledgement[] getSubscriptionAcknowledgements() {
    return subscriptionAcknowledgements;
  }

  public void setSubscriptionAcknowledgements(SubscriptionAcknowledgement[] subscriptionAcknowledgements) {
    this.subscriptionAcknowledgements = subscriptionAcknowledgements;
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
  public PublishRequest clone() {
    PublishRequest result = new PublishRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionAcknowledgements = subscriptionAcknowledgements == null ? null : cloneAll(subscriptionAcknowledgements);
    return result;
  }

  private static SubscriptionAcknowledgement[] cloneAll(SubscriptionAcknowledgement[] array) {
    SubscriptionAcknowledgement[] copy = new SubscriptionAcknowledgement[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
