package com.galbevo.ua.server;

import com.galbevo.ua.NodeMap;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * NodeMap stores the UaNodes that a NodeManager is managing
 * 
 * @see UaNode
 */
public class NodeMapUaNode extends NodeMap {

	/**
	 * The internal map structure that is used to save the nodes
	 */
	private final Map<NodeId, UaNode> map;

	/**
	 * Creates a new NodeMap
	 * 
	 * @param factory
	 *            the UaNodeFactory that is used to create the nodes
	 */
	public NodeMapUaNode(final UaNodeFactory factory) {
		super(factory);
		// A sorted concurrent map, so readers and writers on different threads need no outside
		// lock.
		map = new ConcurrentSkipListMap<NodeId, UaNode>();
	}

	/**
	 * Creates a new NodeMap that is based on the map that is
	 * given as a parameter. This can be used to control the underlying map
	 * specifics
	 * 
	 * @param factory
	 *            the UaNodeFactory that is used to create the nodes
	 * @param map
	 *            the map where the nodes should be stored in
	 */
	public NodeMapUaNode(final UaNodeFactory factory,
			final Map<NodeId, UaNode> map) {
		super(factory);
		// The given map is used as is; its thread safety is the caller's concern.
		this.map = map;
	}

	@Override
	public UaNode addNode(final UaNode node) {
		// A node with the same NodeId replaces the old one, which is returned; null is returned if
		// there was none.
		return map.put(node.getNodeId(), node);

	}

	@Override
	public void clear() {
		// Removes through remove(), so a subclass that overrides it sees each removal; the keys are
		// copied first, so any map allows this while iterating.
		for (final NodeId nodeId : new ArrayList<NodeId>(map.keySet())) {
			this.remove(nodeId);
		}
	}

	/**
	 * @return the map that is used to save the nodes
	 */
	public Map<NodeId, UaNode> getMap() {
		return map;
	}

	@Override
	public UaNode getNode(final NodeId id) {
		return map.get(id);
	}

	@Override
	public boolean hasNode(final NodeId id) {
		return map.containsKey(id);
	}

	@Override
	public UaNode remove(final NodeId id) {
		return map.remove(id);
	}

}
