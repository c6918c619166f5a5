package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaType;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.NodeClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the node of an instance declaration with the node factory of the NodeManager, using
 * the type definition of the declaration (or the type itself for the root). When no Java class is
 * registered for the type, the class of the nearest supertype that has one is used, and the node
 * still gets the type as its type definition. Methods are not copied: the declaration node itself
 * is returned, so that the instance refers to the method of the type.
 */
public class DefaultInstantiationStrategy implements InstantiationStrategy {

	private static final Logger logger = LoggerFactory.getLogger(DefaultInstantiationStrategy.class);

	@Override
	public UaNode createInstance(InstantiationParameters parameters) throws NodeBuilderException {
		final UaNode declaration = parameters.getInstanceDeclaration().getNode();
		if (declaration instanceof UaMethod) {
			// The instance then refers to the method of the type.
			return declaration;
		}
		final NodeClass nodeClass;
		final UaType type;
		if (declaration instanceof UaType) {
			type = (UaType) declaration;
			// A type as the declaration is the root: a VariableType gives a Variable; any other
			// type class gives an Object.
			nodeClass = declaration.getNodeClass() == NodeClass.VariableType ? NodeClass.Variable : NodeClass.Object;
		} else {
			// Null when the declaration is not an instance or its type is not known; the NodeClass
			// alone then chooses the class.
			type = declaration instanceof UaInstance ? ((UaInstance) declaration).getTypeDefinition() : null;
			nodeClass = declaration.getNodeClass();
		}
		final UaNodeFactory factory = parameters.getNodeManager().getNodeFactory();
		try {
			final NodeId classTypeId = findClassTypeId(factory, nodeClass, type);
			logger.debug("createInstance: declaration={} classTypeId={}", declaration.getBrowseName(), classTypeId);
			final UaNode node = factory.createNode(nodeClass, parameters.getNodeId(), parameters.getBrowseName(),
					parameters.getDisplayName(), classTypeId);
			// Only needed when the class came from a supertype: for type T with only its supertype
			// S registered, the node is built for S and set back to T here.
			if ((type != null) && (node instanceof UaInstance) && !type.getNodeId().equals(classTypeId)) {
				((UaInstance) node).setTypeDefinition(type);
			}
			return node;
		} catch (UaNodeFactoryException e) {
			// Turns the unchecked factory exception into the checked one of the builder.
			throw new NodeBuilderException("Cannot create a node for " + declaration.getBrowseName(), e);
		}
	}

	@Override
	public boolean createsCompleteHierarchy() {
		// This strategy creates a single node per call, so the caller has to build the children.
		return false;
	}

	/**
	 * @return the id of the type, or of its nearest supertype, for which the factory has a class of
	 *         its own; the type itself if none has
	 */
	private NodeId findClassTypeId(UaNodeFactory factory, NodeClass nodeClass, UaType type) {
		if (type == null) {
			return null;
		}
		// A null id yields the class used for the NodeClass alone; any other class marks a type
		// with its own registration.
		final Class<?> defaultClass = factory.getClassType(nodeClass, (NodeId) null);
		// Walks up from the type itself, so its own registration wins over a supertype's.
		for (UaType t = type; t != null; t = t.getSuperType()) {
			if (factory.getClassType(nodeClass, t.getNodeId()) != defaultClass) {
				return t.getNodeId();
			}
		}
		// When no type has its own class, the factory falls back to the NodeClass class but still
		// gets the real type id.
		return type.getNodeId();
	}
}
