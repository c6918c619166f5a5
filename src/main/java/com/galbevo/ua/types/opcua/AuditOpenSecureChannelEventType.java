/*
 * Extends the channel audit event with the fields of an open-secure-channel request: the client
 * certificate bytes and thumbprint, the token request type, the security policy URI, the message
 * security mode and the requested lifetime. Each field follows the same triple as the parent:
 * property node, value, and a setter that can throw StatusException.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.SecurityTokenRequestType;

/**
 * The OPC UA AuditOpenSecureChannelEventType (i=2060).
 */
public interface AuditOpenSecureChannelEventType extends AuditChannelEventType {

  UaProperty getClientCertificateNode();

  byte[] getClientCertificate();

  void setClientCertificate(byte[] value) throws StatusException;

  UaProperty getClientCertificateThumbprintNode();

  String getClientCertificateThumbprint();

  void setClientCertificateThumbprint(String value) throws StatusException;

  UaProperty getRequestTypeNode();

  SecurityTokenRequestType getRequestType();

  void setRequestType(SecurityTokenRequestType value) throws StatusException;

  UaProperty getSecurityPolicyUriNode();

  String getSecurityPolicyUri();

  void setSecurityPolicyUri(String value) throws StatusException;

  UaProperty getSecurityModeNode();

  MessageSecurityMode getSecurityMode();

  void setSecurityMode(MessageSecurityMode value) throws StatusException;

  UaProperty getRequestedLifetimeNode();

  /**
   * This is a boxed Double, so the value can be null.
   */
  Double getRequestedLifetime();

  void setRequestedLifetime(Double value) throws StatusException;
}
