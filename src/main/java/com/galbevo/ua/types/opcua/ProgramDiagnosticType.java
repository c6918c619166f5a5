package com.galbevo.ua.types.opcua;

/**
 * The OPC UA ProgramDiagnosticType (i=2380).
 */
public interface ProgramDiagnosticType extends BaseDataVariableType {
}
