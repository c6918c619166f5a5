// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class CloseSessionRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CloseSessionRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 473));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 472));

  private RequestHeader requestHeader;
  private Boolean deleteSubscriptions;

  /**
   * No constructor takes both fields here, unlike the stack's class.
   */
  public CloseSessionRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Boolean getDeleteSubscriptions() {
    return deleteSubscriptions;
  }

  public void setDeleteSubscriptions(Boolean deleteSubscriptions) {
    this.deleteSubscriptions = deleteSubscriptions;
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
  public CloseSessionRequest clone() {
    CloseSessionRequest result = new CloseSessionRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.deleteSubscriptions = deleteSubscriptions;
    return result;
  }
}
