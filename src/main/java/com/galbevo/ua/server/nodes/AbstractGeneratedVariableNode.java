package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.GeneratedNode;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Base of the variable node classes generated from an information model (see
 * BaseVariableTypeNode). The value is kept in memory as in {@link PlainVariable}. The generated
 * classes find their children by browse name with {@link #getQualifiedName(String, String)} and
 * initialise themselves in {@link #afterCreate()}.
 */
public abstract class AbstractGeneratedVariableNode extends PlainVariable<Object> implements GeneratedNode {

	public AbstractGeneratedVariableNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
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
	 * The data type as a data type node, so that its encodeable Java class can be read. A data type
	 * of another node class (not created by the node factory) gives null here; its id is still
	 * returned by {@link #getDataTypeId()}.
	 */
	@Override
	public UaDataTypeNode getDataType() {
		final UaType dataType = super.getDataType();
		// Any other UaType, such as a UaExternalNode standing in for a type not yet added, gives
		// null instead of a ClassCastException.
		return dataType instanceof UaDataTypeNode ? (UaDataTypeNode) dataType : null;
	}

	@Override
	public NodeId getDataTypeId() {
		// Reads super.getDataType() directly, so the id is kept even when the type is not a
		// UaDataTypeNode; no type at all gives NodeId.NULL.
		final UaType dataType = super.getDataType();
		return dataType == null ? NodeId.NULL : dataType.getNodeId();
	}

	/**
	 * Calls afterCreate of the node, if it is a generated node. A null node (an optional child that
	 * was not created) is skipped.
	 */
	protected void callAfterCreateIfExists(UaNode node) {
		// instanceof is false for null, so an absent optional child is skipped without a separate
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
}
