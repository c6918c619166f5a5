/*
 * Implements an event node that fills its event fields, records the fired event and delivers it to
 * interested nodes. afterCreate makes the Server object the default source and stores the event
 * type resolved from the type-definition annotation. The message, severity and source setters fill
 * fields before triggerEvent runs. triggerEvent stamps an id and times, builds an EventData, keeps
 * it in lastEvent, and passes it to fireEvent, the source node and the server node, skipping any
 * node already in a shared recipients list. Unless the static flag is cleared, a non-condition
 * node deletes itself afterwards, so each instance fires once.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.EventData;
import com.galbevo.ua.LocalizedTextMap;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.server.EventManager;
import com.galbevo.ua.server.ModelChangeType;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.nodes.FireEventMethod;
import com.galbevo.ua.server.nodes.ServerNode;
import com.galbevo.ua.types.opcua.ConditionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2041")
public class BaseEventTypeNode extends BaseEventTypeNodeBase {

  /**
   * Static, so one setting covers every event node in the JVM; when true, triggerEvent removes
   * non-condition nodes after delivery.
   */
  private static boolean deleteOneShotEvents = true;
  private static final Logger logger = LoggerFactory
      .getLogger(BaseEventTypeNode.class);

  public static boolean isDeleteOneShotEvents() {
    return deleteOneShotEvents;
  }

  public static void setDeleteOneShotEvents(boolean deleteOneShotEvents) {
    BaseEventTypeNode.deleteOneShotEvents = deleteOneShotEvents;
  }

  /**
   * Explicit type; while null, getEventType falls back to the type definition node, then to the
   * annotation id.
   */
  private NodeId eventType;

  /**
   * Stays null until the first setMessage call, and while null getMessage answers with the source
   * name.
   */
  private LocalizedTextMap message;

  /**
   * Written by triggerEvent before delivery and deletion, so getLastEvent still returns the event
   * after the node is removed.
   */
  protected final AtomicReference<EventData> lastEvent = new AtomicReference<EventData>(
      null);

  public BaseEventTypeNode(NodeManagerUaNode manager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(manager, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    // Any failure here, such as an unresolvable annotation id, aborts creation as a
    // RuntimeException wrapping the cause.
    try {
      setSource(getNodeManager().getNode(Identifiers.Server));
      setEventType(getAddressSpace().getNamespaceTable().toNodeId(getTypeDefinitionId()));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    super.afterCreate();
  }

  @Override
  public NodeId getEventType() {
    if (eventType != null) {
      return eventType;
    }
    if (getTypeDefinition() != null) {
      return getTypeDefinition().getNodeId();
    }
    try {
      return getNodeManager().getNamespaceTable().toNodeId(
          getTypeDefinitionId());
    } catch (ServiceResultException e) {
      // An annotation id whose namespace cannot be resolved yields NodeId.NULL instead of an
      // exception.
      return NodeId.NULL;
    }
  }

  @Override
  public LocalizedText getMessage() {
    return getMessage(null);
  }

  public LocalizedText getMessage(Locale locale) {
    // With no message set, the text is the source name in the manager's default locale, so an
    // event sourced at the Server object reports that node's display text.
    if (message == null) {
      return new LocalizedText(getSourceName(), getNodeManager()
          .getDefaultLocale());
    }
    return message.getLocalizedText(locale);
  }

  public EventData getLastEvent() {
    if (lastEvent == null)
      return null;
    return lastEvent.get();
  }

  public UaNode getSource() {
    return getAddressSpace().findNode(getSourceNode());
  }

  @Override
  public String getSourceName() {
    String sourceName = super.getSourceName();
    // A stored source name wins; only when it is null is the name looked up from the source node's
    // display name.
    if (sourceName == null && getSourceNode() != null) {
      final UaNode s = getSource();
      if (s != null) {
        sourceName = s.getDisplayName().getText();
      }
    }
    return sourceName;
  }

  @Override
  public NodeId getSourceNode() {
    return super.getSourceNode();
  }

  public boolean isMonitoredForEvents() {
    return isMonitoredForEvents(this);
  }

  @Override
  public void setEventType(NodeId eventType) {
    this.eventType = eventType;
  }

  @Override
  public void setMessage(LocalizedText message) {
    if (message == null) {
      setMessage(null, null);
    } else {
      setMessage(message.getText(), message.getLocale());
    }
  }

  public void setMessage(String message) {
    setMessage(message, getNodeManager().getDefaultLocale());
  }

  public void setMessage(String message, Locale locale) {
    // A null locale takes the display name's locale; after the map exists, later texts go through
    // setText on it.
    if (locale == null) {
      locale = getDisplayName().getLocale();
    }
    if (this.message == null) {
      this.message = new LocalizedTextMap(message, locale);
    } else {
      this.message.setText(message, locale);
    }
  }

  public void setSeverity(int severity) {
    setSeverity(UnsignedShort.valueOf(severity));
  }

  @Override
  public void setSeverity(UnsignedShort severity) {
    super.setSeverity(severity);
  }

  /**
   * sourceNode must not be null; both the source id and the source name are taken from it.
   */
  public void setSource(UaNode sourceNode) {
    setSourceNode(sourceNode.getNodeId());
    setSourceName(sourceNode.getDisplayName().getText());
  }

  @Override
  public void setSourceName(String sourceName) {
    super.setSourceName(sourceName);
  }

  public byte[] triggerEvent(byte[] eventId) {
    return triggerEvent(DateTime.currentTime(), null, eventId);
  }

  public byte[] triggerEvent(DateTime time, DateTime receiveTime, byte[] eventId) {
    // The caller's id goes through EventManager.createFullEventId, and the stored result is what
    // this method returns.
    setEventId(EventManager.createFullEventId(eventId));
    // Missing times are defaulted: triggerEvent(t, null, id) sets both Time and ReceiveTime to t,
    // and a null t uses the current time for both.
    setTime(time == null ? DateTime.currentTime() : time);
    setReceiveTime(receiveTime == null ? getTime() : receiveTime);
    final EventData event = new EventData(this, getEventId());
    if (logger.isDebugEnabled()) {
      logger.debug("triggerEvent: event=" + event);
    }

    lastEvent.set(event);

    // Shared by fireEvent and notifyNode so later steps can skip nodes already reached.
    List<ServerNode> recipients = new ArrayList<ServerNode>();

    // A node with a null id skips fireEvent and reaches only the source and server nodes.
    if (!getNodeId().isNullNodeId()) {
      fireEvent(event, recipients);
    }

    final UaNode source = getSource();
    if (source != null && !recipients.contains(source)) {
      notifyNode(event, source, recipients);
    }

    final ServerTypeNode s = getAddressSpace().getNodeManagerRoot().getServerData();
    if (!recipients.contains(s)) {
      notifyNode(event, s, recipients);
    }

    // Read before deletion so the id can still be returned.
    final byte[] result = getEventId();

    // Condition nodes are kept because their state outlives one firing.
    if (deleteOneShotEvents && !ConditionType.class.isAssignableFrom(getClass())) {
      try {
        getNodeManager().deleteNode(this, true, true);
      } catch (StatusException e) {
        logger.warn(
            "Could not delete one-shot event " + getClass(), e);
      }
    }

    return result;
  }

  private static void notifyNode(EventData event,
      UaNode recipient, List<ServerNode> recipients) {
    // Recipients that are not ServerNode instances are silently skipped.
    if (recipient instanceof ServerNode) {
      final ServerNode node = (ServerNode) recipient;
      FireEventMethod.invoke(node, event, recipients);
    }
  }

  @Override
  protected void afterAddReference(UaReference reference) {
    // Only condition nodes run the inherited reference hook, but every node reports a
    // ReferenceAdded model change.
    if (this instanceof ConditionType) {
      super.afterAddReference(reference);
    }

    getNodeManager().getNodeManagerTable().getNodeManagerRoot().addModelChange(this,
        ModelChangeType.ReferenceAdded);
  }
}
