// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

/**
 * Carries only the response header, unlike the library class, which also holds the CancelCount of
 * requests cancelled.
 */
public class CancelResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CancelResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 482));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 481));

  private ResponseHeader responseHeader;

  public CancelResponse() {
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
  public CancelResponse clone() {
    CancelResponse result = new CancelResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    return result;
  }
}
