package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.NodeAttributes;

/**
 * What an {@link InstantiationStrategy} needs to create the node of one instance declaration: the
 * declaration, the NodeId and names of the new node, the NodeManager it belongs to and the
 * already created parent node (null for the root of the instance).
 */
public class InstantiationParameters {

	private final QualifiedName browseName;
	private final LocalizedText displayName;
	private final InstanceDeclaration instanceDeclaration;
	private final NodeId nodeId;
	private final NodeManagerUaNode nodeManager;
	private final UaNode parent;

	/**
	 * Parameters for a node below the root; the names are those of the declaration node.
	 */
	public InstantiationParameters(InstanceDeclaration instanceDeclaration, NodeId nodeId,
			NodeManagerUaNode nodeManager, UaNode parent) {
		// The parameter order differs from the other constructor, where nodeManager comes before
		// nodeId.
		this(instanceDeclaration, nodeManager, nodeId, parent, instanceDeclaration.getNode().getBrowseName(),
				instanceDeclaration.getNode().getDisplayName());
	}

	/**
	 * Lets the caller choose the browse name and display name instead of taking those of the
	 * declaration node.
	 */
	public InstantiationParameters(InstanceDeclaration instanceDeclaration, NodeManagerUaNode nodeManager,
			NodeId nodeId, UaNode parent, QualifiedName browseName, LocalizedText displayName) {
		this.instanceDeclaration = instanceDeclaration;
		this.nodeManager = nodeManager;
		this.nodeId = nodeId;
		this.parent = parent;
		this.browseName = browseName;
		this.displayName = displayName;
	}

	public QualifiedName getBrowseName() {
		return browseName;
	}

	public LocalizedText getDisplayName() {
		return displayName;
	}

	public InstanceDeclaration getInstanceDeclaration() {
		return instanceDeclaration;
	}

	/**
	 * @return a copy of the attributes of the declaration node, which the new node takes over
	 */
	public NodeAttributes getNodeAttributes() {
		// A fresh clone is made on each call, so a strategy can change it without altering the
		// declaration node. Returns null when the node has no attributes.
		final NodeAttributes attributes = instanceDeclaration.getNode().getAttributes();
		return attributes == null ? null : attributes.clone();
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public NodeManagerUaNode getNodeManager() {
		return nodeManager;
	}

	/**
	 * @return the node under which the new node is created; null for the root
	 */
	public UaNode getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return String.format("InstantiationParameters [declaration=%s, nodeId=%s, browseName=%s]", instanceDeclaration,
				nodeId, browseName);
	}
}
