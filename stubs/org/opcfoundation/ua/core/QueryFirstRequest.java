// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Holds a header, a view, an array of node type descriptions, a content filter and two
 * UnsignedInteger limits. clone clones the header, view, filter and each non-null node type
 * description, while the two limits are copied by reference.
 */
public class QueryFirstRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.QueryFirstRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 615));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 614));

  private RequestHeader requestHeader;
  private ViewDescription view;
  private NodeTypeDescription[] nodeTypes;
  private ContentFilter filter;
  private UnsignedInteger maxDataSetsToReturn;
  private UnsignedInteger maxReferencesToReturn;

  public QueryFirstRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public ViewDescription getView() {
    return view;
  }

  public void setView(ViewDescription view) {
    this.view = view;
  }

  public NodeTypeDescription[] getNodeTypes() {
    return nodeTypes;
  }

  public void setNodeTypes(NodeTypeDescription[] nodeTypes) {
    this.nodeTypes = nodeTypes;
  }

  public ContentFilter getFilter() {
    return filter;
  }

  public void setFilter(ContentFilter filter) {
    this.filter = filter;
  }

  public UnsignedInteger getMaxDataSetsToReturn() {
    return maxDataSetsToReturn;
  }

  public void setMaxDataSetsToReturn(UnsignedInteger maxDataSetsToReturn) {
    this.maxDataSetsToReturn = maxDataSetsToReturn;
  }

  public UnsignedInteger getMaxReferencesToReturn() {
    return maxReferencesToReturn;
  }

  public void setMaxReferencesToReturn(UnsignedInteger maxReferencesToReturn) {
    this.maxReferencesToReturn = maxReferencesToReturn;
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
  public QueryFirstRequest clone() {
    QueryFirstRequest result = new QueryFirstRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.view = view == null ? null : view.clone();
    result.nodeTypes = nodeTypes == null ? null : cloneAll(nodeTypes);
    result.filter = filter == null ? null : filter.clone();
    result.maxDataSetsToReturn = maxDataSetsToReturn;
    result.maxReferencesToReturn = maxReferencesToReturn;
    return result;
  }

  private static NodeTypeDescription[] cloneAll(NodeTypeDescription[] array) {
    NodeTypeDescription[] copy = new NodeTypeDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
