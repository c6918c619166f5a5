// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class RegisterNodesResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RegisterNodesResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 563));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 562));

  private ResponseHeader responseHeader;
  private NodeId[] registeredNodeIds;

  public RegisterNodesResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public NodeId[] getRegisteredNodeIds() {
    return registeredNodeIds;
  }

  public void setRegisteredNodeIds(NodeId[] registeredNodeIds) {
    this.registeredNodeIds = registeredNodeIds;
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
  public RegisterNodesResponse clone() {
    RegisterNodesResponse result = new RegisterNodesResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.registeredNodeIds = registeredNodeIds == null ? null : registeredNodeIds.clone();
    return result;
  }
}
