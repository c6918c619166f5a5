// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class AddReferencesRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AddReferencesRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 494));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 493));

  private RequestHeader requestHeader;
  private AddReferencesItem[] referencesToAdd;

  public AddReferencesRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public AddReferencesItem[] getReferencesToAdd() {
    return referencesToAdd;
  }

  public void setReferencesToAdd(AddReferencesItem[] referencesToAdd) {
    this.referencesToAdd = referencesToAdd;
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
  public AddReferencesRequest clone() {
    AddReferencesRequest result = new AddReferencesRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.referencesToAdd = referencesToAdd == null ? null : cloneAll(referencesToAdd);
    return result;
  }

  private static AddReferencesItem[] cloneAll(AddReferencesItem[] array) {
    AddReferencesItem[] copy = new AddReferencesItem[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
