/*
 * Extends the event interface with a Changes property whose value is an array of
 * ModelChangeStructureDataType, read and set as a whole array.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.core.ModelChangeStructureDataType;

/**
 * The OPC UA GeneralModelChangeEventType (i=2133).
 */
public interface GeneralModelChangeEventType extends BaseEventType {

  UaProperty getChangesNode();

  ModelChangeStructureDataType[] getChanges();

  void setChanges(ModelChangeStructureDataType[] value) throws StatusException;
}
