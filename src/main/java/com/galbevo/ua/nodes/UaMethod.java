package com.galbevo.ua.nodes;

import org.opcfoundation.ua.core.Argument;

/**
 * A Method node of the address space.
 */
public interface UaMethod extends UaNode {

  /**
   * The Executable attribute of the method.
   */
  Boolean getExecutable();

  /**
   * The input arguments of the method, read from its InputArguments property.
   *
   * @throws MethodArgumentException
   *           if the property value is not an array of Arguments
   */
  Argument[] getInputArguments() throws MethodArgumentException;

  /**
   * The output arguments of the method, read from its OutputArguments property.
   *
   * @throws MethodArgumentException
   *           if the property value is not an array of Arguments
   */
  Argument[] getOutputArguments() throws MethodArgumentException;

  /**
   * The UserExecutable attribute of the method.
   */
  Boolean getUserExecutable();

  /**
   * Executable holds for every user; UserExecutable narrows it for the user of the current
   * session.
   */
  void setExecutable(Boolean executable);

  /**
   * Can only narrow Executable for the session user; it cannot make a method executable that is
   * not.
   */
  void setUserExecutable(Boolean userExecutable);
}
