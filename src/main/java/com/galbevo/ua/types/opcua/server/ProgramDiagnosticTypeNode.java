/*
 * Declares a variable node class that adds no members of its own. All value handling comes from
 * BaseDataVariableTypeNode, and its TypeDefinitionId annotation ties it to its type.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.ProgramDiagnosticType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A ProgramDiagnosticType node: the diagnostics structure of a program state machine.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2380")
public class ProgramDiagnosticTypeNode extends BaseDataVariableTypeNode implements ProgramDiagnosticType {

  /**
   * The constructor is protected, so only subclasses and code in this package can create one. All
   * four arguments go straight to the superclass.
   */
  protected ProgramDiagnosticTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
