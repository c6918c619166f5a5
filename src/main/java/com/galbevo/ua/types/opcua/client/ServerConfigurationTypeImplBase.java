/*
 * Acts as a client-side proxy for a server configuration object: it reads and writes the object's
 * standard properties and calls its UpdateCertificate and Restart methods. Each property has three
 * parts. A node lookup finds the property by browse name in the OPC UA standard namespace, a typed
 * getter unwraps the node's value, and a setter writes through the same lookup. The class has no
 * fields, so every accessor and method call resolves its node or method id again through the base
 * class. The synchronous method calls cast their outputs, while the Async variants hand back the
 * raw output array.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.ServerConfigurationType;
import com.galbevo.ua.types.opcua.TrustListType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * Abstract base that relies on BaseObjectTypeImpl for getProperty, getComponent, getComponentId,
 * callMethod and callAsync.
 */
public abstract class ServerConfigurationTypeImplBase extends
		BaseObjectTypeImpl implements ServerConfigurationType {

	protected ServerConfigurationTypeImplBase(AddressSpace nm, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nm, nodeId, browseName, displayName);
	}

	@Override
	@Mandatory
	public UaProperty getServerCapabilitiesNode() {
		// The property is found by qualified name (namespace URI plus browse name), not by a fixed
		// NodeId, so it follows whatever node carries that browse name.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"ServerCapabilities"));
	}

	@Override
	@Mandatory
	public String[] getServerCapabilities() {
		final UaProperty property = getServerCapabilitiesNode();
		// A missing node gives null rather than an exception, even though the node is marked
		// Mandatory, so callers must handle null.
		if (property == null) {
			return null;
		}
		// Unwraps three getValue layers to reach the raw Java object; a raw null passes through
		// the cast as null, and a value of another type makes the cast throw ClassCastException.
		final java.lang.Object value = property.getValue().getValue().getValue();
		return ((String[]) (value));
	}

	@Override
	@Mandatory
	public void setServerCapabilities(String[] value) throws StatusException {
		final UaVariable variable = getServerCapabilitiesNode();
		if (variable == null) {
			// Unlike the getter, the setter throws an unchecked RuntimeException when the node is
			// missing, so a write is never silently dropped.
			throw new RuntimeException(
					"Setting ServerCapabilities failed, the Optional node does not exist");
		}
		// The declared StatusException can only come from this write, since the node lookup
		// declares no checked exception.
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getSupportedCertificateTypesNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"SupportedCertificateTypes"));
	}

	@Override
	@Mandatory
	public NodeId[] getSupportedCertificateTypes() {
		final UaProperty property = getSupportedCertificateTypesNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		// The getter returns null both when the node is absent and when its value is null, so
		// callers cannot tell these two cases apart.
		return ((NodeId[]) (value));
	}

	@Override
	@Mandatory
	public void setSupportedCertificateTypes(NodeId[] value)
			throws StatusException {
		final UaVariable variable = getSupportedCertificateTypesNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting SupportedCertificateTypes failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getSupportedPrivateKeyFormatsNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"SupportedPrivateKeyFormats"));
	}

	@Override
	@Mandatory
	public String[] getSupportedPrivateKeyFormats() {
		final UaProperty property = getSupportedPrivateKeyFormatsNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		return ((String[]) (value));
	}

	@Override
	@Mandatory
	public void setSupportedPrivateKeyFormats(String[] value)
			throws StatusException {
		final UaVariable variable = getSupportedPrivateKeyFormatsNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting SupportedPrivateKeyFormats failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getMaxTrustListSizeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"MaxTrustListSize"));
	}

	@Override
	@Mandatory
	public UnsignedInteger getMaxTrustListSize() {
		final UaProperty property = getMaxTrustListSizeNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		// Returns the UnsignedInteger wrapper unchanged, with no conversion to a Java int.
		return ((UnsignedInteger) (value));
	}

	@Override
	@Mandatory
	public void setMaxTrustListSize(UnsignedInteger value) throws StatusException {
		final UaVariable variable = getMaxTrustListSizeNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting MaxTrustListSize failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getMulticastDnsEnabledNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"MulticastDnsEnabled"));
	}

	@Override
	@Mandatory
	public Boolean isMulticastDnsEnabled() {
		final UaProperty property = getMulticastDnsEnabledNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		// Boxed Boolean: a missing node yields null rather than false, so unboxing the result
		// straight into a boolean would throw NullPointerException.
		return ((Boolean) (value));
	}

	@Override
	@Mandatory
	public void setMulticastDnsEnabled(Boolean value) throws StatusException {
		final UaVariable variable = getMulticastDnsEnabledNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting MulticastDnsEnabled failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public TrustListType getTrustListNode() {
		// getComponent's result is cast to TrustListType; null passes through, and a component of
		// another type throws ClassCastException.
		return ((TrustListType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "TrustList"))));
	}

	/**
	 * Get the NodeId of the UpdateCertificate method.
	 */
	private NodeId getUpdateCertificateId() {
		// The method's NodeId is resolved by browse name on each call instead of being stored.
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/",
				"UpdateCertificate"));
	}

	/**
	 * Calls the UpdateCertificate method and returns its first output argument.
	 * 
	 * @throws MethodCallStatusException
	 *             if the method call on the server fails
	 * @throws ServiceException
	 *             if the service call fails for other reasons
	 */
	@Override
	public Boolean updateCertificate(NodeId certificateType,
			byte[] certificate, String privateKeyFormat, byte[] privateKey)
			throws MethodCallStatusException, ServiceException {
		// Element order must match the method's input arguments: type, certificate bytes, key
		// format, key bytes.
		final Object[] _args = new Object[] { certificateType,
				certificate, privateKeyFormat, privateKey };
		final Object[] _result = callMethod(getUpdateCertificateId(), _args);
		// Only the first output is used. If the server returns no outputs, index 0 throws
		// ArrayIndexOutOfBoundsException.
		return ((Boolean) _result[0]);
	}

	/**
	 * Asynchronous call for {@link #updateCertificate(NodeId, byte[],
	 * String, byte[])}.
	 */
	public AsyncResult<Object[]> updateCertificateAsync(NodeId certificateType,
			byte[] certificate, String privateKeyFormat, byte[] privateKey) {
		final Object[] _args = new Object[] { certificateType,
				certificate, privateKeyFormat, privateKey };
		// Returns the uncast output array, so the caller must read element 0 and cast it to
		// Boolean itself.
		return callAsync(getUpdateCertificateId(), _args);
	}

	/**
	 * Get the NodeId of the Restart method.
	 */
	private NodeId getRestartId() {
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/",
				"Restart"));
	}

	/**
	 * Calls the Restart method.
	 * 
	 * @throws MethodCallStatusException
	 *             if the method call on the server fails
	 * @throws ServiceException
	 *             if the service call fails for other reasons
	 */
	@Override
	public void restart() throws MethodCallStatusException, ServiceException {
		// Passes an empty array rather than null because the method takes no inputs.
		final Object[] _args = new Object[] {  };
		// Any outputs the call returns are discarded.
		callMethod(getRestartId(), _args);
	}

	/**
	 * Asynchronous call for {@link #restart()}.
	 */
	public AsyncResult<Object[]> restartAsync() {
		final Object[] _args = new Object[] {  };
		return callAsync(getRestartId(), _args);
	}
}
