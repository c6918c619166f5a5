package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.DataTypeAttributes;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.encoding.IEncodeable;

/**
 * Server node for the DataType NodeClass.
 */
public class UaDataTypeNode extends UaTypeNode implements UaDataType {

	public UaDataTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	public UaDataTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, String browseName, Locale locale) {
		super(nodeManager, nodeId, browseName, locale);
	}

	@Override
	public NodeAttributes getAttributes() {
		final DataTypeAttributes attributes = new DataTypeAttributes();
		// Fills the common attributes first, then IsAbstract, which only DataTypeAttributes
		// carries.
		getAttributes(attributes);
		attributes.setIsAbstract(getIsAbstract());
		return attributes;
	}

	/**
	 * Typed for structured data types, whose Java class is encodeable. The class is returned as it
	 * was set, so the simple data types give their Java classes (such as Double) all the same.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IEncodeable> getJavaClass() {
		// The cast is unchecked at run time, so callers that need IEncodeable methods must check
		// the class first.
		return (Class<? extends IEncodeable>) super.getJavaClass();
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.DataType;
	}

	/**
	 * Takes IsAbstract from DataTypeAttributes; other NodeAttributes give only the common
	 * attributes.
	 */
	@Override
	public void setAttributes(NodeAttributes attributes) {
		// A plain NodeAttributes leaves the current IsAbstract unchanged.
		if (attributes instanceof DataTypeAttributes) {
			setIsAbstract(((DataTypeAttributes) attributes).getIsAbstract());
		}
		super.setAttributes(attributes);
	}
}
