package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.nodes.UaTypeNode;

/**
 * Gives the instance declaration hierarchies of the types for {@link NodeBuilder}. The hierarchy of
 * a type is built once and kept in its type node (see
 * {@link UaTypeNode#getInstanceDeclarationHierarchy()} and
 * {@link UaTypeNode#resetInstanceDeclarationHierarchy()}).
 */
public class InstanceDeclarationHierarchyCache {

	/**
	 * @param type
	 *            an ObjectType or VariableType node of the server
	 * @return the instance declaration hierarchy of the type
	 */
	public InstanceDeclarationHierarchy getForType(UaType type) {
		// A type that is not a UaTypeNode fails with ClassCastException. This class keeps no
		// state; the cached hierarchy lives in the type node.
		return ((UaTypeNode) type).getInstanceDeclarationHierarchy();
	}
}
