package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaReferenceType;

/**
 * A non-hierarchical reference of an instance declaration to another declaration of the same
 * hierarchy, identified by its browse path while the hierarchy is being collected. The instances
 * get the reference to each other (see {@link InstanceReferenceDeclaration}).
 */
public class InternalReferenceDeclaration extends ReferenceDeclaration {

	/**
	 * The target is held by path because the declaration objects do not exist yet while the
	 * hierarchy is collected.
	 */
	private final BrowsePath targetPath;

	public InternalReferenceDeclaration(UaReferenceType referenceType, BrowsePath targetPath) {
		super(referenceType);
		this.targetPath = targetPath;
	}

	public BrowsePath getTargetPath() {
		return targetPath;
	}

	@Override
	public int hashCode() {
		// Only the target path is hashed, which matches targetsAreEqual. The reference type is
		// left out, as in the other declarations.
		return targetPath.hashCode();
	}

	@Override
	protected String getTargetName() {
		return targetPath.toString();
	}

	@Override
	protected boolean targetsAreEqual(ReferenceDeclaration other) {
		return (other instanceof InternalReferenceDeclaration)
				&& targetPath.equals(((InternalReferenceDeclaration) other).targetPath);
	}
}
