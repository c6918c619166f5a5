package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReferenceType;

/**
 * A reference of an instance declaration to a node outside the declaration hierarchy, such as its
 * modelling rule. The instances get the same reference to the same node.
 */
public class ExternalReferenceDeclaration extends ReferenceDeclaration {

	private final UaNode target;

	public ExternalReferenceDeclaration(UaReferenceType referenceType, UaNode target) {
		super(referenceType);
		this.target = target;
	}

	public UaNode getTarget() {
		return target;
	}

	@Override
	public int hashCode() {
		// Only the target is hashed, since equal declarations may have related but different
		// reference types (see ReferenceDeclaration.equals).
		return target.getNodeId().hashCode();
	}

	@Override
	protected String getTargetName() {
		return target.getNodeId().toString();
	}

	@Override
	protected boolean targetsAreEqual(ReferenceDeclaration other) {
		// Targets are compared by NodeId rather than by object. This matches hashCode, so two
		// target objects with the same NodeId count as the same reference.
		return (other instanceof ExternalReferenceDeclaration)
				&& target.getNodeId().equals(((ExternalReferenceDeclaration) other).target.getNodeId());
	}
}
