/*
 * Adds to a data variable two properties, an Id holding a NodeId and a transition time holding a
 * DateTime, each with a node getter, a value getter and a setter.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * The OPC UA FiniteTransitionVariableType (i=2767).
 */
public interface FiniteTransitionVariableType extends BaseDataVariableType {

  UaProperty getIdNode();

  NodeId getId();

  void setId(NodeId value) throws StatusException;

  UaProperty getTransitionTimeNode();

  DateTime getTransitionTime();

  void setTransitionTime(DateTime value) throws StatusException;
}
