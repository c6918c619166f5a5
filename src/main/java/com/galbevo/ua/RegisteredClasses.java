package com.galbevo.ua;

import com.galbevo.ua.nodes.UaInstance;

import java.util.Collection;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;

/**
 * The UaInstance classes of an application, by the type definition they stand
 * for. The node factories create the nodes of a type definition as instances
 * of the class registered for it.
 *
 * @see UaApplication#registerClass(Class)
 */
public interface RegisteredClasses {

	/**
	 * @param typeDefinitionId
	 *            the type definition id
	 * @return true if a class is registered for the type definition
	 */
	boolean containsClass(ExpandedNodeId typeDefinitionId);

	/**
	 * @param typeDefinitionId
	 *            the type definition id
	 * @return the class registered for the type definition, or null if there
	 *         is none
	 */
	Class<? extends UaInstance> getClass(ExpandedNodeId typeDefinitionId);

	/**
	 * @param clazz
	 *            a registered class
	 * @return the type definition id the class is registered for, or null if
	 *         the class is not registered
	 */
	ExpandedNodeId getTypeDefinitionId(Class<? extends UaInstance> clazz);

	/**
	 * Registers the class for the type definition given by its
	 * {@link TypeDefinitionId} annotation.
	 *
	 * @throws AnnotationException
	 *             if the annotation is missing or invalid
	 */
	void registerClass(Class<? extends UaInstance> clazz) throws AnnotationException;

	/**
	 * Registers the class for the given type definition. A class registered
	 * earlier for the same type definition is replaced.
	 */
	void registerClass(Class<? extends UaInstance> clazz, ExpandedNodeId typeDefinitionId);

	/**
	 * Registers every class of the collection by its {@link TypeDefinitionId}
	 * annotation. A class without a valid annotation is logged and skipped.
	 */
	void registerClasses(Collection<Class<? extends UaInstance>> classes);
}
