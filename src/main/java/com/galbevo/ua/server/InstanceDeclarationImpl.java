package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An {@link InstanceDeclaration} made from a {@link TemporaryInstanceDeclaration} once the
 * hierarchy is complete. The paths and the external references are taken from it; the
 * declarations below and the references to them are added by the hierarchy while it links the
 * declarations together. The sets are returned read-only.
 */
public abstract class InstanceDeclarationImpl implements InstanceDeclaration {

	private final Set<BrowsePath> browsePaths;
	private final Set<ExternalReferenceDeclaration> externalReferences;
	/**
	 * The LinkedHashSet keeps insertion order and drops references equal by
	 * ReferenceDeclaration.equals.
	 */
	private final Set<InstanceReferenceDeclaration> instanceReferences = new LinkedHashSet<InstanceReferenceDeclaration>();
	/**
	 * A list keeps the found order. addNextDeclaration keeps it free of duplicates.
	 */
	private final List<InstanceDeclaration> nextDeclarations = new ArrayList<InstanceDeclaration>();
	private final UaNode node;

	protected InstanceDeclarationImpl(TemporaryInstanceDeclaration source) {
		this.node = source.getNode();
		// The copies mean that later changes to the temporary declaration do not reach this one.
		this.browsePaths = new LinkedHashSet<BrowsePath>(source.getBrowsePaths());
		this.externalReferences = new LinkedHashSet<ExternalReferenceDeclaration>(source.getExternalReferences());
	}

	@Override
	public Set<BrowsePath> getBrowsePaths() {
		// These are read-only views, not copies, so they show what the hierarchy adds later.
		return Collections.unmodifiableSet(browsePaths);
	}

	@Override
	public Set<ExternalReferenceDeclaration> getExternalReferences() {
		return Collections.unmodifiableSet(externalReferences);
	}

	@Override
	public Set<InstanceReferenceDeclaration> getInstanceReferences() {
		return Collections.unmodifiableSet(instanceReferences);
	}

	@Override
	public abstract ModellingRule getModellingRule();

	@Override
	public List<InstanceDeclaration> getNextDeclarations() {
		return Collections.unmodifiableList(nextDeclarations);
	}

	@Override
	public UaNode getNode() {
		return node;
	}

	@Override
	public String toString() {
		// Shows the first path in insertion order. Falls back to the node only when there are no
		// paths.
		return browsePaths.isEmpty() ? String.valueOf(node) : browsePaths.iterator().next().toString();
	}

	void addInstanceReference(InstanceReferenceDeclaration reference) {
		instanceReferences.add(reference);
	}

	/**
	 * A declaration reached by several paths is listed once.
	 */
	void addNextDeclaration(InstanceDeclaration declaration) {
		// contains compares with equals and scans the list, so each add costs linear time.
		if (!nextDeclarations.contains(declaration)) {
			nextDeclarations.add(declaration);
		}
	}
}
