package com.galbevo.ua.types.opcua.server;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.Identifiers;

/**
 * An Enumeration of the ExclusiveLimitStates. The ExclusiveLimitState is the current state of the corresponding {@link ExclusiveLimitStateMachineTypeNode}.
 */
public enum ExclusiveLimitState {
  /** HighState corresponds to the HighState state of the ExclusiveLimitStateMachine. */
  High(Identifiers.ExclusiveLimitStateMachineType_High),
  /** HighHighState corresponds to the HighHighState state of the ExclusiveLimitStateMachine. */
  HighHigh(Identifiers.ExclusiveLimitStateMachineType_HighHigh),
  /** LowState corresponds to the LowState state of the ExclusiveLimitStateMachine. */
  Low(Identifiers.ExclusiveLimitStateMachineType_Low),
  /** LowLowState corresponds to the LowLowState state of the ExclusiveLimitStateMachine. */
  LowLow(Identifiers.ExclusiveLimitStateMachineType_LowLow),
  /** NullState corresponds to the state of a not active ExclusiveLimitStateMachineType. */
  None(null);

  /**
   * The NodeId of the state this enumeration represents.
   */
  private NodeId nodeId;

  /**
   * Constructor for ExclusiveLimitState.
   *
   * @param nodeId
   *          a {@link NodeId} object.
   */
  private ExclusiveLimitState(NodeId nodeId) {
    // None is built with a null NodeId, so getNodeId may return null and callers must allow for
    // that.
    this.nodeId = nodeId;
  }

  /**
   * <p>
   * Getter for the field <code>nodeId</code>.
   * </p>
   *
   * @return a {@link NodeId} object.
   */
  public final NodeId getNodeId() {
    // For None this is null, which setCurrentLimitState writes as the CurrentState Id.
    return nodeId;
  }
}
