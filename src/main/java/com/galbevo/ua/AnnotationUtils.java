package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;

/**
 * Reads the annotations of the classes that represent node types.
 */
public class AnnotationUtils {

	/**
	 * Reads the type definition id from the {@link TypeDefinitionId} annotation
	 * of the class.
	 *
	 * @param clazz
	 *            the annotated class
	 * @return the type definition id, with the namespace URI of the annotation
	 * @throws AnnotationException
	 *             if the class has no TypeDefinitionId annotation or its value
	 *             is not a valid ExpandedNodeId
	 */
	public static ExpandedNodeId readTypeDefinitionId(Class<?> clazz) throws AnnotationException {
		final TypeDefinitionId annotation = clazz.getAnnotation(TypeDefinitionId.class);
		if (annotation == null) {
			throw new AnnotationException("Class " + clazz.getName() + " has no TypeDefinitionId annotation");
		}
		final ExpandedNodeId id;
		try {
			// Unchecked parse errors are wrapped so callers see a checked AnnotationException for
			// a malformed value.
			id = ExpandedNodeId.parseExpandedNodeId(annotation.value());
		} catch (RuntimeException e) {
			throw new AnnotationException("Invalid TypeDefinitionId \"" + annotation.value() + "\" in class "
					+ clazz.getName(), e);
		}
		// A value that parses to a null id is also rejected; RegisteredClassesImpl never matches a
		// null id on lookup.
		if (ExpandedNodeId.isNull(id)) {
			throw new AnnotationException("Invalid TypeDefinitionId \"" + annotation.value() + "\" in class "
					+ clazz.getName());
		}
		return id;
	}

	private AnnotationUtils() {
	}
}
