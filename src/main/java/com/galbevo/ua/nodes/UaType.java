package com.galbevo.ua.nodes;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A type node of the address space: an ObjectType, VariableType, ReferenceType
 * or DataType. The type hierarchy is given by HasSubtype references.
 */
public interface UaType extends UaNode {

  /**
   * Adds a HasSubtype reference from this type to the given type.
   */
  void addSubType(UaType subType);

  /**
   * The IsAbstract attribute of the type.
   */
  Boolean getIsAbstract();

  /**
   * The Java class that represents instances or values of this type, if known.
   */
  Class<?> getJavaClass();

  /**
   * The supertype of this type, or null if it has none.
   */
  UaType getSuperType();

  /**
   * @return true if the type has a supertype
   */
  boolean hasSuperType();

  /**
   * @return true if this type is the given type or one of its subtypes
   */
  boolean inheritsFrom(NodeId superTypeId);

  /**
   * @return true if this type is the given type or one of its subtypes
   */
  boolean inheritsFrom(UaType superType);

  /**
   * An abstract type cannot be instantiated directly.
   */
  void setIsAbstract(Boolean isAbstract);

  /**
   * Sets the class that getJavaClass returns for instances or values of this type.
   */
  void setJavaClass(Class<?> javaClass);

  /**
   * Sets the supertype of this type.
   */
  void setSuperType(UaType superType);
}
