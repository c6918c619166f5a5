/*
 * Represents an ObjectType node on the server: it reports NodeClass.ObjectType and carries the
 * IsAbstract attribute on top of the common attributes that UaTypeNode handles, both when
 * attributes are exported in getAttributes and when they are applied in setAttributes.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaObjectType;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectTypeAttributes;

/**
 * Server node for the ObjectType NodeClass.
 */
public class UaObjectTypeNode extends UaTypeNode implements UaObjectType {

	public UaObjectTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	public UaObjectTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, String browseName, Locale locale) {
		super(nodeManager, nodeId, browseName, locale);
	}

	@Override
	public NodeAttributes getAttributes() {
		// An ObjectTypeAttributes is used so that the result holds IsAbstract besides the common
		// attributes that the inherited getAttributes(attributes) fills in.
		final ObjectTypeAttributes attributes = new ObjectTypeAttributes();
		getAttributes(attributes);
		attributes.setIsAbstract(getIsAbstract());
		return attributes;
	}

	/**
	 * Final so that no subclass can report another node class.
	 */
	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.ObjectType;
	}

	/**
	 * Takes IsAbstract from ObjectTypeAttributes; other NodeAttributes give only the common
	 * attributes.
	 */
	@Override
	public void setAttributes(NodeAttributes attributes) {
		// With a plain NodeAttributes, IsAbstract keeps its current value.
		if (attributes instanceof ObjectTypeAttributes) {
			setIsAbstract(((ObjectTypeAttributes) attributes).getIsAbstract());
		}
		super.setAttributes(attributes);
	}
}
