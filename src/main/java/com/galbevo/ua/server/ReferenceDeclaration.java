package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaType;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.Identifiers;

/**
 * Declaration helper class of UaNode Reference.
 *
 */
public abstract class ReferenceDeclaration implements Comparable<ReferenceDeclaration> {

	private final UaReferenceType referenceType;

	public ReferenceDeclaration(UaReferenceType referenceType) {
		super();
		this.referenceType = referenceType;
	}

	@Override
	public int compareTo(ReferenceDeclaration rd) {
		// Sorts first by target name, then by reference type NodeId, so declarations with the same
		// name have a fixed order.
		int nameComp = this.getTargetName().compareTo(rd.getTargetName());
		if (nameComp != 0)
			return nameComp;
		NodeId nodeId = this.getReferenceType().getNodeId();
		NodeId nodeId2 = rd.getReferenceType().getNodeId();
		return nodeId.compareTo(nodeId2);
	}

	@Override
	public boolean equals(Object obj) {
		// Reference types match when either inherits from the other, so a subtype equals its
		// supertype. This is looser than compareTo, which needs the same NodeIds.
		ReferenceDeclaration other;
		if (obj instanceof ReferenceDeclaration) {
			other = (ReferenceDeclaration) obj;
			UaType type = referenceType;
			UaType otherType = other.referenceType;
			return (type.inheritsFrom(otherType) || otherType
					.inheritsFrom(type)) && this.targetsAreEqual(other);
		}
		// A non-declaration argument falls back to identity equality.
		return super.equals(obj);
	}

	protected abstract String getTargetName();

	public UaReferenceType getReferenceType() {
		return referenceType;
	}

	@Override
	public abstract int hashCode();

	/**
	 * Returns true if this is a HierarchicalReference.
	 *
	 * @return true if this is a HierarchicalReference
	 */
	final boolean isHierarchical() {
		// True for HierarchicalReferences and every subtype of it.
		return this.referenceType
				.inheritsFrom(Identifiers.HierarchicalReferences);
	}

	/**
	 * Extended classes are expected to compare to another
	 * ReferenceDeclarations.
	 *
	 * @param other
	 *            the declaration whose target is compared
	 * @return true, if the targets are equal
	 */
	protected abstract boolean targetsAreEqual(ReferenceDeclaration other);

	@Override
	public String toString() {
		return String
				.format("%s [Target=%s, ReferenceType=%s, IsHierarchical=%b]",
						this.getClass().getSimpleName(), this.getTargetName(),
						referenceType.getBrowseName(), this.isHierarchical());
	}

}
