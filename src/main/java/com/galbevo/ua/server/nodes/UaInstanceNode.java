/*
 * Base class for instance nodes that keeps at most one forward HasTypeDefinition reference. Both
 * constructors call init, which sets the type definition from the subclass's
 * getDefaultTypeDefinition. A forward HasTypeDefinition reference passing through
 * beforeAddReference is stored in typeDefinitionReference, and any earlier one is deleted.
 * getTypeDefinitionId prefers the referenced type node's id and falls back to the default id.
 * Subclasses can turn off type definition nodes through supportsTypeDefinitionNode.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.ModellingRule;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UaInstanceNode extends BaseNode implements UaInstance {

	private static final Logger logger = LoggerFactory.getLogger(UaInstanceNode.class);

	/**
	 * Reference to the type definition
	 */
	private volatile UaReference typeDefinitionReference = null;

	/**
	 * Both constructors run init from here, so subclass overrides of getDefaultTypeDefinition and
	 * supportsTypeDefinitionNode run before subclass fields are assigned and must not depend on
	 * them.
	 */
	public UaInstanceNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
		init();
	}

	public UaInstanceNode(NodeManagerUaNode nodeManager, NodeId nodeId, String displayName, Locale locale) {
		super(nodeManager, nodeId, displayName, locale);
		init();
	}

	public UaReference addModellingRule(ModellingRule rule) {
		// Adds a forward reference to the rule's node; the boolean false marks the reference as
		// not inverse.
		return addReference(rule.getNodeId(), Identifiers.HasModellingRule, false);
	}

	@Override
	public UaType getTypeDefinition() {
		// The reference target must be a UaType, or the cast throws.
		if (typeDefinitionReference != null)
			return (UaType) typeDefinitionReference.getTargetNode();
		return null;
	}

	@Override
	public ExpandedNodeId getTypeDefinitionId() {
		// The default id is returned when type nodes are unsupported or no type node is
		// referenced.
		ExpandedNodeId typeId = getDefaultTypeDefinition();
		if (supportsTypeDefinitionNode()) {
			UaType type = getTypeDefinition();
			if (type != null) {
				typeId = new ExpandedNodeId(type.getNodeId());
			}
		}
		return typeId;
	}

	@Override
	public boolean hasTypeDefinition() {
		if (typeDefinitionReference != null)
			return true;
		return false;
	}

	@Override
	public void setTypeDefinition(UaType definition) {
		// The field is not assigned here, because beforeAddReference records the new reference and
		// deletes the old one.
		addReference(definition, Identifiers.HasTypeDefinition, false);
	}

	@Override
	public void setTypeDefinitionId(ExpandedNodeId typeDefinitionId) {
		try {
			// The expanded id is converted through the namespace table, and a conversion failure
			// is rethrown unchecked.
			setTypeDefinitionId(nodeManager.getNamespaceTable().toNodeId(typeDefinitionId));
		} catch (ServiceResultException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void setTypeDefinitionId(NodeId typeDefinitionId) {
		// With support enabled and a non-null id, the node is looked up locally or externally and
		// referenced. Otherwise any existing type reference is removed, so a null id clears the
		// type definition.
		if (supportsTypeDefinitionNode() && typeDefinitionId != null && !typeDefinitionId.isNullNodeId()) {
			setTypeDefinition((UaType) nodeManager.getNodeOrExternal(typeDefinitionId));
			return;
		}
		if (typeDefinitionReference != null) {
			this.deleteReference(typeDefinitionReference);
			typeDefinitionReference = null;
		}
		typeDefinitionReference = null;
	}

	@Override
	public String toString() {
		if (!hasTypeDefinition())
			return super.toString();
		return super.toString() + "; Type={" + getTypeDefinition() + "}";
	}

	private void init() {
		setTypeDefinitionId(getDefaultTypeDefinition());
	}

	@Override
	protected boolean beforeAddReference(UaReference reference) {
		// Only forward HasTypeDefinition references are tracked, and inverse ones, such as those
		// seen from the type side, pass through untouched.
		if (reference.getReferenceTypeId().equals(Identifiers.HasTypeDefinition) && !reference.getIsInverse(this)) {
			// Avoid adding duplicates
			if (reference.equals(typeDefinitionReference))
				return false;
			// Only one HasTypeDefinition reference is allowed from instances to
			// types
			if (typeDefinitionReference != null)
				deleteReference(typeDefinitionReference);
			// Recorded before super decides whether the reference is added.
			typeDefinitionReference = reference;
		}
		return super.beforeAddReference(reference);
	}

	/**
	 * @return default type definition. Is used if {@link #setTypeDefinition}
	 *         has not been called.
	 */
	protected abstract ExpandedNodeId getDefaultTypeDefinition();

	/**
	 * Returns the method component with the given name from the type
	 * definition, or creates a new {@link PlainMethod} if the type definition
	 * does not have it.
	 * 
	 * @param name
	 *            of the method
	 */
	protected UaMethod registerOverridePlainMethod(String name) {

		// The component is looked up on the type definition by standard browse name and must be a
		// UaMethod. When the type or component is missing, a new PlainMethod is returned, with a
		// node id derived from this node and the name. Here it is only returned and not added as a
		// reference.
		UaType typeDefinitionNode = getTypeDefinition();
		String typeDefName;
		if (typeDefinitionNode == null) {
			typeDefName = "null";
		} else {
			typeDefName = typeDefinitionNode.getBrowseName().toString();
		}
		logger.debug("createPlainMethod: name={} typeDefinition={}", name, typeDefName);

		UaMethod uaMethod = null;

		QualifiedName standardBrowseName = getStandardBrowseName(name);
		if (typeDefinitionNode != null) {
			uaMethod = (UaMethod) typeDefinitionNode.getComponent(standardBrowseName);
		}
		if (uaMethod == null) {
			logger.warn("Method {} not found from the type {}", name, typeDefName);

			uaMethod = new PlainMethod(nodeManager, createNodeId(this, name), standardBrowseName, getStandardDisplayText(name));
		}
		return uaMethod;
	}

	/**
	 * Override and return false, if a type definition is not meant to exist for
	 * this class.
	 *
	 * Default is true.
	 *
	 * @return whether a type definition node is supported
	 * @see #setTypeDefinitionId(NodeId)
	 */
	protected boolean supportsTypeDefinitionNode() {
		// When this returns false, setTypeDefinitionId only removes references, and
		// getTypeDefinitionId always returns the default.
		return true;
	}
}
