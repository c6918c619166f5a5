/*
 * Enumerates kinds of model change, each with a distinct power-of-two value from getValue.
 */
package com.galbevo.ua.server;

public enum ModelChangeType
{
  DataTypeChanged(16),
  NodeAdded(1),
  NodeDeleted(2),
  ReferenceAdded(4),
  ReferenceDeleted(8);
  
  private int value;
  
  ModelChangeType(int value)
  {
    this.value = value;
  }
  
  public final int getValue()
  {
    return value;
  }
}
