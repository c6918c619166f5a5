// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class BrowseNextRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowseNextRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 533));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 532));

  private RequestHeader requestHeader;
  private Boolean releaseContinuationPoints;
  private byte[][] continuationPoints;

  public BrowseNextRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Boolean getReleaseContinuationPoints() {
    return releaseContinuationPoints;
  }

  public void setReleaseContinuationPoints(Boolean releaseContinuationPoints) {
    this.releaseContinuationPoints = releaseContinuationPoints;
  }

  public byte[][] getContinuationPoints() {
    return continuationPoints;
  }

  public void setContinuationPoints(byte[][] continuationPoints) {
    this.continuationPoints = continuationPoints;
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
  public BrowseNextRequest clone() {
    BrowseNextRequest result = new BrowseNextRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.releaseContinuationPoints = releaseContinuationPoints;
    result.continuationPoints = continuationPoints == null ? null : deepCopy(continuationPoints);
    return result;
  }

  private static byte[][] deepCopy(byte[][] array) {
    byte[][] copy = new byte[array.length][];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
