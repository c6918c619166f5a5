/*
 * Runs an ordered list of IoManagerListeners as one listener. Each request method walks the list
 * from the front and stops at the first listener that handles the request or gives a non-null
 * rights answer, so earlier listeners take precedence over later ones. When no listener answers,
 * read and write return false and the access level and write mask return null, but the executable
 * check falls back to false. The list is a copy-on-write list held in a volatile field, so the
 * loops iterate a snapshot while listeners are added, removed or replaced.
 */
package com.galbevo.ua.server.io;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.ServiceContext;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * The default {@link IoManagerListenerChain}. The listeners are kept in a copy-on-write list, so
 * they can be changed while requests are served.
 */
public class IoManagerListenerChainImpl extends IoManagerListenerChain {

	/**
	 * Each for-each loop reads this field once, so a request finishes on the list it started with
	 * even if setListeners swaps in a new one meanwhile.
	 */
	private volatile List<IoManagerListener> listeners = new CopyOnWriteArrayList<IoManagerListener>();

	/**
	 * With three listeners the insert index is 2, so new ones land between the second and the
	 * last. With one listener or none the index is 0, so they go to the very front.
	 */
	@Override
	public void addListeners(IoManagerListener... listeners) {
		// The last listener ends the chain (the IoManager's default one answers every rights
		// question), so added listeners go in front of it.
		this.listeners.addAll(Math.max(this.listeners.size() - 1, 0), Arrays.asList(listeners));
	}

	@Override
	public EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext, NodeId nodeId, UaVariable node) {
		// Null means this listener has no answer, so the next one is asked. Null from every
		// listener reaches the caller unchanged, and the write mask below works the same way.
		for (IoManagerListener l : listeners) {
			final EnumSet<AccessLevel> result = l.onGetUserAccessLevel(serviceContext, nodeId, node);
			if (result != null)
				return result;
		}
		return null;
	}

	@Override
	public Boolean onGetUserExecutable(ServiceContext serviceContext, NodeId nodeId, UaMethod node) {
		for (IoManagerListener l : listeners) {
			final Boolean result = l.onGetUserExecutable(serviceContext, nodeId, node);
			if (result != null)
				return result;
		}
		// No listener knows: the method is not executable for the user.
		return Boolean.FALSE;
	}

	@Override
	public EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext serviceContext, NodeId nodeId, UaNode node) {
		for (IoManagerListener l : listeners) {
			final EnumSet<WriteAccess> result = l.onGetUserWriteMask(serviceContext, nodeId, node);
			if (result != null)
				return result;
		}
		return null;
	}

	@Override
	public boolean onReadNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node,
			UnsignedInteger attributeId, DataValue value) throws StatusException {
		// A StatusException from a listener leaves the loop, so later listeners are not asked and
		// the caller gets the exception. The other read and write loops behave alike.
		for (IoManagerListener l : listeners)
			if (l.onReadNonValue(serviceContext, nodeId, node, attributeId, value))
				return true;
		return false;
	}

	@Override
	public boolean onReadValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node,
			NumericRange indexRange, TimestampsToReturn timestampsToReturn, DateTime minTimestamp, DataValue value)
			throws StatusException {
		for (IoManagerListener l : listeners)
			if (l.onReadValue(serviceContext, nodeId, node, indexRange, timestampsToReturn, minTimestamp, value))
				return true;
		return false;
	}

	@Override
	public boolean onWriteNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node,
			UnsignedInteger attributeId, DataValue value) throws StatusException {
		for (IoManagerListener l : listeners)
			if (l.onWriteNonValue(serviceContext, nodeId, node, attributeId, value))
				return true;
		return false;
	}

	@Override
	public boolean onWriteValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node,
			NumericRange indexRange, DataValue value) throws StatusException {
		for (IoManagerListener l : listeners)
			if (l.onWriteValue(serviceContext, nodeId, node, indexRange, value))
				return true;
		return false;
	}

	@Override
	public void removeListeners(IoManagerListener... listeners) {
		// Removes every occurrence of each given listener; listeners that are not in the chain are
		// ignored.
		this.listeners.removeAll(Arrays.asList(listeners));
	}

	@Override
	public void setListeners(IoManagerListener... listeners) {
		// Built aside and swapped in one step, so a request never sees an empty chain.
		this.listeners = new CopyOnWriteArrayList<IoManagerListener>(Arrays.asList(listeners));
	}
}
