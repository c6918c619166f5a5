/*
 * Immutable pairing of a node identifier, held as a plain Object, with its NodeClass.
 */
package com.galbevo.ua.server;

import org.opcfoundation.ua.core.NodeClass;

public class PredefinedIdPair {

	private final Object id;
	private final NodeClass nodeClass;

	public PredefinedIdPair(Object id, NodeClass nodeClass) {
		this.id = id;
		this.nodeClass = nodeClass;
	}

	public Object getId() {
		return id;
	}

	public NodeClass getNodeClass() {
		return nodeClass;
	}
}
