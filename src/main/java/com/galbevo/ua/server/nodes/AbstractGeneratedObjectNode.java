package com.galbevo.ua.server.nodes;

import com.galbevo.ua.AnnotationException;
import com.galbevo.ua.AnnotationUtils;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.GeneratedNode;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the object node classes generated from an information model (see BaseObjectTypeNode).
 * The generated classes find their children by browse name with
 * {@link #getQualifiedName(String, String)} and initialise themselves in {@link #afterCreate()}.
 */
public abstract class AbstractGeneratedObjectNode extends UaObjectNode implements GeneratedNode {

	private static final Logger logger = LoggerFactory.getLogger(AbstractGeneratedObjectNode.class);

	/**
	 * Only passes the arguments on; children are found later with getQualifiedName and initialised
	 * in afterCreate.
	 */
	public AbstractGeneratedObjectNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	/**
	 * Called by NodeBuilder once the node and its children are created; subclasses call
	 * {@link #callAfterCreateIfExists(UaNode)} for their generated children.
	 */
	@Override
	public abstract void afterCreate();

	/**
	 * Calls afterCreate of the node, if it is a generated node. A null node (an optional child that
	 * was not created) is skipped.
	 */
	protected void callAfterCreateIfExists(UaNode node) {
		// instanceof is false for null, so a child that was never created needs no separate null
		// check.
		if (node instanceof GeneratedNode) {
			((GeneratedNode) node).afterCreate();
		}
	}

	/**
	 * Makes the browse name of a child from the namespace URI of its model and its name.
	 */
	public QualifiedName getQualifiedName(String namespaceUri, String name) {
		return nodeManager.getQualifiedName(namespaceUri, name);
	}

	/**
	 * The type that the class stands for: the {@link TypeDefinitionId} of the class, or of its
	 * nearest annotated superclass.
	 */
	@Override
	protected ExpandedNodeId getDefaultTypeDefinition() {
		// Walks from the runtime class up to, but not including, this base class, so the most
		// derived annotated class wins and an unannotated subclass gets the type of its
		// superclass.
		for (Class<?> c = getClass(); c != AbstractGeneratedObjectNode.class; c = c.getSuperclass()) {
			if (c.isAnnotationPresent(TypeDefinitionId.class)) {
				try {
					return AnnotationUtils.readTypeDefinitionId(c);
				} catch (AnnotationException e) {
					// A malformed annotation is logged, and the search stops instead of trying a
					// superclass.
					logger.warn("getDefaultTypeDefinition: {}", e.getMessage());
					break;
				}
			}
		}
		// No annotated class, or a failed read, falls back to the default of UaObjectNode.
		return super.getDefaultTypeDefinition();
	}
}
