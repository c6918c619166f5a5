/*
 * Extends the event interface with a Changes property holding an array of
 * SemanticChangeStructureDataType, with a node getter, a value getter and an array setter.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.core.SemanticChangeStructureDataType;

/**
 * The OPC UA SemanticChangeEventType (i=2738).
 */
public interface SemanticChangeEventType extends BaseEventType {

  UaProperty getChangesNode();

  SemanticChangeStructureDataType[] getChanges();

  void setChanges(SemanticChangeStructureDataType[] value) throws StatusException;
}
