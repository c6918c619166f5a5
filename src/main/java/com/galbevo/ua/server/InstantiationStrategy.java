package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;

/**
 * Creates the node for one instance declaration while {@link NodeBuilder} builds an instance of a
 * type. The strategies to use are chosen by the {@link UaNodeBuilderConfiguration}.
 */
public interface InstantiationStrategy {

	/**
	 * Creates the node for the instance declaration of the parameters. A strategy may also return
	 * the declaration node itself, which then is referenced from the instance as it is (as done
	 * for methods).
	 *
	 * @param parameters
	 *            what to create
	 * @return the new node
	 * @throws NodeBuilderException
	 *             if the node cannot be created
	 */
	UaNode createInstance(InstantiationParameters parameters) throws NodeBuilderException;

	/**
	 * @return true if {@link #createInstance(InstantiationParameters)} builds the children of the
	 *         node as well, so that NodeBuilder does not create them
	 */
	boolean createsCompleteHierarchy();
}
