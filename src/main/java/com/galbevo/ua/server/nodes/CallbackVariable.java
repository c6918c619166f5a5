package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A variable whose value is read from and written to a {@link UaVariableCallback} on each access,
 * so the node stores no value itself. A value that cannot be read is given with the status code
 * of the failure.
 */
public abstract class CallbackVariable extends UaVariableNode {

	private static final Logger logger = LoggerFactory.getLogger(CallbackVariable.class);

	/**
	 * Null until setCallback is called; reads then give Bad_WaitingForInitialData and writes fail
	 * with Bad_NotWritable.
	 */
	protected UaVariableCallback callback;

	public CallbackVariable(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	public CallbackVariable(NodeManagerUaNode nodeManager, NodeId nodeId, String browseName, Locale locale) {
		super(nodeManager, nodeId, browseName, locale);
	}

	/**
	 * Reads the value from the callback; both timestamps are the time of the read.
	 */
	@Override
	public DataValue getValue() {
		// Uses the read logic of CallbackInstanceVariable, so both kinds of variable report
		// callback failures in the same way.
		return CallbackInstanceVariable.readCallback(callback, logger);
	}

	public void setCallback(UaVariableCallback callback) {
		this.callback = callback;
	}

	/**
	 * Passes the value to the callback; the status and timestamps of the DataValue are not kept.
	 */
	@Override
	protected void doSetValue(DataValue value) throws StatusException {
		// Same write logic as CallbackInstanceVariable; the boolean result of the callback is not
		// used.
		CallbackInstanceVariable.writeCallback(callback, value);
	}
}
