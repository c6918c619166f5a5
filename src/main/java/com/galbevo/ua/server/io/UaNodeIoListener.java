package com.galbevo.ua.server.io;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.server.ServiceContext;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * A listener for the attribute reads and writes of a single node, registered with
 * IoManager.addNodeListener. Since the listener belongs to one node, the node is not passed to
 * the methods. See {@link IoManagerListener} for the meaning of the results.
 */
public interface UaNodeIoListener {

	/**
	 * @return the write mask of the current user, or null if not known
	 */
	EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext serviceContext);

	/**
	 * @return true if the read was handled
	 */
	boolean onReadNonValue(ServiceContext serviceContext, UnsignedInteger attributeId, DataValue value)
			throws StatusException;

	/**
	 * @return true if the write was handled
	 */
	boolean onWriteNonValue(ServiceContext serviceContext, UnsignedInteger attributeId, DataValue value)
			throws StatusException;
}
