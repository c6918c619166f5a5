/*
 * Collects, for one node, the browse paths by which it was reached and the internal and external
 * reference declarations gathered for it. Two declarations are equal when their nodes have equal
 * NodeIds, so a set of them holds one entry per node. merge folds the paths and references of
 * another declaration into this one.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opcfoundation.ua.core.Identifiers;

/**
 * A class used in handling instance declarations.
 */
public class TemporaryInstanceDeclaration {

	/**
	 * A HashSet, so the primary path is whichever one its iterator yields first, not necessarily
	 * the one given to the constructor once others are added.
	 */
	private final Set<BrowsePath> browsePaths = new HashSet<BrowsePath>();
	private final Set<ExternalReferenceDeclaration> externalReferences = new HashSet<ExternalReferenceDeclaration>();

	private final Set<InternalReferenceDeclaration> internalReferences = new HashSet<InternalReferenceDeclaration>();

	private final UaNode node;

	/**
	 * The sets of other are copied into this object's own sets, so later additions to either leave
	 * the other alone; the node itself is shared.
	 */
	public TemporaryInstanceDeclaration(TemporaryInstanceDeclaration other) {
		this(other.getNode(), other.getPrimaryPath());
		this.browsePaths.addAll(other.browsePaths);
		this.externalReferences.addAll(other.externalReferences);
		this.internalReferences.addAll(other.internalReferences);
	}

	public TemporaryInstanceDeclaration(UaNode node, BrowsePath path) {
		this.node = node;
		this.browsePaths.add(path);
	}

	public void addBrowsePath(BrowsePath browsePath) {
		this.browsePaths.add(browsePath);
	}

	public void addReference(ExternalReferenceDeclaration reference) {
		this.externalReferences.add(reference);

	}

	public void addReference(InternalReferenceDeclaration reference) {
		this.internalReferences.add(reference);

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TemporaryInstanceDeclaration) {
			final TemporaryInstanceDeclaration other = (TemporaryInstanceDeclaration) obj;
			return this.node.getNodeId().equals(other.node.getNodeId());
		}
		return super.equals(obj);
	}

	public Set<BrowsePath> getBrowsePaths() {
		return Collections.unmodifiableSet(browsePaths);
	}

	public Set<ExternalReferenceDeclaration> getExternalReferences() {
		return Collections.unmodifiableSet(externalReferences);
	}

	/**
	 * Read from the node on each call, not from the stored reference sets.
	 */
	public UaReference[] getForwardHierarchicalReferences() {
		return node.getForwardReferences(Identifiers.Aggregates);
	}

	public UaReference[] getForwardNonHierarchicalReferences() {
		List<UaReference> l = new ArrayList<UaReference>();
		// Forward references of the non-hierarchical kind plus HasEventSource and Organizes,
		// copied through a list into a new array.
		for (UaReference r : node.getForwardReferences(Identifiers.NonHierarchicalReferences, Identifiers.HasEventSource,
				Identifiers.Organizes))
			l.add(r);
		return l.toArray(new UaReference[0]);
	}

	public Set<InternalReferenceDeclaration> getInternalReferences() {
		return Collections.unmodifiableSet(internalReferences);
	}

	public UaNode getNode() {
		return node;
	}

	public BrowsePath getPrimaryPath() {
		// The constructor always puts one path into the set, so the iterator has at least one
		// element here.
		return browsePaths.iterator().next();
	}

	@Override
	public int hashCode() {
		return this.node.getNodeId().hashCode();
	}

	public boolean hasPath(BrowsePath path) {
		return browsePaths.contains(path);
	}

	/**
	 * Only the three sets are joined; the node of other is not looked at.
	 */
	public void merge(TemporaryInstanceDeclaration other) {
		browsePaths.addAll(other.browsePaths);
		externalReferences.addAll(other.externalReferences);
		internalReferences.addAll(other.internalReferences);
	}

	@Override
	public String toString() {
		return getPrimaryPath().toString();
	}

}
