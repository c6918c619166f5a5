/*
 * Exposes one property, the redundancy support, whose value is the stack's RedundancySupport
 * enumeration, with a node getter, a value getter and a setter.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.core.RedundancySupport;

/**
 * The OPC UA ServerRedundancyType (i=2034).
 */
public interface ServerRedundancyType extends BaseObjectType {

  UaProperty getRedundancySupportNode();

  RedundancySupport getRedundancySupport();

  void setRedundancySupport(RedundancySupport value) throws StatusException;
}
