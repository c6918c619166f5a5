// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class FindServersRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.FindServersRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 422));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 421));

  private RequestHeader requestHeader;
  private String endpointUrl;
  private String[] localeIds;
  private String[] serverUris;

  public FindServersRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public String getEndpointUrl() {
    return endpointUrl;
  }

  public void setEndpointUrl(String endpointUrl) {
    this.endpointUrl = endpointUrl;
  }

  public String[] getLocaleIds() {
    return localeIds;
  }

  public void setLocaleIds(String[] localeIds) {
    this.localeIds = localeIds;
  }

  public String[] getServerUris() {
    return serverUris;
  }

  public void setServerUris(String[] serverUris) {
    this.serverUris = serverUris;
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
  public FindServersRequest clone() {
    FindServersRequest result = new FindServersRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.endpointUrl = endpointUrl;
    result.localeIds = localeIds == null ? null : localeIds.clone();
    result.serverUris = serverUris == null ? null : serverUris.clone();
    return result;
  }
}
