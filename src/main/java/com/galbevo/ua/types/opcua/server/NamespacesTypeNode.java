/*
 * Maps the standard NamespacesType to a node class that adds nothing beyond its constructor and so
 * offers no typed accessors of its own.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.NamespacesType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A NamespacesType node: holds the namespace metadata objects of the server.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11645")
public class NamespacesTypeNode extends BaseObjectTypeNode implements NamespacesType {

  /**
   * The arguments pass unchanged to BaseObjectTypeNode.
   */
  protected NamespacesTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
