// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ModifySubscriptionResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ModifySubscriptionResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 796));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 795));

  private ResponseHeader responseHeader;
  private Double revisedPublishingInterval;
  private UnsignedInteger revisedLifetimeCount;
  private UnsignedInteger revisedMaxKeepAliveCount;

  public ModifySubscriptionResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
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
  public ModifySubscriptionResponse clone() {
    ModifySubscriptionResponse result = new ModifySubscriptionResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.revisedPublishingInterval = revisedPublishingInterval;
    result.revisedLifetimeCount = revisedLifetimeCount;
    result.revisedMaxKeepAliveCount = revisedMaxKeepAliveCount;
    return result;
  }
}
