package com.galbevo.ua.nodes;

import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * An ObjectType node of the address space.
 */
public interface UaObjectType extends UaType {

  /**
   * Browse name of the Icon property of objects.
   */
  QualifiedName ICON_PROPERTY = new QualifiedName(0, "Icon");
}
