package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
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

	/**
	 * This class has no setters, only getters. The limits come from the node cache as the server
	 * provides them.
	 */
	public OperationLimitsTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerRead()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerRead() {
		// Returns null when the server does not provide MaxNodesPerRead. Callers that split reads
		// must handle null rather than reading it as zero.
		final UaProperty node = getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerRead"));
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#getMaxNodesPerWrite()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxNodesPerWrite() {
		// The same null rule applies to MaxNodesPerWrite. A cached value that is not an
		// UnsignedInteger throws ClassCastException.
		final UaProperty node = getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerWrite"));
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}

	/**
	 * @see OperationLimitsType#getMaxMonitoredItemsPerCall()
	 */
	@Override
	@Optional
	public UnsignedInteger getMaxMonitoredItemsPerCall() {
		// Returns null when the property is absent. Callers must check for null before using it to
		// split monitored item calls.
		final UaProperty node = getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxMonitoredItemsPerCall"));
		return (node == null) ? null : (UnsignedInteger)node.getValue().getValue().getValue();
	}
}
