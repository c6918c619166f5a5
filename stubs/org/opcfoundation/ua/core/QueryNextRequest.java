// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class QueryNextRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.QueryNextRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 621));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 620));

  private RequestHeader requestHeader;
  private Boolean releaseContinuationPoint;
  private byte[] continuationPoint;

  public QueryNextRequest() {
  }

  public QueryNextRequest(
      RequestHeader requestHeader,
      Boolean releaseContinuationPoint,
      byte[] continuationPoint) {
    this.requestHeader = requestHeader;
    this.releaseContinuationPoint = releaseContinuationPoint;
    this.continuationPoint = continuationPoint;
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Boolean getReleaseContinuationPoint() {
    return releaseContinuationPoint;
  }

  public void setReleaseContinuationPoint(Boolean releaseContinuationPoint) {
    this.releaseContinuationPoint = releaseContinuationPoint;
  }

  public byte[] getContinuationPoint() {
    return continuationPoint;
  }

  public void setContinuationPoint(byte[] continuationPoint) {
    this.continuationPoint = continuationPoint;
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
  public QueryNextRequest clone() {
    QueryNextRequest result = new QueryNextRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.releaseContinuationPoint = releaseContinuationPoint;
    result.continuationPoint = continuationPoint == null ? null : continuationPoint.clone();
    return result;
  }
}
