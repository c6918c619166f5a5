/*
 * Gives a ServerType object node typed access to its standard children, each found by browse name
 * in the OPC UA base namespace through getProperty or getComponent. Value getters unwrap the
 * child's stored value and cast it. Setters write through the child and turn a missing child or a
 * StatusException into a RuntimeException. afterCreate passes initialisation on to the
 * object-typed children once the base node is set up. The GetMonitoredItems method reaches the
 * abstract onGetMonitoredItems either from a client call routed through callMethod or from the
 * internal getMonitoredItems, so a subclass supplies the handle lookup only once.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.ServerType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.ServerStatusDataType;

/**
 * A ServerType node.
 * 
 */
public abstract class ServerTypeNodeBase extends BaseObjectTypeNode implements
		ServerType {

	/**
	 * Only passes its arguments up. No child is held in a field; every getter below looks its
	 * child up again on each call.
	 */
	protected ServerTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		// The base setup runs before any child is looked up and initialised.
		super.afterCreate();
		// Each child is looked up afresh here, and callAfterCreateIfExists receives whatever the
		// getter returns, which may be null for a child that is not present.
		ServerStatusTypeNode serverStatus = getServerStatusNode();
		callAfterCreateIfExists(serverStatus);
		ServerCapabilitiesTypeNode serverCapabilities = getServerCapabilitiesNode();
		callAfterCreateIfExists(serverCapabilities);
		ServerDiagnosticsTypeNode serverDiagnostics = getServerDiagnosticsNode();
		callAfterCreateIfExists(serverDiagnostics);
		VendorServerInfoTypeNode vendorServerInfo = getVendorServerInfoNode();
		callAfterCreateIfExists(vendorServerInfo);
		ServerRedundancyTypeNode serverRedundancy = getServerRedundancyNode();
		callAfterCreateIfExists(serverRedundancy);
		// Namespaces is the only child here marked @Optional, so a server built without it is
		// expected to give null at this point.
		NamespacesTypeNode namespaces = getNamespacesNode();
		callAfterCreateIfExists(namespaces);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerArrayNode()
	 */
	@Override
	@Mandatory
	public UaProperty getServerArrayNode() {
		// Children are matched by browse name in the standard OPC UA namespace, not by node id.
		// The value getters below treat a null result from this lookup as the node being absent.
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerArray");
		// A child with this browse name that is not a UaProperty makes this cast throw a
		// ClassCastException.
		return (UaProperty) getProperty(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerArray()
	 */
	@Override
	@Mandatory
	public String[] getServerArray() {
		UaVariable node = getServerArrayNode();
		// The node is mandatory, so its absence is reported as an error rather than returned as
		// null.
		if (node == null)
			throw new RuntimeException("Mandatory node ServerArray"
					+ " does not exist");
		// Unwraps the stored value down to the raw Java object and casts it. A value of any other
		// runtime type gives a ClassCastException here.
		return (java.lang.String[]) node.getValue().getValue().getValue();
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#setServerArray(java.lang.String[])
	 */
	@Override
	@Mandatory
	public void setServerArray(String[] serverArray) {
		UaVariable node = getServerArrayNode();
		// Same absence check as the getter, but with a message aimed at callers of the setter.
		if (node == null)
			throw new RuntimeException(
					"Setting ServerArray failed: does not exist"
							+ " (Optional Nodes must be configured in NodeBuilder)");
		try {
			// A checked StatusException from the write is rethrown unchecked with its cause kept,
			// so callers of this setter see no checked exception.
			node.setValue(serverArray);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ServerArray failed unexpectedly", e);
		}
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getNamespaceArrayNode()
	 */
	@Override
	@Mandatory
	public UaProperty getNamespaceArrayNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "NamespaceArray");
		return (UaProperty) getProperty(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getNamespaceArray()
	 */
	@Override
	@Mandatory
	public String[] getNamespaceArray() {
		UaVariable node = getNamespaceArrayNode();
		if (node == null)
			throw new RuntimeException("Mandatory node NamespaceArray"
					+ " does not exist");
		return (java.lang.String[]) node.getValue().getValue().getValue();
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#setNamespaceArray(java.lang.String[])
	 */
	@Override
	@Mandatory
	public void setNamespaceArray(String[] namespaceArray) {
		UaVariable node = getNamespaceArrayNode();
		if (node == null)
			throw new RuntimeException(
					"Setting NamespaceArray failed: does not exist"
							+ " (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(namespaceArray);
		} catch (StatusException e) {
			throw new RuntimeException("Setting NamespaceArray failed unexpectedly", e);
		}
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServiceLevelNode()
	 */
	@Override
	@Mandatory
	public UaProperty getServiceLevelNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "ServiceLevel");
		return (UaProperty) getProperty(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServiceLevel()
	 */
	@Override
	@Mandatory
	public UnsignedByte getServiceLevel() {
		UaVariable node = getServiceLevelNode();
		if (node == null)
			throw new RuntimeException("Mandatory node ServiceLevel"
					+ " does not exist");
		// The cast expects the library's UnsignedByte, not a Java Integer or Byte.
		return (org.opcfoundation.ua.builtintypes.UnsignedByte) node.getValue().getValue().getValue();
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#setServiceLevel(org.opcfoundation.ua.builtintypes.UnsignedByte)
	 */
	@Override
	@Mandatory
	public void setServiceLevel(UnsignedByte serviceLevel) {
		UaVariable node = getServiceLevelNode();
		if (node == null)
			throw new RuntimeException(
					"Setting ServiceLevel failed: does not exist"
							+ " (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(serviceLevel);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ServiceLevel failed unexpectedly", e);
		}
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getAuditingNode()
	 */
	@Override
	@Mandatory
	public UaProperty getAuditingNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "Auditing");
		return (UaProperty) getProperty(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#isAuditing()
	 */
	@Override
	@Mandatory
	public Boolean isAuditing() {
		UaVariable node = getAuditingNode();
		if (node == null)
			throw new RuntimeException("Mandatory node Auditing"
					+ " does not exist");
		// A stored null passes through the cast as null, so callers that unbox the result to
		// boolean must check it first.
		return (java.lang.Boolean) node.getValue().getValue().getValue();
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#setAuditing(java.lang.Boolean)
	 */
	@Override
	@Mandatory
	public void setAuditing(Boolean auditing) {
		UaVariable node = getAuditingNode();
		if (node == null)
			throw new RuntimeException(
					"Setting Auditing failed: does not exist"
							+ " (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(auditing);
		} catch (StatusException e) {
			throw new RuntimeException("Setting Auditing failed unexpectedly", e);
		}
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerStatusNode()
	 */
	@Override
	@Mandatory
	public ServerStatusTypeNode getServerStatusNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerStatus");
		// ServerStatus is looked up as a component rather than a property, and the result is also
		// used as a UaVariable by the getter and setter below.
		return (ServerStatusTypeNode) getComponent(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerStatus()
	 */
	@Override
	@Mandatory
	public ServerStatusDataType getServerStatus() {
		UaVariable node = getServerStatusNode();
		// Unlike the other value getters, a missing ServerStatus node gives null here instead of
		// an exception.
		if (node == null)
			return null;
		return (ServerStatusDataType) node.getValue().getValue().getValue();
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#setServerStatus(ServerStatusDataType)
	 */
	@Override
	@Mandatory
	public void setServerStatus(ServerStatusDataType serverStatus) {
		UaVariable node = getServerStatusNode();
		if (node == null)
			throw new RuntimeException(
					"Setting ServerStatus failed: does not exist"
							+ " (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(serverStatus);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ServerStatus failed unexpectedly", e);
		}
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerCapabilitiesNode()
	 */
	@Override
	@Mandatory
	public ServerCapabilitiesTypeNode getServerCapabilitiesNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerCapabilities");
		return (ServerCapabilitiesTypeNode) getComponent(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerDiagnosticsNode()
	 */
	@Override
	@Mandatory
	public ServerDiagnosticsTypeNode getServerDiagnosticsNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerDiagnostics");
		return (ServerDiagnosticsTypeNode) getComponent(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getVendorServerInfoNode()
	 */
	@Override
	@Mandatory
	public VendorServerInfoTypeNode getVendorServerInfoNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "VendorServerInfo");
		return (VendorServerInfoTypeNode) getComponent(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getServerRedundancyNode()
	 */
	@Override
	@Mandatory
	public ServerRedundancyTypeNode getServerRedundancyNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "ServerRedundancy");
		return (ServerRedundancyTypeNode) getComponent(qname);
	}

	/**
	 * @see com.galbevo.ua.types.opcua.ServerType#getNamespacesNode()
	 */
	@Override
	@Optional
	public NamespacesTypeNode getNamespacesNode() {
		QualifiedName qname = getQualifiedName(
				"http://opcfoundation.org/UA/", "Namespaces");
		// Marked @Optional, so callers must be ready for null when the server has no Namespaces
		// object.
		return (NamespacesTypeNode) getComponent(qname);
	}

	/**
	 * Handles calls of the <code>GetMonitoredItems</code> method by passing
	 * <code>context</code> and input argument [0] (the subscription id, as an
	 * <code>UnsignedInteger</code>) to
	 * {@link #onGetMonitoredItems(ServiceContext, UnsignedInteger)}. Other
	 * methods are passed to the base class.
	 */
	@Override
	public Variant[] callMethod(ServiceContext context, NodeId methodId,
			Variant[] inputs, StatusCode[] inputArgumentResults,
			DiagnosticInfo[] inputInfos) throws StatusException {
		// The method node is looked up by browse name on every call, so its node id is never
		// cached.
		UaNode nGetMonitoredItems = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "GetMonitoredItems"));
		// Guards against a server without this method before comparing node ids. Only an exact
		// node id match is handled here.
		if (nGetMonitoredItems!=null && nGetMonitoredItems.getNodeId().equals(methodId)) {
			//interpret arguments
			UnsignedInteger subscriptionId = (UnsignedInteger) inputs[0].getValue();

			//invoke
			UnsignedInteger[][] outputs = onGetMonitoredItems(context, subscriptionId);

			// Row 0 of the handler's result becomes the first output argument and row 1 the
			// second, each whole array wrapped in one Variant.
			return new Variant[]{
              // serverHandles
            new Variant(outputs[0]),
              // clientHandles
            new Variant(outputs[1])
			};
		}
		// Any other method id goes to the base class, including every call made when
		// GetMonitoredItems is not a component.
		return super.callMethod(context, methodId, inputs, inputArgumentResults, inputInfos);
	}

	/**
	 * Skips callMethod and its Variant unpacking. Any StatusException from the handler reaches the
	 * caller unchanged.
	 */
	@Override
	public UnsignedInteger[][] getMonitoredItems(UnsignedInteger subscriptionId) throws StatusException {
		// Internal calls use INTERNAL_OPERATION_CONTEXT
		return onGetMonitoredItems(ServiceContext.INTERNAL_OPERATION_CONTEXT, 
 subscriptionId);
	}

	/**
	* Called when the <code>GetMonitoredItems</code> method is called.
	* 
	* @param context - the service context of the call.
	* @param subscriptionId - the subscription identifier.
	* @return the server handles [0] and the client handles [1] of the MonitoredItems.
	*/
    protected abstract UnsignedInteger[][] onGetMonitoredItems( ServiceContext context, UnsignedInteger subscriptionId)
      throws StatusException;
}
