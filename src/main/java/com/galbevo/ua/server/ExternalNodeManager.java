package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.UaExternalNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the placeholder nodes ({@link UaExternalNode}) that stand for the
 * nodes that are referred to, but not (yet) available as UaNode objects in the
 * server. A placeholder is created when a node is first asked for, and it is
 * removed when the real node is added to its NodeManager.
 */
public class ExternalNodeManager {
	private static final Logger logger = LoggerFactory
			.getLogger(ExternalNodeManager.class);

	private final NodeManagerTable nodeManagerTable;

	/**
	 * Every get-then-put runs under the synchronized methods, so there is at most one placeholder
	 * per NodeId. The concurrent map only serves readers outside those methods.
	 */
	private final Map<NodeId, UaExternalNode> nodes = new ConcurrentHashMap<NodeId, UaExternalNode>();

	public ExternalNodeManager(NodeManagerTable nodeManagerTable) {
		this.nodeManagerTable = nodeManagerTable;
	}

	/**
	 * Get the placeholder node for the nodeId, creating it if it does not
	 * exist yet.
	 *
	 * @param nodeId
	 *            the id of the node
	 * @return the placeholder node
	 * @throws StatusException
	 *             Bad_NodeIdInvalid, if nodeId is null
	 */
	public synchronized UaNode getNode(NodeId nodeId) throws StatusException {
		// isNull also rejects the null NodeId value, not just a null reference.
		if (NodeId.isNull(nodeId)) {
			throw new StatusException("nodeId==null", StatusCodes.Bad_NodeIdInvalid);
		}
		// This runs under the method's lock, so two callers asking for the same id get the same
		// placeholder.
		UaExternalNode node = nodes.get(nodeId);
		if (node == null) {
			node = new UaExternalNode(getNodeManager(nodeId), nodeId);
			nodes.put(nodeId, node);
			logger.debug("getNode: created external node {}", nodeId);
		}
		return node;
	}

	/**
	 * Remove a placeholder node, when the real node is available.
	 *
	 * @param node
	 *            the node to remove
	 * @return the removed node, or null if it was not here
	 */
	public synchronized UaExternalNode removeNode(UaExternalNode node) {
		// Removal is by NodeId, so any placeholder registered for that id is removed. Null is
		// returned when there is none.
		return nodes.remove(node.getNodeId());
	}

	/**
	 * The placeholder belongs to the NodeManager of its namespace, if it keeps
	 * UaNodes; otherwise to the root NodeManager.
	 */
	private NodeManagerUaNode getNodeManager(NodeId nodeId) {
		try {
			// A namespace without a NodeManager throws StatusException. Both that and a
			// NodeManager that keeps no UaNodes fall back to the root manager.
			final NodeManager nm = nodeManagerTable.getNodeManager(nodeId);
			if (nm instanceof NodeManagerUaNode) {
				return (NodeManagerUaNode) nm;
			}
		} catch (final StatusException e) {
			// No NodeManager for the namespace
		}
		return nodeManagerTable.getNodeManagerRoot();
	}
}
