/*
 * Maps the standard FolderType to a node class that only passes its constructor arguments on and
 * adds no accessors; OperationLimitsTypeNode builds on it.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.FolderType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A FolderType node: organizes other nodes and has no children of its own.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=61")
public class FolderTypeNode extends BaseObjectTypeNode implements FolderType {

  /**
   * Protected, so only subclasses and code in the same package can call it.
   */
  protected FolderTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
