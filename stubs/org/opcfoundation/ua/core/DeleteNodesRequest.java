// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class DeleteNodesRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteNodesRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 500));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 499));

  private RequestHeader requestHeader;
  private DeleteNodesItem[] nodesToDelete;

  public DeleteNodesRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public DeleteNodesItem[] getNodesToDelete() {
    return nodesToDelete;
  }

  public void setNodesToDelete(DeleteNodesItem[] nodesToDelete) {
    this.nodesToDelete = nodesToDelete;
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
  public DeleteNodesRequest clone() {
    DeleteNodesRequest result = new DeleteNodesRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.nodesToDelete = nodesToDelete == null ? null : cloneAll(nodesToDelete);
    return result;
  }

  private static DeleteNodesItem[] cloneAll(DeleteNodesItem[] array) {
    DeleteNodesItem[] copy = new DeleteNodesItem[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
