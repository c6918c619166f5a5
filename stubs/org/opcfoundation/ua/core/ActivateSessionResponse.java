// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class ActivateSessionResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ActivateSessionResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 470));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 469));

  private ResponseHeader responseHeader;
  private byte[] serverNonce;

  public ActivateSessionResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public byte[] getServerNonce() {
    return serverNonce;
  }

  public void setServerNonce(byte[] serverNonce) {
    this.serverNonce = serverNonce;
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
  public ActivateSessionResponse clone() {
    ActivateSessionResponse result = new ActivateSessionResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.serverNonce = serverNonce == null ? null : serverNonce.clone();
    return result;
  }
}
