/*
 * Holds the audit channel event fields of a node in the server's own address space, each as a
 * property child named in the standard OPC UA namespace. Getters look up the property and unwrap
 * its value, throwing RuntimeException when the property is missing instead of returning null as
 * the client class does. Setters drop the checked StatusException of the interface: they write
 * through the property's setValue and rethrow any failure as RuntimeException. Nodes come from the
 * node manager, as the test does with createInstance before linking the node into the address
 * space.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.AuditChannelEventType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * An AuditChannelEventType node: the audit events of secure channel services,
 * with the secure channel id and the fields of AuditEventType.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2059")
public class AuditChannelEventTypeNode extends BaseEventTypeNode implements AuditChannelEventType {

  /**
   * The constructor is protected, so code outside this package and its subclasses cannot call it
   * directly; the test gets instances from NodeManagerUaNode.createInstance.
   */
  protected AuditChannelEventTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getActionTimeStampNode() {
    // Returns null when the property child is absent; the getter and setter below turn that into a
    // RuntimeException.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ActionTimeStamp"));
  }

  @Override
  @Mandatory
  public DateTime getActionTimeStamp() {
    final UaVariable node = getActionTimeStampNode();
    // A missing mandatory property is treated as an error rather than reported as a null value.
    if (node == null)
      throw new RuntimeException("Mandatory node ActionTimeStamp does not exist");
    // Unwraps DataValue, then Variant, then the raw object; a value of another type fails the cast
    // with ClassCastException.
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setActionTimeStamp(DateTime value) {
    final UaVariable node = getActionTimeStampNode();
    if (node == null)
      throw new RuntimeException("Setting ActionTimeStamp failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    // An override may narrow the throws clause, so this setter declares no checked exception
    // although the interface does; the try turns StatusException into RuntimeException with the
    // original as its cause.
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ActionTimeStamp failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getStatusNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Status"));
  }

  @Override
  @Mandatory
  public Boolean getStatus() {
    final UaVariable node = getStatusNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Status does not exist");
    // Casts to Boolean; an absent property is reported by the check above, never as null or false.
    return (Boolean) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setStatus(Boolean value) {
    final UaVariable node = getStatusNode();
    if (node == null)
      throw new RuntimeException("Setting Status failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Status failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getServerIdNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ServerId"));
  }

  @Override
  @Mandatory
  public String getServerId() {
    final UaVariable node = getServerIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node ServerId does not exist");
    // Casts to String; ServerId, ClientAuditEntryId, ClientUserId and SecureChannelId all follow
    // this same shape.
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setServerId(String value) {
    final UaVariable node = getServerIdNode();
    if (node == null)
      throw new RuntimeException("Setting ServerId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // The wrapped cause keeps the StatusException, so its status stays available to whoever
      // catches the RuntimeException.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ServerId failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getClientAuditEntryIdNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientAuditEntryId"));
  }

  @Override
  @Mandatory
  public String getClientAuditEntryId() {
    final UaVariable node = getClientAuditEntryIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node ClientAuditEntryId does not exist");
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setClientAuditEntryId(String value) {
    final UaVariable node = getClientAuditEntryIdNode();
    if (node == null)
      throw new RuntimeException("Setting ClientAuditEntryId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ClientAuditEntryId failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getClientUserIdNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientUserId"));
  }

  @Override
  @Mandatory
  public String getClientUserId() {
    final UaVariable node = getClientUserIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node ClientUserId does not exist");
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setClientUserId(String value) {
    final UaVariable node = getClientUserIdNode();
    if (node == null)
      throw new RuntimeException("Setting ClientUserId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ClientUserId failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getSecureChannelIdNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SecureChannelId"));
  }

  @Override
  @Mandatory
  public String getSecureChannelId() {
    final UaVariable node = getSecureChannelIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node SecureChannelId does not exist");
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSecureChannelId(String value) {
    final UaVariable node = getSecureChannelIdNode();
    if (node == null)
      throw new RuntimeException("Setting SecureChannelId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // The test calls this on a freshly created node before linking it into the address space,
      // and the client then reads the same value back.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SecureChannelId failed unexpectedly", e);
    }
  }
}
