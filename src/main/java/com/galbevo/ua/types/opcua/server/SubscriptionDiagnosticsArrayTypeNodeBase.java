/*
 * Declares an abstract variable node for SubscriptionDiagnosticsArrayType that adds nothing to
 * BaseDataVariableTypeNode except the type interface. Its constructor only forwards the node
 * manager, id and names to the superclass.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.SubscriptionDiagnosticsArrayType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Generated part of the SubscriptionDiagnosticsArrayType nodes; the subscription entries are added
 * at run time.
 */
public abstract class SubscriptionDiagnosticsArrayTypeNodeBase extends BaseDataVariableTypeNode implements SubscriptionDiagnosticsArrayType {

  /**
   * Protected, so a node of this type is created through a concrete subclass, never from this
   * abstract base directly.
   */
  protected SubscriptionDiagnosticsArrayTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
