/*
 * Abstract base for a server configuration object node that exposes its mandatory properties and
 * routes its two methods to subclass handlers. Each property getter and setter finds its child
 * node by browse name in the standard OPC UA namespace on every call and reads or writes that
 * node's value directly. The UpdateCertificate and Restart methods arrive either remotely through
 * callMethod or locally through updateCertificate and restart, and both paths end in the same
 * abstract onUpdateCertificate and onRestart handlers. afterCreate extends the base setup to the
 * TrustList component.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.ServerConfigurationType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Base for nodes of the Server Configuration object type.
 */
public abstract class ServerConfigurationTypeNodeBase extends BaseObjectTypeNode implements ServerConfigurationType {

	/**
	 * Passes all arguments unchanged to the base object type node; this class keeps no fields of
	 * its own.
	 */
	protected ServerConfigurationTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		// The base setup runs first, and only then is the TrustList component passed to
		// callAfterCreateIfExists, so the trust list is handled after its parent.
		super.afterCreate();
		callAfterCreateIfExists(getTrustListNode());
	}

	@Override
	@Mandatory
	public UaProperty getServerCapabilitiesNode() {
		// The property is looked up by browse name on each call rather than cached, so the getters
		// and setters below always see the current child node or null.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ServerCapabilities"));
	}

	@Override
	@Mandatory
	public String[] getServerCapabilities() {
		UaVariable n = getServerCapabilitiesNode();
		// A null node is turned into an unchecked exception rather than returned, because the
		// property is declared mandatory.
		if (n == null)
			throw new RuntimeException("Mandatory node ServerCapabilities does not exist");
		// Unwraps DataValue, then Variant, then the raw object; the cast assumes the node holds a
		// String array and throws ClassCastException otherwise.
		return (String[]) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setServerCapabilities(String[] value) {
		UaVariable n = getServerCapabilitiesNode();
		if (n == null)
			throw new RuntimeException("Setting ServerCapabilities failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		// setValue may throw the checked StatusException; it is rethrown as RuntimeException with
		// the cause kept, so the setter's interface needs no throws clause.
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ServerCapabilities failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getSupportedCertificateTypesNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SupportedCertificateTypes"));
	}

	@Override
	@Mandatory
	public NodeId[] getSupportedCertificateTypes() {
		UaVariable n = getSupportedCertificateTypesNode();
		if (n == null)
			throw new RuntimeException("Mandatory node SupportedCertificateTypes does not exist");
		// Same unwrap as above, assuming a NodeId array is stored.
		return (NodeId[]) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setSupportedCertificateTypes(NodeId[] value) {
		UaVariable n = getSupportedCertificateTypesNode();
		if (n == null)
			throw new RuntimeException("Setting SupportedCertificateTypes failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting SupportedCertificateTypes failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getSupportedPrivateKeyFormatsNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SupportedPrivateKeyFormats"));
	}

	@Override
	@Mandatory
	public String[] getSupportedPrivateKeyFormats() {
		UaVariable n = getSupportedPrivateKeyFormatsNode();
		if (n == null)
			throw new RuntimeException("Mandatory node SupportedPrivateKeyFormats does not exist");
		// Same unwrap, assuming a String array is stored.
		return (String[]) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setSupportedPrivateKeyFormats(String[] value) {
		UaVariable n = getSupportedPrivateKeyFormatsNode();
		if (n == null)
			throw new RuntimeException("Setting SupportedPrivateKeyFormats failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting SupportedPrivateKeyFormats failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getMaxTrustListSizeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxTrustListSize"));
	}

	@Override
	@Mandatory
	public UnsignedInteger getMaxTrustListSize() {
		UaVariable n = getMaxTrustListSizeNode();
		if (n == null)
			throw new RuntimeException("Mandatory node MaxTrustListSize does not exist");
		// Same unwrap, assuming an UnsignedInteger is stored.
		return (UnsignedInteger) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setMaxTrustListSize(UnsignedInteger value) {
		UaVariable n = getMaxTrustListSizeNode();
		if (n == null)
			throw new RuntimeException("Setting MaxTrustListSize failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting MaxTrustListSize failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getMulticastDnsEnabledNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MulticastDnsEnabled"));
	}

	@Override
	@Mandatory
	public Boolean isMulticastDnsEnabled() {
		UaVariable n = getMulticastDnsEnabledNode();
		if (n == null)
			throw new RuntimeException("Mandatory node MulticastDnsEnabled does not exist");
		// Returns the boxed Boolean as stored, with no conversion.
		return (Boolean) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setMulticastDnsEnabled(Boolean value) {
		UaVariable n = getMulticastDnsEnabledNode();
		if (n == null)
			throw new RuntimeException("Setting MulticastDnsEnabled failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting MulticastDnsEnabled failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public TrustListTypeNode getTrustListNode() {
		// The cast assumes the TrustList component is a TrustListTypeNode; a null lookup result
		// passes through the cast as null.
		return (TrustListTypeNode)getComponent(getQualifiedName("http://opcfoundation.org/UA/", "TrustList"));
	}

	/**
	 * Dispatches calls of the UpdateCertificate and Restart Method nodes to
	 * the corresponding onXXX handlers; other calls go to the super class.
	 */
	@Override
	public Variant[] callMethod(ServiceContext serviceContext, NodeId methodId, Variant[] inputValues,
			StatusCode[] inputErrors, DiagnosticInfo[] inputDiagnoticInfos) throws StatusException {
		// Reused for each method lookup; a method is matched only when its component exists and
		// its NodeId equals methodId.
		UaNode n;

		// Method: UpdateCertificate
		if (((n = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "UpdateCertificate"))) != null) && n.getNodeId().equals(methodId))
		{
			// Inputs are read by position: 0 is the certificate type, 1 the certificate bytes, 2
			// the issuer certificate format and 3 the issuer certificate bytes; fewer than four
			// inputs would throw ArrayIndexOutOfBoundsException.
			Boolean v = onUpdateCertificate(
					serviceContext,
					(NodeId)inputValues[0].getValue(),
					(byte[])inputValues[1].getValue(),
					(String)inputValues[2].getValue(),
					(byte[])inputValues[3].getValue()
			);
			// The single Boolean result becomes the only output argument.
			return new Variant[] {
					new Variant(v)
			};
		}
		// Method: Restart
		if (((n = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Restart"))) != null) && n.getNodeId().equals(methodId))
		{
			// Restart has no output arguments, so null is returned instead of an array.
			onRestart(serviceContext);
			return null;
		}
		// A methodId that matches neither method is passed on unchanged to the superclass.
		return super.callMethod(serviceContext, methodId, inputValues, inputErrors, inputDiagnoticInfos);
	}

	@Override
	public Boolean updateCertificate(NodeId certificateTypeId, byte[] certificate, String issuerCertificateFormat, byte[] issuerCertificate)
			throws StatusException {
		// Local callers reach the same handler as remote calls, with INTERNAL_OPERATION_CONTEXT in
		// place of a client's service context.
		return onUpdateCertificate(ServiceContext.INTERNAL_OPERATION_CONTEXT, certificateTypeId, certificate, issuerCertificateFormat, issuerCertificate);
	}

	/**
	 * Handle calls of UpdateCertificate methods
	 * @return the result of the method
	 * @throws StatusException
	 * @see {@link ServerConfigurationType#updateCertificate(NodeId,byte[],String,byte[])}
	 */
	protected abstract Boolean onUpdateCertificate(ServiceContext serviceContext, NodeId certificateTypeId, byte[] certificate, String issuerCertificateFormat, byte[] issuerCertificate) throws StatusException;

	@Override
	public void restart() throws StatusException {
		// As with updateCertificate, the local call uses INTERNAL_OPERATION_CONTEXT and the shared
		// handler.
		onRestart(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Handle calls of Restart methods
	 * @see {@link ServerConfigurationType#restart()}
	 */
	protected abstract void onRestart(ServiceContext serviceContext) throws StatusException;
}
