package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * A variable that keeps its last value, with its status and timestamps, as the DataValue that was
 * set. The node factory creates the variables of the address space as CacheVariables.
 */
public class CacheVariable extends UaVariableNode {

	/**
	 * Starts as an empty value with status Good, so a read before the first write gives no error
	 * status. volatile, so a value set in one thread is seen by readers in others without locking.
	 */
	private volatile DataValue value = new DataValue(StatusCode.GOOD);

	public CacheVariable(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	public CacheVariable(NodeManagerUaNode nodeManager, NodeId nodeId, String browseName, Locale locale) {
		super(nodeManager, nodeId, browseName, locale);
	}

	/**
	 * Returns the stored DataValue itself, so an update of only the server timestamp (see
	 * UaVariableNode.updateValue) reaches it.
	 */
	@Override
	public DataValue getValue() {
		return value;
	}

	/**
	 * A null value is stored as an empty value with the status Bad.
	 */
	@Override
	protected void doSetValue(DataValue value) throws StatusException {
		// The reference is replaced and the earlier DataValue is left as it was, so a reader
		// holding it keeps a consistent value.
		this.value = value == null ? new DataValue(StatusCode.BAD) : value;
	}
}
