package com.galbevo.ua.types.opcua;

import com.galbevo.ua.nodes.UaObject;

import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * The OPC UA BaseObjectType (i=58), root of the generated object types.
 */
public interface BaseObjectType extends BaseInstanceType, UaObject {

  /**
   * Returns the qualified name of a child, with the namespace index the namespace URI has in
   * this node's address space.
   */
  QualifiedName getQualifiedName(String namespaceUri, String name);
}
