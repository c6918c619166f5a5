// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class RegisterServerRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RegisterServerRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 437));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 436));

  private RequestHeader requestHeader;
  private RegisteredServer server;

  public RegisterServerRequest() {
  }

  public RegisterServerRequest(RequestHeader requestHeader, RegisteredServer server) {
    this.requestHeader = requestHeader;
    this.server = server;
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public RegisteredServer getServer() {
    return server;
  }

  public void setServer(RegisteredServer server) {
    this.server = server;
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
  public RegisterServerRequest clone() {
    RegisterServerRequest result = new RegisterServerRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.server = server == null ? null : server.clone();
    return result;
  }
}
