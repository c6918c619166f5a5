// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class RegisterServerResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RegisterServerResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 440));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 439));

  private ResponseHeader responseHeader;

  /**
   * Only the no-argument constructor is given here; the stack's RegisterServerResponse also has
   * one that takes the response header.
   */
  public RegisterServerResponse() {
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
  public RegisterServerResponse clone() {
    RegisterServerResponse result = new RegisterServerResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    return result;
  }
}
