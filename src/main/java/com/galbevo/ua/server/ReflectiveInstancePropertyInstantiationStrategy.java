package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.BaseNode;
import com.galbevo.ua.server.nodes.ReflectiveInstanceProperty;

/**
 * Creates a property as a {@link ReflectiveInstanceProperty}, whose value is read and written
 * through the getter and setter of the parent node named like the property (for example
 * getMessage and setMessage for the property Message).
 */
public class ReflectiveInstancePropertyInstantiationStrategy implements InstantiationStrategy {

	@Override
	public UaNode createInstance(InstantiationParameters parameters) throws NodeBuilderException {
		final UaNode declaration = parameters.getInstanceDeclaration().getNode();
		try {
			// Any exception here, including a failed cast of the parent to BaseNode, becomes a
			// NodeBuilderException. The declaration is read before the try so the message can name
			// it.
			return new ReflectiveInstanceProperty(parameters.getNodeManager(), parameters.getNodeId(),
					(BaseNode) parameters.getParent(), declaration.getBrowseName().getName(), declaration.getNodeId());
		} catch (Exception e) {
			throw new NodeBuilderException("Cannot create a reflective property for " + declaration.getBrowseName(), e);
		}
	}

	/**
	 * Properties have no children.
	 */
	@Override
	public boolean createsCompleteHierarchy() {
		return true;
	}
}
