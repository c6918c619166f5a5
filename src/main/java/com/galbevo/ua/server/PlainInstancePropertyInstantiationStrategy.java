package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.nodes.PlainInstanceProperty;

/**
 * Creates a property as a {@link PlainInstanceProperty}, which keeps its value in memory and takes
 * its other attributes from the declaration. Used for the frequently written properties of events
 * and conditions.
 */
public class PlainInstancePropertyInstantiationStrategy implements InstantiationStrategy {

	@Override
	public UaNode createInstance(InstantiationParameters parameters) {
		// The declaration node must be a UaVariable, or the cast throws. Object leaves the value
		// type open to whatever gets written.
		return new PlainInstanceProperty<Object>(parameters.getNodeManager(), parameters.getNodeId(),
				(UaVariable) parameters.getInstanceDeclaration().getNode());
	}

	/**
	 * Properties have no children.
	 */
	@Override
	public boolean createsCompleteHierarchy() {
		return true;
	}
}
