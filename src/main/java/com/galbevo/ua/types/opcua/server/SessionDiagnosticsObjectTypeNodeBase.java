/*
 * Gives a session diagnostics object typed access to its three components: the session diagnostics
 * variable, the session security diagnostics and the subscription diagnostics array. Each getter
 * looks its component up by browse name in the standard OPC UA namespace on every call and casts
 * it to the expected node class. A missing component yields null, and a component of another class
 * found under that name throws a ClassCastException; none of the getters reads or writes a value.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.SessionDiagnosticsObjectType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Generated part of the SessionDiagnosticsObjectType nodes. The subclass runs the after-create step
 * of the three components itself, after making them read-only.
 */
public abstract class SessionDiagnosticsObjectTypeNodeBase extends BaseObjectTypeNode implements SessionDiagnosticsObjectType {

  protected SessionDiagnosticsObjectTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Mandatory
  public SessionDiagnosticsVariableTypeNode getSessionDiagnosticsNode() {
    return (SessionDiagnosticsVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionDiagnostics"));
  }

  @Override
  @Mandatory
  public SessionSecurityDiagnosticsTypeNode getSessionSecurityDiagnosticsNode() {
    return (SessionSecurityDiagnosticsTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionSecurityDiagnostics"));
  }

  @Override
  @Mandatory
  public SubscriptionDiagnosticsArrayTypeNode getSubscriptionDiagnosticsArrayNode() {
    return (SubscriptionDiagnosticsArrayTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SubscriptionDiagnosticsArray"));
  }
}
