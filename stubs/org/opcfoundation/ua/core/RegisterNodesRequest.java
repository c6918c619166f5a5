// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class RegisterNodesRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RegisterNodesRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 560));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 559));

  private RequestHeader requestHeader;
  private NodeId[] nodesToRegister;

  public RegisterNodesRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public NodeId[] getNodesToRegister() {
    return nodesToRegister;
  }

  public void setNodesToRegister(NodeId[] nodesToRegister) {
    this.nodesToRegister = nodesToRegister;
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
  public RegisterNodesRequest clone() {
    RegisterNodesRequest result = new RegisterNodesRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.nodesToRegister = nodesToRegister == null ? null : nodesToRegister.clone();
    return result;
  }
}
