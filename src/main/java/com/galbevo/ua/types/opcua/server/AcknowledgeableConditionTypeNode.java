package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.EventManagerListener;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.StatusCodes;

/**
 * Implementation class for AcknowledgeableConditionType nodes.
 * <p>
 * Acknowledge and Confirm are first offered to the {@link EventManagerListener}; when the
 * listener does not handle them, the condition sets AckedState or ConfirmedState, takes the
 * comment and reports the change with a new event.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2881")
public class AcknowledgeableConditionTypeNode extends AcknowledgeableConditionTypeNodeBase {

  protected AcknowledgeableConditionTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * @return true if AckedState is set
   */
  public boolean isAcked() {
    // A missing AckedState node counts as not acked. So does a null or false Id, because
    // Boolean.TRUE.equals accepts null.
    final TwoStateVariableTypeNode ackedState = getAckedStateNode();
    return ackedState != null && Boolean.TRUE.equals(ackedState.isId());
  }

  /**
   * @return true if the optional ConfirmedState exists and is set
   */
  public boolean isConfirmed() {
    final TwoStateVariableTypeNode confirmedState = getConfirmedStateNode();
    return confirmedState != null && Boolean.TRUE.equals(confirmedState.isId());
  }

  @Override
  protected void onAcknowledge(ServiceContext serviceContext, byte[] eventId,
      LocalizedText comment) throws StatusException {
    // The listener is asked first. If it returns true, none of the checks or state changes below
    // run.
    final EventManagerListener listener = getEventManagerListener();
    if (listener != null && listener.onAcknowledge(serviceContext, this, eventId, comment)) {
      return;
    }
    // The checks run in this order: enabled, event id, then already acked. A second Acknowledge on
    // an acked branch fails with Bad_ConditionBranchAlreadyAcked.
    checkEnabled();
    checkEventId(eventId);
    if (isAcked()) {
      throw new StatusException(StatusCodes.Bad_ConditionBranchAlreadyAcked);
    }
    // The state and the comment are both set before triggerEvent. That way the reporting event
    // follows both changes.
    getAckedStateNode().setId(true, null);
    writeComment(comment, serviceContext);
    triggerEvent(null);
  }

  @Override
  protected void onConfirm(ServiceContext serviceContext, byte[] eventId, LocalizedText comment)
      throws StatusException {
    final EventManagerListener listener = getEventManagerListener();
    if (listener != null && listener.onConfirm(serviceContext, this, eventId, comment)) {
      return;
    }
    // Confirm is optional: a condition built without ConfirmedState cannot be confirmed.
    final TwoStateVariableTypeNode confirmedState = getConfirmedStateNode();
    if (confirmedState == null) {
      throw new StatusException(StatusCodes.Bad_MethodInvalid);
    }
    checkEnabled();
    checkEventId(eventId);
    // ConfirmedState is known to exist at this point, so isConfirmed reads only its Id.
    if (isConfirmed()) {
      throw new StatusException(StatusCodes.Bad_ConditionBranchAlreadyConfirmed);
    }
    confirmedState.setId(true, null);
    writeComment(comment, serviceContext);
    triggerEvent(null);
  }
}
