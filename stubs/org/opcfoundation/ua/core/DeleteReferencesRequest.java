// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class DeleteReferencesRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteReferencesRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 506));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 505));

  private RequestHeader requestHeader;
  private DeleteReferencesItem[] referencesToDelete;

  /**
   * Only a no-argument constructor here; the stack's class also has one that takes every field.
   */
  public DeleteReferencesRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public DeleteReferencesItem[] getReferencesToDelete() {
    return referencesToDelete;
  }

  public void setReferencesToDelete(DeleteReferencesItem[] referencesToDelete) {
    this.referencesToDelete = referencesToDelete;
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
  public DeleteReferencesRequest clone() {
    DeleteReferencesRequest result = new DeleteReferencesRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.referencesToDelete = referencesToDelete == null ? null : cloneAll(referencesToDelete);
    return result;
  }

  private static DeleteReferencesItem[] cloneAll(DeleteReferencesItem[] array) {
    DeleteReferencesItem[] copy = new DeleteReferencesItem[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
