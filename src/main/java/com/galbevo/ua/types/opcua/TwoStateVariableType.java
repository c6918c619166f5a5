/*
 * Adds to a data variable a Boolean id, a transition time, and LocalizedText labels for the true
 * and false states, each with a node getter, a value getter and a setter.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * The OPC UA TwoStateVariableType (i=8995).
 */
public interface TwoStateVariableType extends BaseDataVariableType {

  UaProperty getIdNode();

  /**
   * The Boolean getter is named isId, following the is-prefix these interfaces use for Boolean
   * values.
   */
  Boolean isId();

  void setId(Boolean value) throws StatusException;

  UaProperty getTransitionTimeNode();

  DateTime getTransitionTime();

  void setTransitionTime(DateTime value) throws StatusException;

  UaProperty getTrueStateNode();

  LocalizedText getTrueState();

  void setTrueState(LocalizedText value) throws StatusException;

  UaProperty getFalseStateNode();

  LocalizedText getFalseState();

  void setFalseState(LocalizedText value) throws StatusException;
}
