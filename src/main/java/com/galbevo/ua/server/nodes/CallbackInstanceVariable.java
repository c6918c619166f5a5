package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance variable (see {@link InstanceVariable}) whose value is read from and written to a
 * {@link UaVariableCallback} on each access. Its DataType may be set on the node itself; until
 * then it is that of the base variable.
 */
public abstract class CallbackInstanceVariable extends InstanceVariable {

	private static final Logger logger = LoggerFactory.getLogger(CallbackInstanceVariable.class);

	/**
	 * Reads the value of a callback into a DataValue stamped with the current time. A failed read
	 * gives an empty value with the status code of the failure; a missing callback gives
	 * Bad_WaitingForInitialData.
	 */
	static DataValue readCallback(UaVariableCallback callback, Logger logger) {
		// One time for both timestamps, taken before the callback runs, so a slow callback does
		// not move it.
		final DateTime now = DateTime.currentTime();
		DataValue value;
		if (callback == null) {
			// A node whose callback is not set yet still answers reads, with a status instead of
			// an exception.
			value = new DataValue(new StatusCode(StatusCodes.Bad_WaitingForInitialData));
		} else {
			try {
				value = new DataValue(new Variant(callback.getValue()), StatusCode.GOOD);
			} catch (StatusException e) {
				logger.debug("getValue: {}", e.getMessage());
				// The status of the exception becomes the status of the value, and the value
				// itself stays empty.
				value = new DataValue(e.getStatusCode());
			}
		}
		value.setSourceTimestamp(now);
		value.setServerTimestamp(now);
		return value;
	}

	/**
	 * Writes the value of a DataValue (null for an empty one) to a callback.
	 */
	static void writeCallback(UaVariableCallback callback, DataValue value) throws StatusException {
		if (callback == null) {
			// Without a callback there is nowhere to put the value.
			throw new StatusException(StatusCodes.Bad_NotWritable);
		}
		// An empty DataValue or an empty Variant passes null to the callback. The boolean result
		// of setValue is not used.
		callback.setValue(value == null || value.getValue() == null ? null : value.getValue().getValue());
	}

	protected UaVariableCallback callback;

	/**
	 * volatile, so a type set in one thread is seen by readers in others; null means the type of
	 * the base variable is used.
	 */
	private volatile UaType dataType;

	public CallbackInstanceVariable(NodeManagerUaNode nodeManager, NodeId nodeId, NodeId baseVariableId)
			throws StatusException {
		super(nodeManager, nodeId, baseVariableId);
	}

	public CallbackInstanceVariable(NodeManagerUaNode nodeManager, NodeId nodeId, UaVariable baseVariable) {
		super(nodeManager, nodeId, baseVariable);
	}

	@Override
	public UaType getDataType() {
		// Read once into a local, so the null check and the return see the same value.
		final UaType t = dataType;
		return t != null ? t : super.getDataType();
	}

	@Override
	public NodeId getDataTypeId() {
		final UaType t = getDataType();
		return t == null ? NodeId.NULL : t.getNodeId();
	}

	@Override
	public DataValue getValue() {
		return readCallback(callback, logger);
	}

	public void setCallback(UaVariableCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setDataType(UaType dataType) {
		this.dataType = dataType;
	}

	@Override
	public void setDataTypeId(NodeId dataTypeId) {
		// A null id clears the node's own type again. Any other id must resolve to a UaType, or
		// the cast throws ClassCastException.
		setDataType(NodeId.isNull(dataTypeId) ? null : (UaType) nodeManager.getNodeOrExternal(dataTypeId));
	}

	@Override
	protected void doSetValue(DataValue value) throws StatusException {
		writeCallback(callback, value);
	}
}
