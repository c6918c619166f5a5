// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SetTriggeringRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SetTriggeringRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 775));
  /**
   * Unlike the OPC UA Java stack, whose class returns XML from getXmlEncodeId, this stub declares
   * XML but has no such method, so nothing here reads it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 774));

  private RequestHeader requestHeader;
  private UnsignedInteger subscriptionId;
  private UnsignedInteger triggeringItemId;
  private UnsignedInteger[] linksToAdd;
  private UnsignedInteger[] linksToRemove;

  public SetTriggeringRequest() {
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

  public UnsignedInteger getTriggeringItemId() {
    return triggeringItemId;
  }

  public void setTriggeringItemId(UnsignedInteger triggeringItemId) {
    this.triggeringItemId = triggeringItemId;
  }

  public UnsignedInteger[] getLinksToAdd() {
    return linksToAdd;
  }

  public void setLinksToAdd(UnsignedInteger[] linksToAdd) {
    this.linksToAdd = linksToAdd;
  }

  public UnsignedInteger[] getLinksToRemove() {
    return linksToRemove;
  }

  public void setLinksToRemove(UnsignedInteger[] linksToRemove) {
    this.linksToRemove = linksToRemove;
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
  public SetTriggeringRequest clone() {
    SetTriggeringRequest result = new SetTriggeringRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.subscriptionId = subscriptionId;
    result.triggeringItemId = triggeringItemId;
    result.linksToAdd = linksToAdd == null ? null : linksToAdd.clone();
    result.linksToRemove = linksToRemove == null ? null : linksToRemove.clone();
    return result;
  }
}
