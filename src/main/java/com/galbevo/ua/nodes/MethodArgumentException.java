package com.galbevo.ua.nodes;

/**
 * The arguments of a method node cannot be read.
 */
public class MethodArgumentException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message and no cause.
   */
  public MethodArgumentException(String message) {
    super(message);
  }
}
