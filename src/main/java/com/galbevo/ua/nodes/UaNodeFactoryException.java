package com.galbevo.ua.nodes;

/**
 * A node cannot be created, or a class cannot be registered, by a
 * {@link UaNodeFactory}. Unchecked: the factory lookups behind
 * {@link UaNodeFactory#getClassType} may also fail with it.
 */
public class UaNodeFactoryException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Both message and cause are taken; DefaultInstantiationStrategy wraps this exception into
   * NodeBuilderException.
   */
  public UaNodeFactoryException(String message, Throwable cause) {
    super(message, cause);
  }
}
