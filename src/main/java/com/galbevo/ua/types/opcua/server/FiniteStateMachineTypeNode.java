/*
 * Gives a state machine node access to its CurrentState and LastTransition child variables, and
 * finishes their creation together with its own.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A FiniteStateMachineType node: a state machine whose CurrentState and LastTransition variables
 * hold the ids of the current state and of the last transition.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2771")
public class FiniteStateMachineTypeNode extends BaseObjectTypeNode {

  protected FiniteStateMachineTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    // The machine's own creation step runs first, then CurrentState, then LastTransition.
    super.afterCreate();
    callAfterCreateIfExists(getCurrentStateNode());
    callAfterCreateIfExists(getLastTransitionNode());
  }

  @Mandatory
  public FiniteStateVariableTypeNode getCurrentStateNode() {
    // Casts to FiniteStateVariableTypeNode, whose setId also writes the display name of the state
    // as the variable's value.
    return (FiniteStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentState"));
  }

  /**
   * LastTransition may be missing, so callers must expect null here.
   */
  @Optional
  public FiniteTransitionVariableTypeNode getLastTransitionNode() {
    return (FiniteTransitionVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "LastTransition"));
  }
}
