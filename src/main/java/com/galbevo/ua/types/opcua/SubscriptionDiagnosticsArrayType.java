package com.galbevo.ua.types.opcua;

/**
 * The OPC UA SubscriptionDiagnosticsArrayType (i=2171).
 */
public interface SubscriptionDiagnosticsArrayType extends BaseDataVariableType {
}
