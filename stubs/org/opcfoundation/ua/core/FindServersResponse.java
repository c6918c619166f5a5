// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class FindServersResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.FindServersResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 425));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 424));

  private ResponseHeader responseHeader;
  private ApplicationDescription[] servers;

  public FindServersResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public ApplicationDescription[] getServers() {
    return servers;
  }

  public void setServers(ApplicationDescription[] servers) {
    this.servers = servers;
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
  public FindServersResponse clone() {
    FindServersResponse result = new FindServersResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.servers = servers == null ? null : cloneAll(servers);
    return result;
  }

  private static ApplicationDescription[] cloneAll(ApplicationDescription[] array) {
    ApplicationDescription[] copy = new ApplicationDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
