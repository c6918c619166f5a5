// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class UnregisterNodesRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UnregisterNodesRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 566));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 565));

  private RequestHeader requestHeader;
  private NodeId[] nodesToUnregister;

  /**
   * Only a no-argument constructor here; the stack's class also takes header and node ids.
   */
  public UnregisterNodesRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public NodeId[] getNodesToUnregister() {
    return nodesToUnregister;
  }

  public void setNodesToUnregister(NodeId[] nodesToUnregister) {
    this.nodesToUnregister = nodesToUnregister;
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
  public UnregisterNodesRequest clone() {
    UnregisterNodesRequest result = new UnregisterNodesRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.nodesToUnregister = nodesToUnregister == null ? null : nodesToUnregister.clone();
    return result;
  }
}
