/*
 * Binds the session security diagnostics type definition to a concrete node class that adds no
 * members and hands all construction to SessionSecurityDiagnosticsTypeNodeBase.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A SessionSecurityDiagnosticsType node: the security diagnostics of one session.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2244")
public class SessionSecurityDiagnosticsTypeNode extends SessionSecurityDiagnosticsTypeNodeBase {

  /**
   * Protected, so only subclasses or code in this package can create instances; the arguments pass
   * unchanged to the base constructor.
   */
  protected SessionSecurityDiagnosticsTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
