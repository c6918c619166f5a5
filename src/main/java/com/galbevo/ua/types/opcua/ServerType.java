/*
 * Describes the server object: string arrays for servers and namespaces, a service level byte, an
 * auditing flag and the server status, each with a node getter, a value getter and a setter.
 * Capabilities, diagnostics, vendor info, redundancy and namespaces are reached only as typed
 * nodes.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ServerStatusDataType;

/**
 * The OPC UA ServerType (i=2004).
 */
public interface ServerType extends BaseObjectType {

  UaProperty getServerArrayNode();

  String[] getServerArray();

  void setServerArray(String[] value) throws StatusException;

  UaProperty getNamespaceArrayNode();

  String[] getNamespaceArray();

  void setNamespaceArray(String[] value) throws StatusException;

  UaProperty getServiceLevelNode();

  UnsignedByte getServiceLevel();

  void setServiceLevel(UnsignedByte value) throws StatusException;

  UaProperty getAuditingNode();

  Boolean isAuditing();

  void setAuditing(Boolean value) throws StatusException;

  /**
   * The status node is a ServerStatusType with separate child variables, while getServerStatus
   * returns one ServerStatusDataType value.
   */
  ServerStatusType getServerStatusNode();

  ServerStatusDataType getServerStatus();

  void setServerStatus(ServerStatusDataType value) throws StatusException;

  ServerCapabilitiesType getServerCapabilitiesNode();

  ServerDiagnosticsType getServerDiagnosticsNode();

  VendorServerInfoType getVendorServerInfoNode();

  ServerRedundancyType getServerRedundancyNode();

  NamespacesType getNamespacesNode();

  /**
   * Returns a two-dimensional UnsignedInteger array for the given subscription id, with failures
   * declared as the three exceptions.
   */
  UnsignedInteger[][] getMonitoredItems(UnsignedInteger subscriptionId) throws MethodCallStatusException, ServiceException, StatusException;
}
