// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class SessionSecurityDiagnosticsDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SessionSecurityDiagnosticsDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 870));
  /**
   * No method here returns XML. The stack's generated types also return it from getXmlEncodeId.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 869));

  private NodeId sessionId;
  private String clientUserIdOfSession;
  private String[] clientUserIdHistory;
  private String authenticationMechanism;
  private String encoding;
  private String transportProtocol;
  private MessageSecurityMode securityMode;
  private String securityPolicyUri;
  private byte[] clientCertificate;

  /**
   * Only the empty constructor exists here. The stack's generated class also has one that takes
   * every field.
   */
  public SessionSecurityDiagnosticsDataType() {
  }

  public NodeId getSessionId() {
    return sessionId;
  }

  public void setSessionId(NodeId sessionId) {
    this.sessionId = sessionId;
  }

  public String getClientUserIdOfSession() {
    return clientUserIdOfSession;
  }

  public void setClientUserIdOfSession(String clientUserIdOfSession) {
    this.clientUserIdOfSession = clientUserIdOfSession;
  }

  public String[] getClientUserIdHistory() {
    return clientUserIdHistory;
  }

  public void setClientUserIdHistory(String[] clientUserIdHistory) {
    this.clientUserIdHistory = clientUserIdHistory;
  }

  public String getAuthenticationMechanism() {
    return authenticationMechanism;
  }

  public void setAuthenticationMechanism(String authenticationMechanism) {
    this.authenticationMechanism = authenticationMechanism;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public String getTransportProtocol() {
    return transportProtocol;
  }

  public void setTransportProtocol(String transportProtocol) {
    this.transportProtocol = transportProtocol;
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

  public byte[] getClientCertificate() {
    return clientCertificate;
  }

  public void setClientCertificate(byte[] clientCertificate) {
    this.clientCertificate = clientCertificate;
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
  public SessionSecurityDiagnosticsDataType clone() {
    SessionSecurityDiagnosticsDataType result = new SessionSecurityDiagnosticsDataType();
    result.sessionId = sessionId;
    result.clientUserIdOfSession = clientUserIdOfSession;
    result.clientUserIdHistory = clientUserIdHistory == null ? null : clientUserIdHistory.clone();
    result.authenticationMechanism = authenticationMechanism;
    result.encoding = encoding;
    result.transportProtocol = transportProtocol;
    result.securityMode = securityMode;
    result.securityPolicyUri = securityPolicyUri;
    result.clientCertificate = clientCertificate == null ? null : clientCertificate.clone();
    return result;
  }
}
