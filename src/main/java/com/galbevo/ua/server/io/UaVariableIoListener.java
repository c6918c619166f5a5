package com.galbevo.ua.server.io;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.server.ServiceContext;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * A {@link UaNodeIoListener} for a variable node, which also gets the reads and writes of the
 * Value attribute and is asked for the user access level.
 */
public interface UaVariableIoListener extends UaNodeIoListener {

	/**
	 * @return the access level of the current user, or null if not known
	 */
	EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext);

	/**
	 * @return true if the read was handled
	 */
	boolean onReadValue(ServiceContext serviceContext, NumericRange indexRange, TimestampsToReturn timestampsToReturn,
			DateTime minTimestamp, DataValue value) throws StatusException;

	/**
	 * @return true if the write was handled
	 */
	boolean onWriteValue(ServiceContext serviceContext, NumericRange indexRange, DataValue value)
			throws StatusException;
}
