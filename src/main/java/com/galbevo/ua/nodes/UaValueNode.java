/*
 * Adds value-attribute accessors to a node: the value with its data type, rank and dimensions,
 * where setting the value in DataValue or plain Object form can throw StatusException.
 */
package com.galbevo.ua.nodes;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Some convenience methods related to value attribute.
 * 
 */
public interface UaValueNode extends UaNode {

  UnsignedInteger[] getArrayDimensions();

  UaType getDataType();

  NodeId getDataTypeId();

  DataValue getValue();

  Integer getValueRank();

  void setArrayDimensions(UnsignedInteger[] arrayDimensions);

  void setDataType(UaType dataType);

  void setDataTypeId(NodeId dataTypeId);

  void setValue(DataValue value) throws StatusException;

  void setValueRank(int valueRank);

  void setValue(Object value) throws StatusException;
}
