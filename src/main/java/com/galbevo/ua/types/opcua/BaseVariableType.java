package com.galbevo.ua.types.opcua;

import com.galbevo.ua.nodes.UaVariable;

/**
 * The OPC UA BaseVariableType (i=62), root of the generated variable types.
 */
public interface BaseVariableType extends BaseInstanceType, UaVariable {
}
