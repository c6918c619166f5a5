package com.galbevo.ua;

import com.galbevo.ua.nodes.UaNode;

/**
 * Listener for the events of a node.
 */
public interface EventListener {

	/**
	 * Checks whether events of the node are of interest to this listener.
	 *
	 * @param node
	 *            the node that is the event source or notifier
	 * @return true if the listener wants the events of the node
	 */
	boolean isMonitored(UaNode node);

	/**
	 * Called when the node fires an event.
	 *
	 * @param node
	 *            the node that fired the event
	 * @param eventData
	 *            the event
	 */
	void onEvent(UaNode node, EventData eventData);
}
