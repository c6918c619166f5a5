package com.galbevo.ua.server;

/**
 * The instance declaration hierarchy of a type: the declarations that an instance of the type is
 * built from.
 */
public interface InstanceDeclarationHierarchy {

	/**
	 * @return the declaration of the type itself, from which the others are reached with
	 *         {@link InstanceDeclaration#getNextDeclarations()}
	 */
	InstanceDeclaration getRoot();
}
