/*
 * Routes IoManager requests to per-node listeners kept in a map keyed by NodeId, so a node's own
 * listener answers for that one node. Each request method looks up the node's listener and returns
 * null or false when there is none, letting a chain move on to its next listener. Non-value reads
 * and writes and the write mask go to any registered listener. Value reads, value writes and the
 * access level are only passed on when the listener is a UaVariableIoListener, and method
 * executability is never answered here.
 */
package com.galbevo.ua.server.io;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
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
 * An {@link IoManagerListener} that passes each request to the {@link UaNodeIoListener} registered
 * for the node's NodeId, if any. Value requests and the user access level go only to
 * {@link UaVariableIoListener}s.
 */
public class NodeIoManagerListener implements IoManagerListener {

	/**
	 * This is a ConcurrentHashMap, so listeners can be added while requests are served. It rejects
	 * null keys and values, so addListener must get a non-null NodeId and listener.
	 */
	private final Map<NodeId, UaNodeIoListener> listeners = new ConcurrentHashMap<NodeId, UaNodeIoListener>();

	/**
	 * Sets the listener of a node, replacing an earlier one.
	 */
	public void addListener(NodeId nodeId, UaNodeIoListener listener) {
		listeners.put(nodeId, listener);
	}

	private UaNodeIoListener getListener(NodeId nodeId) {
		// The null check is needed because ConcurrentHashMap.get throws on a null key; a null
		// NodeId simply means no listener.
		return nodeId == null ? null : listeners.get(nodeId);
	}

	@Override
	public EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext, NodeId nodeId, UaVariable node) {
		final UaVariableIoListener l = getVariableListener(nodeId);
		return l == null ? null : l.onGetUserAccessLevel(serviceContext);
	}

	@Override
	public Boolean onGetUserExecutable(ServiceContext serviceContext, NodeId nodeId, UaMethod node) {
		// Node listeners have no say on methods.
		return null;
	}

	@Override
	public EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext serviceContext, NodeId nodeId, UaNode node) {
		final UaNodeIoListener l = getListener(nodeId);
		return l == null ? null : l.onGetUserWriteMask(serviceContext);
	}

	@Override
	public boolean onReadNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node,
			UnsignedInteger attributeId, DataValue value) throws StatusException {
		final UaNodeIoListener l = getListener(nodeId);
		return l != null && l.onReadNonValue(serviceContext, attributeId, value);
	}

	@Override
	public boolean onReadValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node,
			NumericRange indexRange, TimestampsToReturn timestampsToReturn, DateTime minTimestamp, DataValue value)
			throws StatusException {
		final UaVariableIoListener l = getVariableListener(nodeId);
		return l != null && l.onReadValue(serviceContext, indexRange, timestampsToReturn, minTimestamp, value);
	}

	@Override
	public boolean onWriteNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node,
			UnsignedInteger attributeId, DataValue value) throws StatusException {
		final UaNodeIoListener l = getListener(nodeId);
		return l != null && l.onWriteNonValue(serviceContext, attributeId, value);
	}

	@Override
	public boolean onWriteValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node,
			NumericRange indexRange, DataValue value) throws StatusException {
		final UaVariableIoListener l = getVariableListener(nodeId);
		return l != null && l.onWriteValue(serviceContext, indexRange, value);
	}

	private UaVariableIoListener getVariableListener(NodeId nodeId) {
		final UaNodeIoListener l = getListener(nodeId);
		// If a node's listener is not a UaVariableIoListener, this yields null, so value requests
		// and the access level for that node go on to the next listener of the chain.
		return l instanceof UaVariableIoListener ? (UaVariableIoListener) l : null;
	}
}
