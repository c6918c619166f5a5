/*
 * Adds to a data variable a source timestamp property, read as a DateTime and written through a
 * setter that may throw StatusException.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.DateTime;

/**
 * The OPC UA ConditionVariableType (i=9002).
 */
public interface ConditionVariableType extends BaseDataVariableType {

  UaProperty getSourceTimestampNode();

  DateTime getSourceTimestamp();

  void setSourceTimestamp(DateTime value) throws StatusException;
}
