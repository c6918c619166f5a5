// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class AddNodesRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AddNodesRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 488));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 487));

  private RequestHeader requestHeader;
  private AddNodesItem[] nodesToAdd;

  public AddNodesRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public AddNodesItem[] getNodesToAdd() {
    return nodesToAdd;
  }

  public void setNodesToAdd(AddNodesItem[] nodesToAdd) {
    this.nodesToAdd = nodesToAdd;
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
  public AddNodesRequest clone() {
    AddNodesRequest result = new AddNodesRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.nodesToAdd = nodesToAdd == null ? null : cloneAll(nodesToAdd);
    return result;
  }

  private static AddNodesItem[] cloneAll(AddNodesItem[] array) {
    AddNodesItem[] copy = new AddNodesItem[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
