// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class RegisteredServer implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RegisteredServer);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 434));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 433));

  private String serverUri;
  private String productUri;
  private LocalizedText[] serverNames;
  private ApplicationType serverType;
  private String gatewayServerUri;
  private String[] discoveryUrls;
  private String semaphoreFilePath;
  private Boolean isOnline;

  public RegisteredServer() {
  }

  public RegisteredServer(
      String serverUri,
      String productUri,
      LocalizedText[] serverNames,
      ApplicationType serverType,
      String gatewayServerUri,
      String[] discoveryUrls,
      String semaphoreFilePath,
      Boolean isOnline) {
    this.serverUri = serverUri;
    this.productUri = productUri;
    this.serverNames = serverNames;
    this.serverType = serverType;
    this.gatewayServerUri = gatewayServerUri;
    this.discoveryUrls = discoveryUrls;
    this.semaphoreFilePath = semaphoreFilePath;
    this.isOnline = isOnline;
  }

  public String getServerUri() {
    return serverUri;
  }

  public void setServerUri(String serverUri) {
    this.serverUri = serverUri;
  }

  public String getProductUri() {
    return productUri;
  }

  public void setProductUri(String productUri) {
    this.productUri = productUri;
  }

  public LocalizedText[] getServerNames() {
    return serverNames;
  }

  public void setServerNames(LocalizedText[] serverNames) {
    this.serverNames = serverNames;
  }

  public ApplicationType getServerType() {
    return serverType;
  }

  public void setServerType(ApplicationType serverType) {
    this.serverType = serverType;
  }

  public String getGatewayServerUri() {
    return gatewayServerUri;
  }

  public void setGatewayServerUri(String gatewayServerUri) {
    this.gatewayServerUri = gatewayServerUri;
  }

  public String[] getDiscoveryUrls() {
    return discoveryUrls;
  }

  public void setDiscoveryUrls(String[] discoveryUrls) {
    this.discoveryUrls = discoveryUrls;
  }

  public String getSemaphoreFilePath() {
    return semaphoreFilePath;
  }

  public void setSemaphoreFilePath(String semaphoreFilePath) {
    this.semaphoreFilePath = semaphoreFilePath;
  }

  public Boolean getIsOnline() {
    return isOnline;
  }

  public void setIsOnline(Boolean isOnline) {
    this.isOnline = isOnline;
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
  public RegisteredServer clone() {
    RegisteredServer result = new RegisteredServer();
    result.serverUri = serverUri;
    result.productUri = productUri;
    result.serverNames = serverNames == null ? null : serverNames.clone();
    result.serverType = serverType;
    result.gatewayServerUri = gatewayServerUri;
    result.discoveryUrls = discoveryUrls == null ? null : discoveryUrls.clone();
    result.semaphoreFilePath = semaphoreFilePath;
    result.isOnline = isOnline;
    return result;
  }
}
