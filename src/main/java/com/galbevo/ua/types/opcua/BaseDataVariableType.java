package com.galbevo.ua.types.opcua;

/**
 * The OPC UA BaseDataVariableType (i=63).
 */
public interface BaseDataVariableType extends BaseVariableType {
}
