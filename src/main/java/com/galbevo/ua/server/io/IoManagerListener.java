package com.galbevo.ua.server.io;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.ServiceContext;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * A listener that the IoManager consults for reads, writes and the user access rights of the
 * nodes it serves.
 * <p>
 * The on*Value and on*NonValue methods return true when the listener handled the request, which
 * ends the listener chain. The onGetUser* methods return null when the listener has no answer, so
 * that the next listener of the chain is asked.
 */
public interface IoManagerListener {

	/**
	 * @return the access level of the current user for the variable, or null if not known
	 */
	EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext, NodeId nodeId, UaVariable node);

	/**
	 * @return whether the current user may execute the method, or null if not known
	 */
	Boolean onGetUserExecutable(ServiceContext serviceContext, NodeId nodeId, UaMethod node);

	/**
	 * @return the write mask of the current user for the node, or null if not known
	 */
	EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext serviceContext, NodeId nodeId, UaNode node);

	/**
	 * Called when a non-value attribute is read. The value holds what was read from the node.
	 *
	 * @return true if the read was handled
	 */
	boolean onReadNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node, UnsignedInteger attributeId,
			DataValue value) throws StatusException;

	/**
	 * Called when the Value attribute is read. The value holds what was read from the node.
	 *
	 * @return true if the read was handled
	 */
	boolean onReadValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node, NumericRange indexRange,
			TimestampsToReturn timestampsToReturn, DateTime minTimestamp, DataValue value) throws StatusException;

	/**
	 * Called when a non-value attribute is written.
	 *
	 * @return true if the write was handled, so that it is not passed on
	 */
	boolean onWriteNonValue(ServiceContext serviceContext, NodeId nodeId, UaNode node, UnsignedInteger attributeId,
			DataValue value) throws StatusException;

	/**
	 * Called when the Value attribute is written.
	 *
	 * @return true if the write was handled, so that it is not passed on
	 */
	boolean onWriteValue(ServiceContext serviceContext, NodeId nodeId, UaValueNode node, NumericRange indexRange,
			DataValue value) throws StatusException;
}
