/*
 * Describes a session's security diagnostics as separate data variable children: session id,
 * current and past client user ids, authentication mechanism, encoding, transport protocol,
 * security mode, security policy URI and client certificate. Each child has a node getter, a value
 * getter and a setter that declares StatusException.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.MessageSecurityMode;

/**
 * The OPC UA SessionSecurityDiagnosticsType (i=2244).
 */
public interface SessionSecurityDiagnosticsType extends BaseDataVariableType {

  BaseDataVariableType getSessionIdNode();

  NodeId getSessionId();

  void setSessionId(NodeId value) throws StatusException;

  BaseDataVariableType getClientUserIdOfSessionNode();

  String getClientUserIdOfSession();

  void setClientUserIdOfSession(String value) throws StatusException;

  BaseDataVariableType getClientUserIdHistoryNode();

  /**
   * The user id history is a String array, whereas the current user id above is a single String.
   */
  String[] getClientUserIdHistory();

  void setClientUserIdHistory(String[] value) throws StatusException;

  BaseDataVariableType getAuthenticationMechanismNode();

  String getAuthenticationMechanism();

  void setAuthenticationMechanism(String value) throws StatusException;

  BaseDataVariableType getEncodingNode();

  String getEncoding();

  void setEncoding(String value) throws StatusException;

  BaseDataVariableType getTransportProtocolNode();

  String getTransportProtocol();

  void setTransportProtocol(String value) throws StatusException;

  BaseDataVariableType getSecurityModeNode();

  /**
   * The security mode uses the stack's MessageSecurityMode type; the client certificate below is
   * raw bytes.
   */
  MessageSecurityMode getSecurityMode();

  void setSecurityMode(MessageSecurityMode value) throws StatusException;

  BaseDataVariableType getSecurityPolicyUriNode();

  String getSecurityPolicyUri();

  void setSecurityPolicyUri(String value) throws StatusException;

  BaseDataVariableType getClientCertificateNode();

  byte[] getClientCertificate();

  void setClientCertificate(byte[] value) throws StatusException;
}
