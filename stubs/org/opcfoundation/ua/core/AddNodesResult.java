// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class AddNodesResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AddNodesResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 485));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 484));

  private StatusCode statusCode;
  private NodeId addedNodeId;

  public AddNodesResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public NodeId getAddedNodeId() {
    return addedNodeId;
  }

  public void setAddedNodeId(NodeId addedNodeId) {
    this.addedNodeId = addedNodeId;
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
  public AddNodesResult clone() {
    AddNodesResult result = new AddNodesResult();
    result.statusCode = statusCode;
    result.addedNodeId = addedNodeId;
    return result;
  }
}
