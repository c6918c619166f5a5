// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedByte;

public class EndpointDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EndpointDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 314));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 313));

  private String endpointUrl;
  private ApplicationDescription server;
  private byte[] serverCertificate;
  private MessageSecurityMode securityMode;
  private String securityPolicyUri;
  private UserTokenPolicy[] userIdentityTokens;
  private String transportProfileUri;
  private UnsignedByte securityLevel;

  public EndpointDescription() {
  }

  public EndpointDescription(
      String endpointUrl,
      ApplicationDescription server,
      byte[] serverCertificate,
      MessageSecurityMode securityMode,
      String securityPolicyUri,
      UserTokenPolicy[] userIdentityTokens,
      String transportProfileUri,
      UnsignedByte securityLevel) {
    this.endpointUrl = endpointUrl;
    this.server = server;
    this.serverCertificate = serverCertificate;
    this.securityMode = securityMode;
    this.securityPolicyUri = securityPolicyUri;
    this.userIdentityTokens = userIdentityTokens;
    this.transportProfileUri = transportProfileUri;
    this.securityLevel = securityLevel;
  }

  public String getEndpointUrl() {
    return endpointUrl;
  }

  public void setEndpointUrl(String endpointUrl) {
    this.endpointUrl = endpointUrl;
  }

  public ApplicationDescription getServer() {
    return server;
  }

  public void setServer(ApplicationDescription server) {
    this.server = server;
  }

  public byte[] getServerCertificate() {
    return serverCertificate;
  }

  public void setServerCertificate(byte[] serverCertificate) {
    this.serverCertificate = serverCertificate;
  }

  public MessageSecurityMode getSecurityMode() {
    return securityMode;
  }

  public void setSecurityMode(MessageSecurityMode securityMode) {
    this.securityMode = securityMode;
  }

  public String getSecurityPolicyUri() {
    return securityPolicyUri;
  }

  public void setSecurityPolicyUri(String securityPolicyUri) {
    this.securityPolicyUri = securityPolicyUri;
  }

  public UserTokenPolicy[] getUserIdentityTokens() {
    return userIdentityTokens;
  }

  public void setUserIdentityTokens(UserTokenPolicy[] userIdentityTokens) {
    this.userIdentityTokens = userIdentityTokens;
  }

  public String getTransportProfileUri() {
    return transportProfileUri;
  }

  public void setTransportProfileUri(String transportProfileUri) {
    this.transportProfileUri = transportProfileUri;
  }

  public UnsignedByte getSecurityLevel() {
    return securityLevel;
  }

  public void setSecurityLevel(UnsignedByte securityLevel) {
    this.securityLevel = securityLevel;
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
  public EndpointDescription clone() {
    EndpointDescription result = new EndpointDescription();
    result.endpointUrl = endpointUrl;
    result.server = server == null ? null : server.clone();
    result.serverCertificate = serverCertificate == null ? null : serverCertificate.clone();
    result.securityMode = securityMode;
    result.securityPolicyUri = securityPolicyUri;
    result.userIdentityTokens = userIdentityTokens == null ? null : cloneAll(userIdentityTokens);
    result.transportProfileUri = transportProfileUri;
    result.securityLevel = securityLevel;
    return result;
  }

  private static UserTokenPolicy[] cloneAll(UserTokenPolicy[] array) {
    UserTokenPolicy[] copy = new UserTokenPolicy[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }

  /**
   * @return true when the endpoint secures messages, so that the server's certificate is needed
   */
  public boolean needsCertificate() {
    boolean noPolicy = securityPolicyUri == null
        || securityPolicyUri.equals("http://opcfoundation.org/UA/SecurityPolicy#None");
    boolean noMode = securityMode == null || securityMode == MessageSecurityMode.None;
    return !(noPolicy && noMode);
  }
}
