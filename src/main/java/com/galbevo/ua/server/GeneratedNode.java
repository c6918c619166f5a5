package com.galbevo.ua.server;

/**
 * A node whose class is generated from an information model type. {@link NodeBuilder} calls
 * {@link #afterCreate()} once the node and its children are built.
 */
public interface GeneratedNode {

	/**
	 * Called after the node has been created with all its child nodes, to initialise it.
	 */
	void afterCreate();
}
