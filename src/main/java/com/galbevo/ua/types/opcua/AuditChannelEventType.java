/*
 * Declares the typed access to a secure channel audit event. Each field comes as a getter for its
 * property node, a getter for its value and a setter that may throw StatusException. The client
 * proxy AuditChannelEventTypeImpl and the server node AuditChannelEventTypeNode both implement it,
 * so callers can work with either side.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.DateTime;

/**
 * The OPC UA AuditChannelEventType (i=2059), with the fields of AuditEventType (i=2052).
 */
public interface AuditChannelEventType extends BaseEventType {

  UaProperty getActionTimeStampNode();

  DateTime getActionTimeStamp();

  void setActionTimeStamp(DateTime value) throws StatusException;

  UaProperty getStatusNode();

  Boolean getStatus();

  void setStatus(Boolean value) throws StatusException;

  UaProperty getServerIdNode();

  String getServerId();

  void setServerId(String value) throws StatusException;

  UaProperty getClientAuditEntryIdNode();

  String getClientAuditEntryId();

  void setClientAuditEntryId(String value) throws StatusException;

  UaProperty getClientUserIdNode();

  String getClientUserId();

  void setClientUserId(String value) throws StatusException;

  UaProperty getSecureChannelIdNode();

  String getSecureChannelId();

  void setSecureChannelId(String value) throws StatusException;
}
