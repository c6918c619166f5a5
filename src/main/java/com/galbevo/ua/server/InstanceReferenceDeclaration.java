package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaReferenceType;

/**
 * A reference of an instance declaration to another declaration of the same hierarchy (a child,
 * or the target of a non-hierarchical reference). {@link NodeBuilder} adds the reference between
 * the instances of the two declarations.
 */
public class InstanceReferenceDeclaration extends ReferenceDeclaration {

	private final InstanceDeclaration instance;

	public InstanceReferenceDeclaration(UaReferenceType referenceType, InstanceDeclaration instance) {
		super(referenceType);
		this.instance = instance;
	}

	/**
	 * @return the declaration that the reference points to
	 */
	public InstanceDeclaration getInstance() {
		return instance;
	}

	@Override
	public int hashCode() {
		// Equality below is identity, so equal references always hash alike.
		return instance.hashCode();
	}

	@Override
	protected String getTargetName() {
		return instance.toString();
	}

	@Override
	protected boolean targetsAreEqual(ReferenceDeclaration other) {
		// Compared by identity, so two distinct declaration objects for the same node are
		// different targets.
		return (other instanceof InstanceReferenceDeclaration)
				&& instance == ((InstanceReferenceDeclaration) other).instance;
	}
}
