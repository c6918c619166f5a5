package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A property whose value comes from a {@link UaVariableCallback} (see
 * {@link CallbackInstanceVariable}).
 */
public class CallbackInstanceProperty extends CallbackInstanceVariable implements UaProperty {

	/**
	 * Only adds the UaProperty marker; resolving the base variable by its id can fail with
	 * StatusException.
	 */
	public CallbackInstanceProperty(NodeManagerUaNode nodeManager, NodeId nodeId, NodeId baseVariableId)
			throws StatusException {
		super(nodeManager, nodeId, baseVariableId);
	}
}
