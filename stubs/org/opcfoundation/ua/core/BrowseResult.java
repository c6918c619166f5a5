// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class BrowseResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowseResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 524));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 523));

  private StatusCode statusCode;
  private byte[] continuationPoint;
  private ReferenceDescription[] references;

  public BrowseResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public byte[] getContinuationPoint() {
    return continuationPoint;
  }

  public void setContinuationPoint(byte[] continuationPoint) {
    this.continuationPoint = continuationPoint;
  }

  public ReferenceDescription[] getReferences() {
    return references;
  }

  public void setReferences(ReferenceDescription[] references) {
    this.references = references;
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
  public BrowseResult clone() {
    BrowseResult result = new BrowseResult();
    result.statusCode = statusCode;
    result.continuationPoint = continuationPoint == null ? null : continuationPoint.clone();
    result.references = references == null ? null : cloneAll(references);
    return result;
  }

  private static ReferenceDescription[] cloneAll(ReferenceDescription[] array) {
    ReferenceDescription[] copy = new ReferenceDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
