// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class ApplicationDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ApplicationDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 310));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 309));

  private String applicationUri;
  private String productUri;
  private LocalizedText applicationName;
  private ApplicationType applicationType;
  private String gatewayServerUri;
  private String discoveryProfileUri;
  private String[] discoveryUrls;

  public ApplicationDescription() {
  }

  public ApplicationDescription(
      String applicationUri,
      String productUri,
      LocalizedText applicationName,
      ApplicationType applicationType,
      String gatewayServerUri,
      String discoveryProfileUri,
      String[] discoveryUrls) {
    this.applicationUri = applicationUri;
    this.productUri = productUri;
    this.applicationName = applicationName;
    this.applicationType = applicationType;
    this.gatewayServerUri = gatewayServerUri;
    this.discoveryProfileUri = discoveryProfileUri;
    this.discoveryUrls = discoveryUrls;
  }

  public String getApplicationUri() {
    return applicationUri;
  }

  public void setApplicationUri(String applicationUri) {
    this.applicationUri = applicationUri;
  }

  public String getProductUri() {
    return productUri;
  }

  public void setProductUri(String productUri) {
    this.productUri = productUri;
  }

  public LocalizedText getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(LocalizedText applicationName) {
    this.applicationName = applicationName;
  }

  public ApplicationType getApplicationType() {
    return applicationType;
  }

  public void setApplicationType(ApplicationType applicationType) {
    this.applicationType = applicationType;
  }

  public String getGatewayServerUri() {
    return gatewayServerUri;
  }

  public void setGatewayServerUri(String gatewayServerUri) {
    this.gatewayServerUri = gatewayServerUri;
  }

  public String getDiscoveryProfileUri() {
    return discoveryProfileUri;
  }

  public void setDiscoveryProfileUri(String discoveryProfileUri) {
    this.discoveryProfileUri = discoveryProfileUri;
  }

  public String[] getDiscoveryUrls() {
    return discoveryUrls;
  }

  public void setDiscoveryUrls(String[] discoveryUrls) {
    this.discoveryUrls = discoveryUrls;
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
  public ApplicationDescription clone() {
    ApplicationDescription result = new ApplicationDescription();
    result.applicationUri = applicationUri;
    result.productUri = productUri;
    result.applicationName = applicationName;
    result.applicationType = applicationType;
    result.gatewayServerUri = gatewayServerUri;
    result.discoveryProfileUri = discoveryProfileUri;
    result.discoveryUrls = discoveryUrls == null ? null : discoveryUrls.clone();
    return result;
  }
}
