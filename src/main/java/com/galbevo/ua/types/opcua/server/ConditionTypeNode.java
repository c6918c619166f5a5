package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.EventManagerListener;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServerUserIdentity;
import com.galbevo.ua.server.ServiceContext;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for ConditionType nodes.
 * <p>
 * The Enable, Disable and AddComment methods are first offered to the
 * {@link EventManagerListener} of the node manager; when the listener does not handle them, the
 * condition changes its own state and reports the change with a new event.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2782")
public class ConditionTypeNode extends ConditionTypeNodeBase {

  private static final Logger logger = LoggerFactory.getLogger(ConditionTypeNode.class);

  protected ConditionTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * @return true if EnabledState is set
   */
  public boolean isEnabled() {
    final TwoStateVariableTypeNode enabledState = getEnabledStateNode();
    // isId() may give null, which counts as disabled here, as does a missing EnabledState node.
    return enabledState != null && Boolean.TRUE.equals(enabledState.isId());
  }

  @Override
  protected void onAddComment(ServiceContext context, byte[] eventId, LocalizedText comment)
      throws StatusException {
    final EventManagerListener listener = getEventManagerListener();
    // A listener that returns true has handled the call, so no checks, no state change and no
    // event happen here.
    if (listener != null && listener.onAddComment(context, this, eventId, comment)) {
      return;
    }
    // Enabled is checked before the event id, so a disabled condition reports
    // Bad_ConditionDisabled even for an unknown event id.
    checkEnabled();
    checkEventId(eventId);
    // The comment is written before the event is triggered, so the new event carries it.
    writeComment(comment, context);
    triggerEvent(null);
  }

  @Override
  protected void onConditionRefresh(ServiceContext context, UnsignedInteger subscriptionId)
      throws StatusException {
    try {
      getNodeManager().getEventManager().refreshSubscription(context, subscriptionId);
    } catch (final ServiceException e) {
      // The service result of the event manager is passed on unchanged as the status of the method
      // call.
      throw new StatusException(e.getServiceResult());
    }
  }

  @Override
  protected void onDisable(ServiceContext context) throws StatusException {
    final EventManagerListener listener = getEventManagerListener();
    if (listener != null && listener.onDisable(context, this)) {
      return;
    }
    // A missing EnabledState node counts as disabled and throws here, so the setId below only runs
    // on an existing node.
    if (!isEnabled()) {
      throw new StatusException(StatusCodes.Bad_ConditionAlreadyDisabled);
    }
    // Enabled state, Retain and ClientUserId all change before the event is triggered, so the
    // event reports all three.
    getEnabledStateNode().setId(false, null);
    // A disabled condition is no longer of interest to clients.
    setRetain(false);
    setClientUserId(getUserName(context));
    triggerEvent(null);
  }

  @Override
  protected void onEnable(ServiceContext context) throws StatusException {
    final EventManagerListener listener = getEventManagerListener();
    if (listener != null && listener.onEnable(context, this)) {
      return;
    }
    // Enabling an enabled condition is rejected, not ignored, and sends no event.
    if (isEnabled()) {
      throw new StatusException(StatusCodes.Bad_ConditionAlreadyEnabled);
    }
    getEnabledStateNode().setId(true, null);
    setClientUserId(getUserName(context));
    triggerEvent(null);
  }

  /**
   * Throws Bad_ConditionDisabled while the condition is disabled.
   */
  protected void checkEnabled() throws StatusException {
    if (!isEnabled()) {
      throw new StatusException(StatusCodes.Bad_ConditionDisabled);
    }
  }

  /**
   * Throws Bad_EventIdUnknown unless the event id is the one of the last event of this condition.
   */
  protected void checkEventId(byte[] eventId) throws StatusException {
    // Arrays.equals compares the bytes, not the array identity; a null id is always rejected.
    if (eventId == null || !Arrays.equals(eventId, getEventId())) {
      throw new StatusException(StatusCodes.Bad_EventIdUnknown);
    }
  }

  /**
   * Returns the listener of the event manager of this node's manager.
   */
  protected EventManagerListener getEventManagerListener() {
    return getNodeManager().getEventManager().getListener();
  }

  /**
   * The name of the user of the session that called, or null for internal calls and anonymous
   * users.
   */
  protected String getUserName(ServiceContext context) {
    // Internal calls come with a null context; a context without a session has no user either.
    if (context == null || context.getSession() == null) {
      return null;
    }
    final ServerUserIdentity identity = context.getSession().getUserIdentity();
    return identity == null ? null : identity.getName();
  }

  /**
   * Sets the Comment, its source timestamp and the ClientUserId of the caller.
   */
  protected void writeComment(LocalizedText comment, ServiceContext context) {
    // Only a given comment replaces the previous one.
    if (comment != null && comment.getText() != null) {
      setComment(comment);
      final ConditionVariableTypeNode commentNode = getCommentNode();
      // SourceTimestamp is only written when the property exists, because setSourceTimestamp
      // throws otherwise.
      if (commentNode != null && commentNode.getSourceTimestampNode() != null) {
        commentNode.setSourceTimestamp(DateTime.currentTime());
      }
      logger.debug("Comment of {} set to {}", getNodeId(), comment);
    }
    // ClientUserId is updated even when the comment was null or had no text.
    setClientUserId(getUserName(context));
  }
}
