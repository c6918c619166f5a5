/*
 * Acts as a client-side proxy for the top-level server object. It reads and writes the
 * ServerArray, NamespaceArray, ServiceLevel, Auditing and ServerStatus values, exposes the
 * object's child components, and calls GetMonitoredItems. Property and component nodes are found
 * by browse name in the OPC UA standard namespace on every call, because the class holds no
 * fields. Getters unwrap the node value and cast it, and setters write through the same lookup.
 * The ServerStatus getter throws when its node is missing, while the property getters return null.
 * The synchronous GetMonitoredItems call casts its two outputs, while its Async variant returns
 * the raw outputs.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.NamespacesType;
import com.galbevo.ua.types.opcua.ServerCapabilitiesType;
import com.galbevo.ua.types.opcua.ServerDiagnosticsType;
import com.galbevo.ua.types.opcua.ServerRedundancyType;
import com.galbevo.ua.types.opcua.ServerStatusType;
import com.galbevo.ua.types.opcua.ServerType;
import com.galbevo.ua.types.opcua.VendorServerInfoType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * Abstract base that relies on BaseObjectTypeImpl for getProperty, getComponent, getComponentId,
 * callMethod and callAsync.
 */
public abstract class ServerTypeImplBase extends BaseObjectTypeImpl implements
		ServerType {

	protected ServerTypeImplBase(AddressSpace nm, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nm, nodeId, browseName, displayName);
	}

	@Override
	@Mandatory
	public UaProperty getServerArrayNode() {
		// The property is looked up by qualified name (namespace URI plus browse name), not by a
		// fixed NodeId.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"ServerArray"));
	}

	@Override
	@Mandatory
	public String[] getServerArray() {
		final UaProperty property = getServerArrayNode();
		// A missing node yields null rather than an exception, despite the Mandatory marker.
		if (property == null) {
			return null;
		}
		// Unwraps three getValue layers to the raw object; a value of another type makes the cast
		// throw ClassCastException.
		final java.lang.Object value = property.getValue().getValue().getValue();
		return ((String[]) (value));
	}

	@Override
	@Mandatory
	public void setServerArray(String[] value) throws StatusException {
		final UaVariable variable = getServerArrayNode();
		if (variable == null) {
			// Writes fail loudly with an unchecked RuntimeException when the node is missing,
			// unlike the getter's null.
			throw new RuntimeException(
					"Setting ServerArray failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getNamespaceArrayNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"NamespaceArray"));
	}

	@Override
	@Mandatory
	public String[] getNamespaceArray() {
		final UaProperty property = getNamespaceArrayNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		// The getter returns null for both an absent node and a null value, so the two cases
		// cannot be told apart.
		return ((String[]) (value));
	}

	@Override
	@Mandatory
	public void setNamespaceArray(String[] value) throws StatusException {
		final UaVariable variable = getNamespaceArrayNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting NamespaceArray failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getServiceLevelNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"ServiceLevel"));
	}

	@Override
	@Mandatory
	public UnsignedByte getServiceLevel() {
		final UaProperty property = getServiceLevelNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		// The UnsignedByte wrapper is returned as is, with no conversion to a Java int.
		return ((UnsignedByte) (value));
	}

	@Override
	@Mandatory
	public void setServiceLevel(UnsignedByte value) throws StatusException {
		final UaVariable variable = getServiceLevelNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting ServiceLevel failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public UaProperty getAuditingNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/",
				"Auditing"));
	}

	@Override
	@Mandatory
	public Boolean isAuditing() {
		final UaProperty property = getAuditingNode();
		if (property == null) {
			return null;
		}
		final java.lang.Object value = property.getValue().getValue().getValue();
		// Boxed Boolean: null, not false, when the node is missing, so unboxing the result
		// straight into a boolean would throw NullPointerException.
		return ((Boolean) (value));
	}

	@Override
	@Mandatory
	public void setAuditing(Boolean value) throws StatusException {
		final UaVariable variable = getAuditingNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting Auditing failed, the Optional node does not exist");
		}
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public ServerStatusType getServerStatusNode() {
		// The component is cast to ServerStatusType, which the next methods use as a UaVariable; a
		// component of another type throws ClassCastException.
		return ((ServerStatusType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerStatus"))));
	}

	@Override
	@Mandatory
	public ServerStatusDataType getServerStatus() {
		final UaVariable variable = getServerStatusNode();
		// Unlike the property getters above, a missing ServerStatus node throws instead of
		// returning null.
		if (variable == null) {
			throw new RuntimeException("Mandatory node ServerStatus does not exist");
		}
		final java.lang.Object value = variable.getValue().getValue().getValue();
		// The raw value must be a ServerStatusDataType structure, or the cast throws
		// ClassCastException.
		return ((ServerStatusDataType) (value));
	}

	@Override
	@Mandatory
	public void setServerStatus(ServerStatusDataType value) throws StatusException {
		final UaVariable variable = getServerStatusNode();
		if (variable == null) {
			throw new RuntimeException(
					"Setting ServerStatus failed, the Optional node does not exist");
		}
		// The declared StatusException can only come from this write, since the node lookup
		// declares no checked exception.
		variable.setValue(value);
	}

	@Override
	@Mandatory
	public ServerCapabilitiesType getServerCapabilitiesNode() {
		// Each component getter casts getComponent's result; null passes through, and a mismatched
		// node type throws ClassCastException.
		return ((ServerCapabilitiesType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerCapabilities"))));
	}

	@Override
	@Mandatory
	public ServerDiagnosticsType getServerDiagnosticsNode() {
		return ((ServerDiagnosticsType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerDiagnostics"))));
	}

	@Override
	@Mandatory
	public VendorServerInfoType getVendorServerInfoNode() {
		return ((VendorServerInfoType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "VendorServerInfo"))));
	}

	@Override
	@Mandatory
	public ServerRedundancyType getServerRedundancyNode() {
		return ((ServerRedundancyType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerRedundancy"))));
	}

	@Override
	@Optional
	public NamespacesType getNamespacesNode() {
		// Marked Optional, so a null result here is expected whenever the server lacks the
		// component.
		return ((NamespacesType) (getComponent(getQualifiedName(
				"http://opcfoundation.org/UA/", "Namespaces"))));
	}

	/**
	 * Get the NodeId of the GetMonitoredItems method.
	 */
	private NodeId getMonitoredItemsMethodId() {
		// The method's NodeId is resolved by browse name on every call instead of being stored.
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/",
				"GetMonitoredItems"));
	}

	/**
	 * Calls the GetMonitoredItems method and returns its first two output
	 * arguments.
	 * 
	 * @throws MethodCallStatusException
	 *             if the method call on the server fails
	 * @throws ServiceException
	 *             if the service call fails for other reasons
	 */
	@Override
	public UnsignedInteger[][] getMonitoredItems(UnsignedInteger subscriptionId)
			throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] { subscriptionId };
		// subscriptionId is the only input; the server's output arguments come back as an Object
		// array.
		final Object[] _result = callMethod(getMonitoredItemsMethodId(), _args);
		// Packs the first two outputs, in order, into a two-row array: outputs {[5,6],[1,2]} give
		// row 0 = [5,6] and row 1 = [1,2]. Fewer than two outputs throw
		// ArrayIndexOutOfBoundsException.
		return new UnsignedInteger[][] { ((UnsignedInteger[]) _result[0]),
				((UnsignedInteger[]) _result[1]) };
	}

	/**
	 * Asynchronous call for {@link #getMonitoredItems(UnsignedInteger)}.
	 */
	public AsyncResult<Object[]> getMonitoredItemsAsync(UnsignedInteger subscriptionId) {
		final Object[] _args = new Object[] { subscriptionId };
		// Returns the uncast outputs, so the caller must cast elements 0 and 1 to
		// UnsignedInteger[] itself.
		return callAsync(getMonitoredItemsMethodId(), _args);
	}
}
