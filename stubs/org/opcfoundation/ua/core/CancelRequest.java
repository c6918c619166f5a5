// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

/**
 * Carries only the request header, unlike the library class, which also holds the RequestHandle of
 * the requests to cancel.
 */
public class CancelRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CancelRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 479));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 478));

  private RequestHeader requestHeader;

  public CancelRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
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
  public CancelRequest clone() {
    CancelRequest result = new CancelRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    return result;
  }
}
