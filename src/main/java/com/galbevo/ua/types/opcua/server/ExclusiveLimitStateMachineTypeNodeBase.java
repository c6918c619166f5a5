package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Generated part of the ExclusiveLimitStateMachineType nodes; the states and transitions are
 * declared by the type, so the instances add no children of their own.
 */
public abstract class ExclusiveLimitStateMachineTypeNodeBase extends FiniteStateMachineTypeNode {

  /**
   * Abstract: nodes are created as ExclusiveLimitStateMachineTypeNode, the class listed in
   * InformationModel.MODEL.
   */
  protected ExclusiveLimitStateMachineTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
