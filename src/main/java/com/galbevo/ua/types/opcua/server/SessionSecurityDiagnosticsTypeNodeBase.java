/*
 * Exposes the per-session security diagnostics variable as typed Java getters and setters over
 * nine child variables, each found by its browse name in the standard OPC UA namespace. Each
 * getter first resolves its child through the matching get...Node method, then unwraps the stored
 * value and casts it to the field's Java type, returning null when the child is absent. Each
 * setter resolves the same child but throws an unchecked exception when it is absent, and turns a
 * checked StatusException from the write into an unchecked one. afterCreate finishes construction
 * by running the post-creation step of each child after this node's own.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.SessionSecurityDiagnosticsType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.MessageSecurityMode;

public abstract class SessionSecurityDiagnosticsTypeNodeBase extends BaseDataVariableTypeNode implements SessionSecurityDiagnosticsType {
  /**
   * Hands the owning node manager, identity and names straight to the base variable node; children
   * are not touched here and are reached only through afterCreate and the accessors below.
   */
  protected SessionSecurityDiagnosticsTypeNodeBase(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nm, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    // The base step runs first, so this node's own setup is done before any child is handled; the
    // nine child calls then follow in the same order as the accessors below.
    super.afterCreate();
    callAfterCreateIfExists(getSessionIdNode());
    callAfterCreateIfExists(getClientUserIdOfSessionNode());
    callAfterCreateIfExists(getClientUserIdHistoryNode());
    callAfterCreateIfExists(getAuthenticationMechanismNode());
    callAfterCreateIfExists(getEncodingNode());
    callAfterCreateIfExists(getTransportProtocolNode());
    callAfterCreateIfExists(getSecurityModeNode());
    callAfterCreateIfExists(getSecurityPolicyUriNode());
    callAfterCreateIfExists(getClientCertificateNode());
  }

  /**
   * Get the SessionIdNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getSessionIdNode() {
    // The browse name pairs the standard OPC UA namespace URI with the child's name; every lookup
    // in this class uses that namespace, so a child registered under another namespace would not
    // be found.
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "SessionId");
    // getComponent returns the child whose browse name matches, and the cast assumes it is a
    // BaseDataVariableTypeNode; a null result passes through the cast unchanged, so callers must
    // test for it.
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the SessionId field.
   */
  @Override
  @Mandatory
  public NodeId getSessionId() {
    final UaVariable node = getSessionIdNode();
    // Although marked mandatory, an absent child yields null here rather than an exception, unlike
    // the matching setter.
    if (node == null) {
      return null;
    }
    // Three getValue levels unwrap the child's stored value down to the plain object, which is
    // cast to NodeId; a stored value of another type raises ClassCastException.
    return (NodeId) node.getValue().getValue().getValue();
  }

  /**
   * Set the SessionId field.
   */
  @Override
  @Mandatory
  public void setSessionId(final NodeId value) {
    final UaVariable node = getSessionIdNode();
    if (node == null) {
      // Setters fail loudly where getters return null: writing to an absent child throws instead
      // of doing nothing.
      throw new RuntimeException("Setting SessionId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // The value is handed to the child exactly as given, a null argument included.
      node.setValue(value);
    } catch (StatusException e) {
      // StatusException is checked, so it is wrapped with the original as cause; this lets the
      // setter be called without a throws clause.
      throw new RuntimeException("Setting SessionId failed unexpectedly", e);
    }
  }

  /**
   * Get the ClientUserIdOfSessionNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getClientUserIdOfSessionNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "ClientUserIdOfSession");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the ClientUserIdOfSession field.
   */
  @Override
  @Mandatory
  public String getClientUserIdOfSession() {
    final UaVariable node = getClientUserIdOfSessionNode();
    if (node == null) {
      return null;
    }
    // Follows the same unwrap-and-cast path as the other getters, yielding the user identity
    // string, or null when the child is absent.
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Set the ClientUserIdOfSession field.
   */
  @Override
  @Mandatory
  public void setClientUserIdOfSession(final String value) {
    final UaVariable node = getClientUserIdOfSessionNode();
    if (node == null) {
      throw new RuntimeException("Setting ClientUserIdOfSession failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting ClientUserIdOfSession failed unexpectedly", e);
    }
  }

  /**
   * Get the ClientUserIdHistoryNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getClientUserIdHistoryNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "ClientUserIdHistory");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the ClientUserIdHistory field.
   */
  @Override
  @Mandatory
  public String[] getClientUserIdHistory() {
    final UaVariable node = getClientUserIdHistoryNode();
    if (node == null) {
      return null;
    }
    // The stored value must be a String array; a single String stored in this child would fail the
    // cast.
    return (String[]) node.getValue().getValue().getValue();
  }

  /**
   * Set the ClientUserIdHistory field.
   */
  @Override
  @Mandatory
  public void setClientUserIdHistory(final String[] value) {
    final UaVariable node = getClientUserIdHistoryNode();
    if (node == null) {
      throw new RuntimeException("Setting ClientUserIdHistory failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // Writing replaces the whole history array; nothing here appends to an existing history.
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting ClientUserIdHistory failed unexpectedly", e);
    }
  }

  /**
   * Get the AuthenticationMechanismNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getAuthenticationMechanismNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "AuthenticationMechanism");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the AuthenticationMechanism field.
   */
  @Override
  @Mandatory
  public String getAuthenticationMechanism() {
    final UaVariable node = getAuthenticationMechanismNode();
    if (node == null) {
      return null;
    }
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Set the AuthenticationMechanism field.
   */
  @Override
  @Mandatory
  public void setAuthenticationMechanism(final String value) {
    final UaVariable node = getAuthenticationMechanismNode();
    if (node == null) {
      throw new RuntimeException("Setting AuthenticationMechanism failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting AuthenticationMechanism failed unexpectedly", e);
    }
  }

  /**
   * Get the EncodingNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getEncodingNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "Encoding");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the Encoding field.
   */
  @Override
  @Mandatory
  public String getEncoding() {
    final UaVariable node = getEncodingNode();
    if (node == null) {
      return null;
    }
    // The encoding is read back as a plain string; no check is made on which encodings are
    // allowed.
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Set the Encoding field.
   */
  @Override
  @Mandatory
  public void setEncoding(final String value) {
    final UaVariable node = getEncodingNode();
    if (node == null) {
      throw new RuntimeException("Setting Encoding failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting Encoding failed unexpectedly", e);
    }
  }

  /**
   * Get the TransportProtocolNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getTransportProtocolNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "TransportProtocol");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the TransportProtocol field.
   */
  @Override
  @Mandatory
  public String getTransportProtocol() {
    final UaVariable node = getTransportProtocolNode();
    if (node == null) {
      return null;
    }
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Set the TransportProtocol field.
   */
  @Override
  @Mandatory
  public void setTransportProtocol(final String value) {
    final UaVariable node = getTransportProtocolNode();
    if (node == null) {
      throw new RuntimeException("Setting TransportProtocol failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting TransportProtocol failed unexpectedly", e);
    }
  }

  /**
   * Get the SecurityModeNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getSecurityModeNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "SecurityMode");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the SecurityMode field.
   */
  @Override
  @Mandatory
  public MessageSecurityMode getSecurityMode() {
    final UaVariable node = getSecurityModeNode();
    if (node == null) {
      return null;
    }
    // The mode is stored as an Integer and mapped back to the enum through
    // MessageSecurityMode.valueOf; for example a stored 3 yields SignAndEncrypt. A stored value
    // that is not an Integer fails the cast.
    return MessageSecurityMode.valueOf(((Integer) node.getValue().getValue().getValue()).intValue());
  }

  /**
   * Set the SecurityMode field.
   */
  @Override
  @Mandatory
  public void setSecurityMode(final MessageSecurityMode value) {
    final UaVariable node = getSecurityModeNode();
    if (node == null) {
      throw new RuntimeException("Setting SecurityMode failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // The enum object itself is passed to setValue, not its numeric value.
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting SecurityMode failed unexpectedly", e);
    }
  }

  /**
   * Get the SecurityPolicyUriNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getSecurityPolicyUriNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "SecurityPolicyUri");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the SecurityPolicyUri field.
   */
  @Override
  @Mandatory
  public String getSecurityPolicyUri() {
    final UaVariable node = getSecurityPolicyUriNode();
    if (node == null) {
      return null;
    }
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Set the SecurityPolicyUri field.
   */
  @Override
  @Mandatory
  public void setSecurityPolicyUri(final String value) {
    final UaVariable node = getSecurityPolicyUriNode();
    if (node == null) {
      throw new RuntimeException("Setting SecurityPolicyUri failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting SecurityPolicyUri failed unexpectedly", e);
    }
  }

  /**
   * Get the ClientCertificateNode node.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getClientCertificateNode() {
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "ClientCertificate");
    return (BaseDataVariableTypeNode) getComponent(qname);
  }

  /**
   * Get the ClientCertificate field.
   */
  @Override
  @Mandatory
  public byte[] getClientCertificate() {
    final UaVariable node = getClientCertificateNode();
    if (node == null) {
      return null;
    }
    // The certificate comes back as the raw bytes stored in the child; no parsing or validation
    // happens here.
    return (byte[]) node.getValue().getValue().getValue();
  }

  /**
   * Set the ClientCertificate field.
   */
  @Override
  @Mandatory
  public void setClientCertificate(final byte[] value) {
    final UaVariable node = getClientCertificateNode();
    if (node == null) {
      throw new RuntimeException("Setting ClientCertificate failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // The certificate bytes are written unchanged, and a rejected write surfaces as a
      // RuntimeException carrying the StatusException as its cause.
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting ClientCertificate failed unexpectedly", e);
    }
  }
}
