// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class GetEndpointsRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.GetEndpointsRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 428));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 427));

  private RequestHeader requestHeader;
  private String endpointUrl;
  private String[] localeIds;
  private String[] profileUris;

  public GetEndpointsRequest() {
  }

  public GetEndpointsRequest(
      RequestHeader requestHeader,
      String endpointUrl,
      String[] localeIds,
      String[] profileUris) {
    this.requestHeader = requestHeader;
    this.endpointUrl = endpointUrl;
    this.localeIds = localeIds;
    this.profileUris = profileUris;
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

  public String[] getProfileUris() {
    return profileUris;
  }

  public void setProfileUris(String[] profileUris) {
    this.profileUris = profileUris;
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
  public GetEndpointsRequest clone() {
    GetEndpointsRequest result = new GetEndpointsRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.endpointUrl = endpointUrl;
    result.localeIds = localeIds == null ? null : localeIds.clone();
    result.profileUris = profileUris == null ? null : profileUris.clone();
    return result;
  }
}
