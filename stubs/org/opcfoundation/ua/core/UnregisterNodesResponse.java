// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class UnregisterNodesResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UnregisterNodesResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 569));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 568));

  private ResponseHeader responseHeader;

  /**
   * No constructor taking the header here, unlike the stack's class.
   */
  public UnregisterNodesResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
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
  public UnregisterNodesResponse clone() {
    UnregisterNodesResponse result = new UnregisterNodesResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    return result;
  }
}
