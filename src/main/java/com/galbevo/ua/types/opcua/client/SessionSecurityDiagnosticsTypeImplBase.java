/*
 * Client-side base for a session security diagnostics variable whose nine fields are each held in
 * a child variable node, looked up by browse name in the standard OPC UA namespace. Each field has
 * three members that work together: a node getter that does the lookup, a value getter that reads
 * and casts that node's current value, and a setter that writes through the same node. Nothing is
 * cached, so every call repeats the lookup. A missing child node makes both the getter and the
 * setter throw an unchecked exception rather than return null.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.BaseDataVariableType;
import com.galbevo.ua.types.opcua.SessionSecurityDiagnosticsType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.MessageSecurityMode;

/**
 * Declares no fields of its own, so every value below is read from or written to child nodes of
 * this node at call time.
 */
public abstract class SessionSecurityDiagnosticsTypeImplBase
extends BaseDataVariableTypeImpl
implements SessionSecurityDiagnosticsType {

	protected SessionSecurityDiagnosticsTypeImplBase(AddressSpace context,
		NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		// Only forwards the node's identity to the superclass, which holds the address space
		// context used by every lookup in this class.
		super(context, nodeId, browseName, displayName);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getSessionIdNode()
	 */
	@Mandatory
	public BaseDataVariableType getSessionIdNode() {
		// The cast lets a null lookup result through unchanged, but it throws a ClassCastException
		// if a component with this name exists and is not a BaseDataVariableType.
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","SessionId"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getSessionId()
	 */
	@Mandatory
	public NodeId getSessionId() {
		UaVariable n = getSessionIdNode();
		// This getter throws here instead of returning null, unlike the property getters of other
		// node types that return null for a missing node.
		if (n==null)
			throw new RuntimeException("Mandatory node SessionId does not exist");
		// Unwraps the nested value holders of the node's current value down to the raw Java
		// object, then casts it, so a value of another type fails with a ClassCastException.
		return (org.opcfoundation.ua.builtintypes.NodeId)n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setSessionId(NodeId)
	 */
	@Mandatory
	public void setSessionId(NodeId value) throws StatusException {
		UaVariable n = getSessionIdNode();
		if (n==null)
			throw new RuntimeException("Setting SessionId failed, the Optional node does not exist");
		// The value is passed on unchanged, and any StatusException from the write propagates to
		// the caller.
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getClientUserIdOfSessionNode()
	 */
	@Mandatory
	public BaseDataVariableType getClientUserIdOfSessionNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","ClientUserIdOfSession"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getClientUserIdOfSession()
	 */
	@Mandatory
	public String getClientUserIdOfSession() {
		UaVariable n = getClientUserIdOfSessionNode();
		if (n==null)
			throw new RuntimeException("Mandatory node ClientUserIdOfSession does not exist");
		// A null stored value passes the cast and is returned as null.
		return (String)n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setClientUserIdOfSession(String)
	 */
	@Mandatory
	public void setClientUserIdOfSession(String value) throws StatusException {
		UaVariable n = getClientUserIdOfSessionNode();
		if (n==null)
			throw new RuntimeException("Setting ClientUserIdOfSession failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getClientUserIdHistoryNode()
	 */
	@Mandatory
	public BaseDataVariableType getClientUserIdHistoryNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","ClientUserIdHistory"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getClientUserIdHistory()
	 */
	@Mandatory
	public String[] getClientUserIdHistory() {
		UaVariable n = getClientUserIdHistoryNode();
		if (n==null)
			throw new RuntimeException("Mandatory node ClientUserIdHistory does not exist");
		// The stored object must be a String array itself; an array of another element type fails
		// the cast even if every element is a String.
		return (String[])n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setClientUserIdHistory(String[])
	 */
	@Mandatory
	public void setClientUserIdHistory(String[] value) throws StatusException {
		UaVariable n = getClientUserIdHistoryNode();
		if (n==null)
			throw new RuntimeException("Setting ClientUserIdHistory failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getAuthenticationMechanismNode()
	 */
	@Mandatory
	public BaseDataVariableType getAuthenticationMechanismNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","AuthenticationMechanism"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getAuthenticationMechanism()
	 */
	@Mandatory
	public String getAuthenticationMechanism() {
		UaVariable n = getAuthenticationMechanismNode();
		if (n==null)
			throw new RuntimeException("Mandatory node AuthenticationMechanism does not exist");
		return (String)n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setAuthenticationMechanism(String)
	 */
	@Mandatory
	public void setAuthenticationMechanism(String value) throws StatusException {
		UaVariable n = getAuthenticationMechanismNode();
		if (n==null)
			throw new RuntimeException("Setting AuthenticationMechanism failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getEncodingNode()
	 */
	@Mandatory
	public BaseDataVariableType getEncodingNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","Encoding"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getEncoding()
	 */
	@Mandatory
	public String getEncoding() {
		UaVariable n = getEncodingNode();
		if (n==null)
			throw new RuntimeException("Mandatory node Encoding does not exist");
		// Same lookup, unwrap and cast pattern as the other string fields, keyed by the browse
		// name Encoding.
		return (String)n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setEncoding(String)
	 */
	@Mandatory
	public void setEncoding(String value) throws StatusException {
		UaVariable n = getEncodingNode();
		if (n==null)
			throw new RuntimeException("Setting Encoding failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getTransportProtocolNode()
	 */
	@Mandatory
	public BaseDataVariableType getTransportProtocolNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","TransportProtocol"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getTransportProtocol()
	 */
	@Mandatory
	public String getTransportProtocol() {
		UaVariable n = getTransportProtocolNode();
		if (n==null)
			throw new RuntimeException("Mandatory node TransportProtocol does not exist");
		// Keyed by the browse name TransportProtocol; the string is returned exactly as stored.
		return (String)n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setTransportProtocol(String)
	 */
	@Mandatory
	public void setTransportProtocol(String value) throws StatusException {
		UaVariable n = getTransportProtocolNode();
		if (n==null)
			throw new RuntimeException("Setting TransportProtocol failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getSecurityModeNode()
	 */
	@Mandatory
	public BaseDataVariableType getSecurityModeNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","SecurityMode"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getSecurityMode()
	 */
	@Mandatory
	public MessageSecurityMode getSecurityMode() {
		UaVariable n = getSecurityModeNode();
		if (n==null)
			throw new RuntimeException("Mandatory node SecurityMode does not exist");
		// The mode is stored as an Integer code and mapped to the enum constant with that code by
		// valueOf; a null stored value would fail at intValue() with a NullPointerException.
		return MessageSecurityMode.valueOf(((Integer)n.getValue().getValue().getValue()).intValue());
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setSecurityMode(MessageSecurityMode)
	 */
	@Mandatory
	public void setSecurityMode(MessageSecurityMode value) throws StatusException {
		UaVariable n = getSecurityModeNode();
		if (n==null)
			throw new RuntimeException("Setting SecurityMode failed, the Optional node does not exist");
		// The enum itself is written rather than its integer code, so any conversion to the stored
		// form is left to setValue, which is the reverse of what the getter expects to read back.
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getSecurityPolicyUriNode()
	 */
	@Mandatory
	public BaseDataVariableType getSecurityPolicyUriNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","SecurityPolicyUri"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getSecurityPolicyUri()
	 */
	@Mandatory
	public String getSecurityPolicyUri() {
		UaVariable n = getSecurityPolicyUriNode();
		if (n==null)
			throw new RuntimeException("Mandatory node SecurityPolicyUri does not exist");
		// The URI is returned as a plain string and is not parsed or checked here.
		return (String)n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setSecurityPolicyUri(String)
	 */
	@Mandatory
	public void setSecurityPolicyUri(String value) throws StatusException {
		UaVariable n = getSecurityPolicyUriNode();
		if (n==null)
			throw new RuntimeException("Setting SecurityPolicyUri failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getClientCertificateNode()
	 */
	@Mandatory
	public BaseDataVariableType getClientCertificateNode() {
		return (com.galbevo.ua.types.opcua.BaseDataVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/","ClientCertificate"));
	}

	/**
	 * @see SessionSecurityDiagnosticsType#getClientCertificate()
	 */
	@Mandatory
	public byte[] getClientCertificate() {
		UaVariable n = getClientCertificateNode();
		if (n==null)
			throw new RuntimeException("Mandatory node ClientCertificate does not exist");
		// Returns the raw certificate bytes exactly as the cast yields them, without decoding them
		// into a certificate object.
		return (byte[])n.getValue().getValue().getValue();
	}

	/**
	 * @see SessionSecurityDiagnosticsType#setClientCertificate(byte[])
	 */
	@Mandatory
	public void setClientCertificate(byte[] value) throws StatusException {
		UaVariable n = getClientCertificateNode();
		if (n==null)
			throw new RuntimeException("Setting ClientCertificate failed, the Optional node does not exist");
		n.setValue(value);
	}

}
