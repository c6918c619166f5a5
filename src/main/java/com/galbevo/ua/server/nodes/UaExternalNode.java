package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.NodeAttributes;

/**
 * A placeholder for a node that is referred to but not available as a UaNode in the server (yet).
 * It keeps only its NodeId and the references made to it, which are moved to the real node when
 * that is added (see NodeManagerUaNode.addNode).
 * <p>
 * Since the missing node is often a type (a type definition, data type or reference type that is
 * loaded later), the placeholder can stand for a {@link UaType}: the type queries are answered by
 * the real type node once it exists, and as for an unknown type before that.
 */
public class UaExternalNode extends BaseNode implements UaType {

	public UaExternalNode(NodeManagerUaNode nodeManager, NodeId nodeId) {
		super(nodeManager, nodeId);
	}

	@Override
	public void addSubType(UaType subType) {
		// The setters and addSubType do nothing until the real type exists, and their effect is
		// lost, not applied later.
		final UaType type = getRealType();
		if (type != null)
			type.addSubType(subType);
	}

	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new NodeAttributes());
	}

	@Override
	public Boolean getIsAbstract() {
		final UaType type = getRealType();
		// An unknown type is reported as not abstract.
		return type == null ? Boolean.FALSE : type.getIsAbstract();
	}

	@Override
	public Class<?> getJavaClass() {
		final UaType type = getRealType();
		return type == null ? null : type.getJavaClass();
	}

	@Override
	public UaType getSuperType() {
		final UaType type = getRealType();
		return type == null ? null : type.getSuperType();
	}

	@Override
	public boolean hasSuperType() {
		// Goes through getSuperType, so this is false until the real node exists.
		return getSuperType() != null;
	}

	/**
	 * Before the real node exists, the placeholder inherits only from itself.
	 */
	@Override
	public boolean inheritsFrom(NodeId superTypeId) {
		final UaType type = getRealType();
		// Comparing ids lets the placeholder still match its own id.
		return type == null ? getNodeId().equals(superTypeId) : type.inheritsFrom(superTypeId);
	}

	@Override
	public boolean inheritsFrom(UaType superType) {
		// A null type inherits from nothing.
		return (superType != null) && inheritsFrom(superType.getNodeId());
	}

	@Override
	public void setIsAbstract(Boolean isAbstract) {
		final UaType type = getRealType();
		if (type != null)
			type.setIsAbstract(isAbstract);
	}

	@Override
	public void setJavaClass(Class<?> javaClass) {
		final UaType type = getRealType();
		if (type != null)
			type.setJavaClass(javaClass);
	}

	@Override
	public void setSuperType(UaType superType) {
		final UaType type = getRealType();
		if (type != null)
			type.setSuperType(superType);
	}

	@Override
	public String toString() {
		return "ExternalNode " + getNodeId();
	}

	/**
	 * @return the real node of the same id, once it has been added and is a type; null before
	 */
	private UaType getRealType() {
		// Looked up on each call, so the placeholder follows the real node as soon as it is added,
		// with no link stored.
		final UaNode node = nodeManager.getNodeManagerTable().findNode(getNodeId());
		// The node != this check keeps a lookup that finds this placeholder itself from delegating
		// back to it without end.
		return (node instanceof UaType) && (node != this) ? (UaType) node : null;
	}
}
