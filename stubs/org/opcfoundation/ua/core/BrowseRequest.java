// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class BrowseRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowseRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 527));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 526));

  private RequestHeader requestHeader;
  private ViewDescription view;
  private UnsignedInteger requestedMaxReferencesPerNode;
  private BrowseDescription[] nodesToBrowse;

  public BrowseRequest() {
  }

  public BrowseRequest(
      RequestHeader requestHeader,
      ViewDescription view,
      UnsignedInteger requestedMaxReferencesPerNode,
      BrowseDescription[] nodesToBrowse) {
    this.requestHeader = requestHeader;
    this.view = view;
    this.requestedMaxReferencesPerNode = requestedMaxReferencesPerNode;
    this.nodesToBrowse = nodesToBrowse;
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

  public UnsignedInteger getRequestedMaxReferencesPerNode() {
    return requestedMaxReferencesPerNode;
  }

  public void setRequestedMaxReferencesPerNode(UnsignedInteger requestedMaxReferencesPerNode) {
    this.requestedMaxReferencesPerNode = requestedMaxReferencesPerNode;
  }

  public BrowseDescription[] getNodesToBrowse() {
    return nodesToBrowse;
  }

  public void setNodesToBrowse(BrowseDescription[] nodesToBrowse) {
    this.nodesToBrowse = nodesToBrowse;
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
  public BrowseRequest clone() {
    BrowseRequest result = new BrowseRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.view = view == null ? null : view.clone();
    result.requestedMaxReferencesPerNode = requestedMaxReferencesPerNode;
    result.nodesToBrowse = nodesToBrowse == null ? null : cloneAll(nodesToBrowse);
    return result;
  }

  private static BrowseDescription[] cloneAll(BrowseDescription[] array) {
    BrowseDescription[] copy = new BrowseDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
