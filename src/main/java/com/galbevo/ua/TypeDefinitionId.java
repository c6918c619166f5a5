package com.galbevo.ua;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type definition node of the UaInstance class it marks, as an
 * ExpandedNodeId string with the namespace URI, for example
 * {@code "nsu=http://opcfoundation.org/UA/;i=2004"}.
 *
 * @see AnnotationUtils#readTypeDefinitionId(Class)
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeDefinitionId {

	/**
	 * The type definition id, in the form {@code nsu=<namespace URI>;i=<number>}.
	 */
	String value();
}
