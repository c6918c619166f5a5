package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;

import java.util.List;
import java.util.Set;

/**
 * A node of the instance declaration hierarchy of a type: the type itself (the root) or one of
 * the nodes that the type, or one of its supertypes, declares below it. {@link NodeBuilder}
 * creates one instance node for each declaration it instantiates.
 */
public interface InstanceDeclaration {

	/**
	 * @return the browse paths by which the declaration is reached from the type; the root has
	 *         the empty path
	 */
	Set<BrowsePath> getBrowsePaths();

	/**
	 * @return the references of the declaration to nodes outside the hierarchy (such as its
	 *         modelling rule), which the instance gets as they are
	 */
	Set<ExternalReferenceDeclaration> getExternalReferences();

	/**
	 * @return the references of the declaration to other declarations of the hierarchy, which the
	 *         instance gets to the instances of those declarations
	 */
	Set<InstanceReferenceDeclaration> getInstanceReferences();

	/**
	 * @return the modelling rule of the declaration; null for the root
	 */
	ModellingRule getModellingRule();

	/**
	 * @return the declarations directly below this one, in the order they were found
	 */
	List<InstanceDeclaration> getNextDeclarations();

	/**
	 * @return the node that declares the instance
	 */
	UaNode getNode();
}
