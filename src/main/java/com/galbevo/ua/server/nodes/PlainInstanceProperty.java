package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A property that keeps its value in memory and takes its other attributes from a base variable,
 * normally the property declaration of the type (see {@link PlainInstanceVariable}).
 */
public class PlainInstanceProperty<T> extends PlainInstanceVariable<T> implements UaProperty {

	/**
	 * Looks up the base variable by its id, which can fail with StatusException; the other
	 * constructor takes the node itself and does not throw.
	 */
	public PlainInstanceProperty(NodeManagerUaNode nodeManager, NodeId nodeId, NodeId baseVariableId)
			throws StatusException {
		super(nodeManager, nodeId, baseVariableId);
	}

	public PlainInstanceProperty(NodeManagerUaNode nodeManager, NodeId nodeId, UaVariable baseVariable) {
		super(nodeManager, nodeId, baseVariable);
	}
}
