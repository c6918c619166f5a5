package com.galbevo.ua.client.nodes;

import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaObjectType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectTypeAttributes;

/**
 * Implementation for a client UA ObjectType node. It has no attributes besides
 * those of {@link UaTypeImpl}.
 */
public class UaObjectTypeImpl extends UaTypeImpl implements UaObjectType {

	public UaObjectTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/** {@inheritDoc} */
	@Override
	public NodeAttributes getAttributes() {
		// A fresh ObjectTypeAttributes is filled on every call, so the caller may change the
		// result freely.
		return getAttributes(new ObjectTypeAttributes());
	}

	@Override
	public final NodeClass getNodeClass() {
		// Final, so a subclass cannot report a node class other than the one matching the
		// attributes built here.
		return NodeClass.ObjectType;
	}

	/**
	 * Set the attributes of this object type from the given
	 * {@link ObjectTypeAttributes}.
	 */
	public void setAttributes(ObjectTypeAttributes attributes) {
		// IsAbstract is taken from the ObjectTypeAttributes before the common attributes are
		// passed up.
		setIsAbstract(attributes.getIsAbstract());
		super.setAttributes(attributes);
	}

	/**
	 * Fills the given attributes with the values of this object type.
	 */
	protected ObjectTypeAttributes getAttributes(ObjectTypeAttributes attributes) {
		// The superclass fills the common attributes into the same object; IsAbstract is added
		// afterwards.
		super.getAttributes(attributes);
		attributes.setIsAbstract(getIsAbstract());
		return attributes;
	}
}
