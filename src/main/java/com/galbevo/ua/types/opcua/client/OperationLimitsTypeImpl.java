package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.OperationLimitsType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Implementation of OperationLimitsType.
 * <p>
 * Client side access to the operation limits of the server
 * (Server/ServerCapabilities/OperationLimits). UaClient and Subscription split
 * large requests by these values. Every limit is optional: a getter returns
 * null when the server does not provide the property.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11564")
public class OperationLimitsTypeImpl extends BaseObjectTypeImpl implements OperationLimitsType {

	public OperationLimitsTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerReadNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerReadNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerRead"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerRead()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerRead() {
		final UaProperty node = getMaxNodesPerReadNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerRead(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerRead(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerReadNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerRead failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryReadDataNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerHistoryReadDataNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryReadData"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryReadData()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerHistoryReadData() {
		final UaProperty node = getMaxNodesPerHistoryReadDataNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerHistoryReadData(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerHistoryReadData(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerHistoryReadDataNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerHistoryReadData failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryReadEventsNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerHistoryReadEventsNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryReadEvents"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryReadEvents()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerHistoryReadEvents() {
		final UaProperty node = getMaxNodesPerHistoryReadEventsNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerHistoryReadEvents(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerHistoryReadEvents(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerHistoryReadEventsNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerHistoryReadEvents failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerWriteNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerWriteNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerWrite"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerWrite()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerWrite() {
		final UaProperty node = getMaxNodesPerWriteNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerWrite(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerWrite(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerWriteNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerWrite failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryUpdateDataNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerHistoryUpdateDataNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryUpdateData"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryUpdateData()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerHistoryUpdateData() {
		final UaProperty node = getMaxNodesPerHistoryUpdateDataNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerHistoryUpdateData(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerHistoryUpdateData(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerHistoryUpdateDataNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerHistoryUpdateData failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryUpdateEventsNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerHistoryUpdateEventsNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryUpdateEvents"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerHistoryUpdateEvents()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerHistoryUpdateEvents() {
		final UaProperty node = getMaxNodesPerHistoryUpdateEventsNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerHistoryUpdateEvents(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerHistoryUpdateEvents(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerHistoryUpdateEventsNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerHistoryUpdateEvents failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerMethodCallNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerMethodCallNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerMethodCall"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerMethodCall()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerMethodCall() {
		final UaProperty node = getMaxNodesPerMethodCallNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerMethodCall(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerMethodCall(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerMethodCallNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerMethodCall failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerBrowseNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerBrowseNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerBrowse"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerBrowse()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerBrowse() {
		final UaProperty node = getMaxNodesPerBrowseNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerBrowse(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerBrowse(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerBrowseNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerBrowse failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerRegisterNodesNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerRegisterNodesNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerRegisterNodes"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerRegisterNodes()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerRegisterNodes() {
		final UaProperty node = getMaxNodesPerRegisterNodesNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerRegisterNodes(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerRegisterNodes(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerRegisterNodesNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerRegisterNodes failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerTranslateBrowsePathsToNodeIdsNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerTranslateBrowsePathsToNodeIdsNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerTranslateBrowsePathsToNodeIds"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerTranslateBrowsePathsToNodeIds()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerTranslateBrowsePathsToNodeIds() {
		final UaProperty node = getMaxNodesPerTranslateBrowsePathsToNodeIdsNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerTranslateBrowsePathsToNodeIds(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerTranslateBrowsePathsToNodeIds(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerTranslateBrowsePathsToNodeIdsNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerTranslateBrowsePathsToNodeIds failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerNodeManagementNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxNodesPerNodeManagementNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerNodeManagement"));
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerNodeManagement()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerNodeManagement() {
		final UaProperty node = getMaxNodesPerNodeManagementNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxNodesPerNodeManagement(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxNodesPerNodeManagement(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxNodesPerNodeManagementNode();
		if (node == null)
			throw new RuntimeException("Setting MaxNodesPerNodeManagement failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see OperationLimitsType#getMaxMonitoredItemsPerCallNode()
	 */
	@Override
	@Optional
	public UaProperty getMaxMonitoredItemsPerCallNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxMonitoredItemsPerCall"));
	}

	/**
	 * @see OperationLimitsType#getMaxMonitoredItemsPerCall()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxMonitoredItemsPerCall() {
		final UaProperty node = getMaxMonitoredItemsPerCallNode();
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#setMaxMonitoredItemsPerCall(UnsignedInteger)
	 */
	@Override
	@Optional
	public void setMaxMonitoredItemsPerCall(UnsignedInteger value) throws StatusException {
		final UaVariable node = getMaxMonitoredItemsPerCallNode();
		if (node == null)
			throw new RuntimeException("Setting MaxMonitoredItemsPerCall failed, the Optional node does not exist");
		node.setValue(value);
	}
}
