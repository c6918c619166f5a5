package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A reference that a node makes up for its own use (such as HasProperty to the properties it
 * keeps, or HasTypeDefinition of an instance variable) rather than one that is stored on both
 * nodes. Unlike other references, it is not mirrored onto the opposite node when added (see
 * ServerNode.afterAddReference).
 */
public class NodeReference extends UaServerReference {

	/**
	 * Adds nothing to UaServerReference; the separate class alone marks the reference as one made
	 * up by a node for its own use.
	 */
	public NodeReference(NodeId referenceTypeId, UaNode sourceNode, UaNode targetNode) {
		super(referenceTypeId, sourceNode, targetNode);
	}
}
