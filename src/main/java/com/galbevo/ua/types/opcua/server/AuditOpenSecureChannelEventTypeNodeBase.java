/*
 * Typed accessors for the properties of an audit event about opening a secure channel: client
 * certificate, its thumbprint, request type, security policy URI, security mode and requested
 * lifetime. Each getter finds its property by browse name in the OPC UA namespace, unwraps the
 * nested value wrappers and casts or converts the result. Each setter writes through the same
 * property node. All six properties are marked mandatory, so a missing property makes both the
 * getter and the setter throw instead of returning null.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.AuditOpenSecureChannelEventType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.SecurityTokenRequestType;

/**
 * Base class for AuditOpenSecureChannelEventTypeNode.
 */
public abstract class AuditOpenSecureChannelEventTypeNodeBase extends AuditChannelEventTypeNode
		implements AuditOpenSecureChannelEventType {
	protected AuditOpenSecureChannelEventTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		// No properties are created here; they are found by name on each access.
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public UaProperty getClientCertificateNode() {
		// Lookup is by namespace URI and name, so this returns null when the property was not
		// built for the instance.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientCertificate"));
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public byte[] getClientCertificate() {
		UaVariable n = getClientCertificateNode();
		if (n == null) {
			// A missing mandatory property is treated as an error rather than reported as null.
			throw new RuntimeException("Mandatory node ClientCertificate does not exist");
		}
		Object v = n.getValue().getValue().getValue();
		// A stored value of another type fails with ClassCastException; a null stored value is
		// returned as null.
		return (byte[]) v;
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setClientCertificate(final byte[] value) {
		UaVariable n = getClientCertificateNode();
		if (n == null) {
			// The setter does not create an absent property; it fails instead.
			throw new RuntimeException(
					"Setting ClientCertificate failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			// The overriding method cannot declare the checked StatusException, so it is wrapped
			// in an unchecked exception with the cause kept.
			throw new RuntimeException("Setting ClientCertificate failed unexpectedly", e);
		}
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public UaProperty getClientCertificateThumbprintNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientCertificateThumbprint"));
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public String getClientCertificateThumbprint() {
		UaVariable n = getClientCertificateThumbprintNode();
		if (n == null) {
			throw new RuntimeException("Mandatory node ClientCertificateThumbprint does not exist");
		}
		Object v = n.getValue().getValue().getValue();
		return (String) v;
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setClientCertificateThumbprint(final String value) {
		UaVariable n = getClientCertificateThumbprintNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting ClientCertificateThumbprint failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ClientCertificateThumbprint failed unexpectedly", e);
		}
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public UaProperty getRequestTypeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "RequestType"));
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public SecurityTokenRequestType getRequestType() {
		UaVariable n = getRequestTypeNode();
		if (n == null) {
			throw new RuntimeException("Mandatory node RequestType does not exist");
		}
		Object v = n.getValue().getValue().getValue();
		// The property stores the enum as an Integer, so it is mapped back through valueOf. The
		// setter, by contrast, passes the enum object itself to setValue.
		return SecurityTokenRequestType.valueOf((Integer) v);
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setRequestType(final SecurityTokenRequestType value) {
		UaVariable n = getRequestTypeNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting RequestType failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting RequestType failed unexpectedly", e);
		}
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public UaProperty getSecurityPolicyUriNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SecurityPolicyUri"));
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public String getSecurityPolicyUri() {
		UaVariable n = getSecurityPolicyUriNode();
		if (n == null) {
			throw new RuntimeException("Mandatory node SecurityPolicyUri does not exist");
		}
		Object v = n.getValue().getValue().getValue();
		// Returned as stored; an absent value yields null, not an empty string.
		return (String) v;
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setSecurityPolicyUri(final String value) {
		UaVariable n = getSecurityPolicyUriNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting SecurityPolicyUri failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting SecurityPolicyUri failed unexpectedly", e);
		}
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public UaProperty getSecurityModeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SecurityMode"));
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public MessageSecurityMode getSecurityMode() {
		UaVariable n = getSecurityModeNode();
		if (n == null) {
			throw new RuntimeException("Mandatory node SecurityMode does not exist");
		}
		Object v = n.getValue().getValue().getValue();
		// The Integer is unboxed before valueOf, so a null stored value throws
		// NullPointerException here.
		return MessageSecurityMode.valueOf(((Integer) v).intValue());
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setSecurityMode(final MessageSecurityMode value) {
		UaVariable n = getSecurityModeNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting SecurityMode failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting SecurityMode failed unexpectedly", e);
		}
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public UaProperty getRequestedLifetimeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "RequestedLifetime"));
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public Double getRequestedLifetime() {
		UaVariable n = getRequestedLifetimeNode();
		if (n == null) {
			throw new RuntimeException("Mandatory node RequestedLifetime does not exist");
		}
		Object v = n.getValue().getValue().getValue();
		// Boxed Double, so an absent value comes back as null rather than 0.
		return (Double) v;
	}

	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setRequestedLifetime(final Double value) {
		UaVariable n = getRequestedLifetimeNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting RequestedLifetime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			// The boxed value, null included, is passed to setValue as given.
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting RequestedLifetime failed unexpectedly", e);
		}
	}
}
