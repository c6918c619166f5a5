package com.galbevo.ua.client.nodes;

import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaDataType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.DataTypeAttributes;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;

/**
 * Implementation for a client UA DataType node. It has no attributes besides
 * those of {@link UaTypeImpl}; the Java class of the values is kept in
 * {@link #getJavaClass()}.
 */
public class UaDataTypeImpl extends UaTypeImpl implements UaDataType {

	public UaDataTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/** {@inheritDoc} */
	@Override
	public NodeAttributes getAttributes() {
		// A fresh DataTypeAttributes is filled on every call, so the caller may change the result
		// freely.
		return getAttributes(new DataTypeAttributes());
	}

	@Override
	public final NodeClass getNodeClass() {
		// Final, so a subclass cannot report a node class other than the one matching the
		// attributes built here.
		return NodeClass.DataType;
	}

	/**
	 * Set the attributes of this data type from the given
	 * {@link DataTypeAttributes}.
	 */
	public void setAttributes(DataTypeAttributes attributes) {
		// IsAbstract is taken from the DataTypeAttributes before the common attributes are passed
		// up.
		setIsAbstract(attributes.getIsAbstract());
		super.setAttributes(attributes);
	}

	/**
	 * Fills the given attributes with the values of this data type.
	 */
	protected DataTypeAttributes getAttributes(DataTypeAttributes attributes) {
		// The superclass fills the common attributes into the same object; IsAbstract is added
		// afterwards.
		super.getAttributes(attributes);
		attributes.setIsAbstract(getIsAbstract());
		return attributes;
	}
}
