package com.galbevo.ua.server.nodes;

import com.galbevo.ua.EventData;

import java.util.List;

/**
 * Gives the event code of other packages access to the protected ServerNode.fireEvent.
 */
public final class FireEventMethod {

	/**
	 * Fires the event in the node, and through it in its notifier parents and the Server object.
	 *
	 * @param node
	 *            the node to fire the event in
	 * @param data
	 *            the event
	 * @param nodes
	 *            the nodes already notified; the notified ones are added
	 */
	public static void invoke(ServerNode node, EventData data, List<ServerNode> nodes) {
		// Lives in this package so that it can reach the protected fireEvent for callers in other
		// packages.
		node.fireEvent(data, nodes);
	}

	/**
	 * Static access only, no instances.
	 */
	private FireEventMethod() {
	}
}
