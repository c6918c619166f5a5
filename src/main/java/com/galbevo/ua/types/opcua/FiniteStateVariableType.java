/*
 * Adds to a data variable an Id property whose value is a NodeId, with a node getter, a value
 * getter and a setter.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * The OPC UA FiniteStateVariableType (i=2760).
 */
public interface FiniteStateVariableType extends BaseDataVariableType {

  UaProperty getIdNode();

  NodeId getId();

  void setId(NodeId value) throws StatusException;
}
