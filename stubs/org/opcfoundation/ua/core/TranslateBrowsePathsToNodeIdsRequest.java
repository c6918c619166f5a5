// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class TranslateBrowsePathsToNodeIdsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.TranslateBrowsePathsToNodeIdsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 554));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 553));

  private RequestHeader requestHeader;
  private BrowsePath[] browsePaths;

  public TranslateBrowsePathsToNodeIdsRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public BrowsePath[] getBrowsePaths() {
    return browsePaths;
  }

  public void setBrowsePaths(BrowsePath[] browsePaths) {
    this.browsePaths = browsePaths;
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
  public TranslateBrowsePathsToNodeIdsRequest clone() {
    TranslateBrowsePathsToNodeIdsRequest result = new TranslateBrowsePathsToNodeIdsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.browsePaths = browsePaths == null ? null : cloneAll(browsePaths);
    return result;
  }

  private static BrowsePath[] cloneAll(BrowsePath[] array) {
    BrowsePath[] copy = new BrowsePath[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
