/*
 * Server status node that records its start time on creation and keeps the reported current time
 * live through two IO listeners. The first listener answers each read of the CurrentTime variable
 * with that read's own server timestamp. The second listener handles reads of the whole status
 * structure and writes the same timestamp into the structure's CurrentTime field. Both listeners
 * return false for writes and non-value attributes, and they return null for the user access level
 * and write mask. announceShutdown sets the shutdown reason and countdown together.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.server.io.UaVariableIoListener;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2138")
public class ServerStatusTypeNode extends ServerStatusTypeNodeBase {

	protected ServerStatusTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
		// The start time is captured once, when the node is created, and is not changed
		// afterwards.
		setStartTime(DateTime.currentTime());

		// CurrentTime is answered with the server timestamp of each read
		getNodeManager().getIoManager().addNodeListener(getCurrentTimeNode(), new UaVariableIoListener() {
			@Override
			public final boolean onReadValue(ServiceContext serviceContext,
					NumericRange indexRange, TimestampsToReturn timestampsToReturn,
					DateTime maxAge, DataValue value) throws StatusException {
				// The read's server timestamp becomes the value, the source timestamp and the
				// server timestamp, so all three match: a read stamped at time T returns T, T and
				// T.
				DateTime t = value.getServerTimestamp();
				value.setStatusCode(StatusCode.GOOD);
				value.setSourceTimestamp(t);
				value.setServerTimestamp(t);
				value.setValue(new Variant(t));
				// The value is fully built here and true is returned; the status listener below
				// returns false after only editing the value.
				return true;
			}
			@Override
			public final boolean onWriteValue(ServiceContext serviceContext,
					NumericRange indexRange, DataValue value)
					throws StatusException {
				return false;
			}
			@Override
			public final boolean onReadNonValue(ServiceContext serviceContext, UnsignedInteger attributeId, DataValue value) throws StatusException {
				return false;
			}
			@Override
			public final boolean onWriteNonValue(ServiceContext serviceContext, UnsignedInteger attributeId, DataValue value) throws StatusException {
				return false;
			}
			@Override
			public final EnumSet<AccessLevel> onGetUserAccessLevel(
					ServiceContext serviceContext) {
				return null;
			}
			@Override
			public final EnumSet<WriteAccess> onGetUserWriteMask(
					ServiceContext serviceContext) {
				return null;
			}
		});

		// This listener is registered on the status variable itself, so it sees reads of the full
		// ServerStatusDataType value.
		getNodeManager().getIoManager().addNodeListener(this, new UaVariableIoListener() {
			@Override public final boolean onReadValue(ServiceContext serviceContext,
					NumericRange indexRange, TimestampsToReturn timestampsToReturn, DateTime maxAge, DataValue value) throws StatusException {
				// called when the full value is read from the Status Node
				ServerStatusDataType status = (ServerStatusDataType)value.getValue().getValue();
				// Reusing the read's server timestamp keeps the structure's CurrentTime equal to
				// what a direct read of CurrentTime would report.
				DateTime t = value.getServerTimestamp();
				// Sets the field on the structure carried in this DataValue; the preceding cast
				// assumes the value is a ServerStatusDataType.
				status.setCurrentTime(t);
				value.setSourceTimestamp(t);
				// The value is only edited here, and false is returned.
				return false;
			}
			@Override public final boolean onWriteValue(ServiceContext serviceContext,
					NumericRange indexRange, DataValue value) throws StatusException {
				return false;
			}
			@Override public final boolean onReadNonValue(ServiceContext serviceContext, UnsignedInteger attributeId, DataValue value) throws StatusException {
				return false;
			}
			@Override public final boolean onWriteNonValue(ServiceContext serviceContext, UnsignedInteger attributeId, DataValue value) throws StatusException {
				return false;
			}
			@Override public final EnumSet<AccessLevel> onGetUserAccessLevel(
					ServiceContext serviceContext) {
				return null;
			}
			@Override public final EnumSet<WriteAccess> onGetUserWriteMask(
					ServiceContext serviceContext) {
				return null;
			}
		});
	}

	/**
	 * ServerTypeNode calls this with a countdown and reason when shutting down, and with 0 and
	 * null when starting, which clears the announcement.
	 */
	final void announceShutdown(long secondsTillShutdown, LocalizedText shutdownReason) {
		setShutdownReason(shutdownReason);
		setSecondsTillShutdown(UnsignedInteger.valueOf(secondsTillShutdown));			
	}

}
