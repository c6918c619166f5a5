/*
 * Exposes only two child nodes, the session security diagnostics variable and the subscription
 * diagnostics array variable.
 */
package com.galbevo.ua.types.opcua;

/**
 * The OPC UA SessionDiagnosticsObjectType (i=2029).
 */
public interface SessionDiagnosticsObjectType extends BaseObjectType {

  SessionSecurityDiagnosticsType getSessionSecurityDiagnosticsNode();

  SubscriptionDiagnosticsArrayType getSubscriptionDiagnosticsArrayNode();
}
