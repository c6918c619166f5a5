/*
 * Exposes a diagnostics enabled flag as a Boolean property and, only as a node, the subscription
 * diagnostics array variable.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

/**
 * The OPC UA ServerDiagnosticsType (i=2020).
 */
public interface ServerDiagnosticsType extends BaseObjectType {

  UaProperty getEnabledFlagNode();

  Boolean isEnabledFlag();

  void setEnabledFlag(Boolean value) throws StatusException;

  SubscriptionDiagnosticsArrayType getSubscriptionDiagnosticsArrayNode();
}
