package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;

/**
 * <p>
 * ExclusiveLimitStateMachineTypeNode class.
 * </p>
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=9318")
public class ExclusiveLimitStateMachineTypeNode extends ExclusiveLimitStateMachineTypeNodeBase {

  /**
   * The ExclusiveLimitState of the corresponding ExclusiveLimitStateMachineType-Instance. Initially null.
   */
  private ExclusiveLimitState currentLimitState;

  /**
   * Instantiates a new exclusive limit state machine type node.
   * 
   * @param nodeManager
   *          the node manager
   * @param nodeId
   *          the node id
   * @param browseName
   *          the browse name
   * @param displayName
   *          the display name
   */
  protected ExclusiveLimitStateMachineTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Set the current state of the ExclusiveLimitStateMachineType-Instance. This method takes care, that the LastTransition is set correctly.
   * 
   * @param currentLimitState
   *          the currentLimitState to set
   */
  public void setCurrentLimitState(final ExclusiveLimitState currentLimitState) {
    // Get the old state
    final ExclusiveLimitState oldState = this.currentLimitState;

    // Set new state and only go on if it's different to the old one
    if (currentLimitState == null ? oldState != null : !currentLimitState.equals(oldState)) {
      // Null is a valid new state and clears the current state; the test above lets a change
      // between null and a state through but skips a repeated value.
      final ExclusiveLimitState newState = currentLimitState;
      NodeId transition = null;
      final ExclusiveLimitStateMachineTypeNode limitState = this;

      // Set new transition state. Which transition exactly, depends on the old state and the new state
      if (ExclusiveLimitState.Low.equals(oldState) && ExclusiveLimitState.LowLow.equals(newState)) {
        // Only the four shown moves have a named transition; any other change, such as Low to High
        // or to and from null, leaves transition null.
        transition = Identifiers.ExclusiveLimitStateMachineType_LowToLowLow;
      } else if (ExclusiveLimitState.LowLow.equals(oldState) && ExclusiveLimitState.Low.equals(newState)) {
        transition = Identifiers.ExclusiveLimitStateMachineType_LowLowToLow;
      } else if (ExclusiveLimitState.High.equals(oldState) && ExclusiveLimitState.HighHigh.equals(newState)) {
        transition = Identifiers.ExclusiveLimitStateMachineType_HighToHighHigh;
      } else if (ExclusiveLimitState.HighHigh.equals(oldState) && ExclusiveLimitState.High.equals(newState)) {
        transition = Identifiers.ExclusiveLimitStateMachineType_HighHighToHigh;
      }

      // Set LastTransition Id
      limitState.getLastTransitionNode().setId(transition);
      // The field is updated before CurrentState is written, so an exception from the CurrentState
      // node leaves the field already changed.
      this.currentLimitState = currentLimitState;

      // Set the NodeId of the new ExclusiveLimitState as the Id of the current state
      final NodeId currentStateNodeId = currentLimitState == null ? null : currentLimitState.getNodeId();
      // For None or null the CurrentState Id becomes null, showing an inactive state machine.
      this.getCurrentStateNode().setId(currentStateNodeId);
    }
  }

}
