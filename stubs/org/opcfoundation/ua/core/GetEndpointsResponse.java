// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class GetEndpointsResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.GetEndpointsResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 431));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 430));

  private ResponseHeader responseHeader;
  private EndpointDescription[] endpoints;

  public GetEndpointsResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public EndpointDescription[] getEndpoints() {
    return endpoints;
  }

  public void setEndpoints(EndpointDescription[] endpoints) {
    this.endpoints = endpoints;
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
  public GetEndpointsResponse clone() {
    GetEndpointsResponse result = new GetEndpointsResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.endpoints = endpoints == null ? null : cloneAll(endpoints);
    return result;
  }

  private static EndpointDescription[] cloneAll(EndpointDescription[] array) {
    EndpointDescription[] copy = new EndpointDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
