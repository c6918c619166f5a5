/*
 * Routes IoManager requests to listeners registered per type definition, so one listener serves
 * every instance of a type and of its subtypes that have no listener of their own. Each request
 * method resolves the listener through getListener from the node's type definition and passes
 * nodeId and node along. With no listener it returns null or false, so that a chain asks its next
 * listener. Every kind of request, including value access and method executability, goes to the
 * type listener that is found.
 */
package com.galbevo.ua.server.io;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.ServiceContext;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * An {@link IoManagerListener} that passes each request to the {@link UaTypeIoListener} registered
 * for the type definition of the node. If the type has no listener, its supertypes are tried,
 * nearest first.
 */
public class TypeIoManagerListener implements IoManagerListener {

	/**
	 * Keyed by the NodeId of the type definition. ConcurrentHashMap rejects null keys and values,
	 * so both arguments of addListener must be non-null.
	 */
	private final Map<NodeId, UaTypeIoListener> listeners = new ConcurrentHashMap<NodeId, UaTypeIoListener>();

	/**
	 * Sets the listener of a type, replacing an earlier one.
	 */
	public void addListener(NodeId typeDefinitionId, UaTypeIoListener listener) {
		listeners.put(typeDefinitionId, listener);
	}

	@Override
	public EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext, NodeId nodeId, UaVariable node) {
		final UaTypeIoListener l = getListener(node);
		return l == null ? null : l.onGetUserAccessLevel(serviceContext, nodeId, node);
	}

	@Override
	public Boolean onGetUserExecutable(ServiceContext serviceContext, NodeId nodeId, UaMethod node) {
		final UaTypeIoListener l = getListener(node);
		return l == null ? null : l.onGetUserExecutable(serviceContext, nodeId, node);
	}

	@Override
	public EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext serviceContext, NodeId nodeId, UaNode node) {
		final UaTypeIoListener l = getListener(node);
		return l == null ? null : l.onGetUserWriteMask(serviceContext, nodeId, node);
	}

	@Override
	public boolean onReadNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node,
			UnsignedInteger attributeId, DataValue value) throws StatusException {
		final UaTypeIoListener l = getListener(node);
		return l != null && l.onReadNonValue(serviceContext, nodeId, node, attributeId, value);
	}

	@Override
	public boolean onReadValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node,
			NumericRange indexRange, TimestampsToReturn timestampsToReturn, DateTime minTimestamp, DataValue value)
			throws StatusException {
		final UaTypeIoListener l = getListener(node);
		return l != null
				&& l.onReadValue(serviceContext, nodeId, node, indexRange, timestampsToReturn, minTimestamp, value);
	}

	@Override
	public boolean onWriteNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node,
			UnsignedInteger attributeId, DataValue value) throws StatusException {
		final UaTypeIoListener l = getListener(node);
		return l != null && l.onWriteNonValue(serviceContext, nodeId, node, attributeId, value);
	}

	@Override
	public boolean onWriteValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node,
			NumericRange indexRange, DataValue value) throws StatusException {
		final UaTypeIoListener l = getListener(node);
		return l != null && l.onWriteValue(serviceContext, nodeId, node, indexRange, value);
	}

	/**
	 * Finds the listener for the type definition of an instance node, walking up the supertypes.
	 * Other nodes (and null) have none.
	 */
	private UaTypeIoListener getListener(UaNode node) {
		// The empty check skips the supertype walk when nothing is registered. Nodes that are not
		// a UaInstance have no type definition to start from, so they get no listener.
		if (listeners.isEmpty() || !(node instanceof UaInstance))
			return null;
		// The first match wins. Take a type T with no listener whose supertype S has one: the loop
		// misses on T, finds S on the second step and returns it. A listener later set on T would
		// hide the one on S.
		for (UaType type = ((UaInstance) node).getTypeDefinition(); type != null; type = type.getSuperType()) {
			final UaTypeIoListener l = listeners.get(type.getNodeId());
			if (l != null)
				return l;
		}
		// Reached when neither the type definition nor any of its supertypes has a listener, or
		// when the instance has no type definition.
		return null;
	}
}
