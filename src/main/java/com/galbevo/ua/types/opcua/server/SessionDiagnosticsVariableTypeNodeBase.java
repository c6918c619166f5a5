/*
 * Maps each field of a session's diagnostics onto a component variable of the same browse name in
 * the standard OPC UA namespace, covering the session identity, client details, current counts and
 * one counter per service. Each field has a node getter that looks the component up on every call.
 * A value getter unwraps and casts the current value, returning null when the component is absent,
 * and a setter writes the value and throws a RuntimeException when the component is absent or the
 * write fails. Nothing is cached, so every call reflects the components that exist at that moment.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ServiceCounterDataType;

/**
 * Generated part of the SessionDiagnosticsVariableType nodes: one component variable per field of
 * SessionDiagnosticsDataType.
 */
public abstract class SessionDiagnosticsVariableTypeNodeBase extends BaseDataVariableTypeNode {

  /**
   * Only hands the node manager, identifiers and names to the parent; components are not looked up
   * here, so none need exist yet.
   */
  protected SessionDiagnosticsVariableTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Every node getter in this class follows this shape: build the qualified name from the
   * namespace URI and browse name, fetch the component, and cast it, with null passing through the
   * cast.
   */
  @Mandatory
  public BaseDataVariableTypeNode getSessionIdNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionId"));
  }

  /**
   * Returns the session's identifier as a NodeId, or null when the SessionId component is missing.
   */
  @Mandatory
  public NodeId getSessionId() {
    final UaVariable node = getSessionIdNode();
    // The missing-component check comes first, because chaining into getValue on a null node would
    // throw a NullPointerException instead of giving the documented null.
    if (node == null)
      return null;
    // The three getValue calls go from node to DataValue, from DataValue to Variant, and from
    // Variant to the stored object, which is then cast to the field's type.
    return (NodeId) node.getValue().getValue().getValue();
  }

  /**
   * Every setter in this class checks for the component before writing, so a missing component is
   * reported by name, such as "Setting SessionId failed", rather than as a NullPointerException.
   */
  @Mandatory
  public void setSessionId(NodeId value) {
    final UaVariable node = getSessionIdNode();
    if (node == null)
      throw new RuntimeException("Setting SessionId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // The value is handed to the node as given; any StatusException from the write is rethrown
      // below as a RuntimeException that keeps it as the cause.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SessionId failed unexpectedly", e);
    }
  }

  /**
   * The session name component is fetched by the browse name "SessionName" each time this is
   * called.
   */
  @Mandatory
  public BaseDataVariableTypeNode getSessionNameNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionName"));
  }

  /**
   * Reads the name as a String; a stored value of another type makes the cast throw
   * ClassCastException.
   */
  @Mandatory
  public String getSessionName() {
    final UaVariable node = getSessionNameNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Replaces the whole session name; the new text is passed straight to the component's setValue.
   */
  @Mandatory
  public void setSessionName(String value) {
    final UaVariable node = getSessionNameNode();
    if (node == null)
      throw new RuntimeException("Setting SessionName failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SessionName failed unexpectedly", e);
    }
  }

  /**
   * The client description component holds a structure rather than a simple value, yet is still
   * held as a BaseDataVariableTypeNode.
   */
  @Mandatory
  public BaseDataVariableTypeNode getClientDescriptionNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ClientDescription"));
  }

  /**
   * Returns the client's ApplicationDescription as stored, or null when the ClientDescription
   * component is missing or holds no value.
   */
  @Mandatory
  public ApplicationDescription getClientDescription() {
    final UaVariable node = getClientDescriptionNode();
    if (node == null)
      return null;
    return (ApplicationDescription) node.getValue().getValue().getValue();
  }

  /**
   * The description is written as one whole value; there are no accessors here for its separate
   * fields.
   */
  @Mandatory
  public void setClientDescription(ApplicationDescription value) {
    final UaVariable node = getClientDescriptionNode();
    if (node == null)
      throw new RuntimeException("Setting ClientDescription failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ClientDescription failed unexpectedly", e);
    }
  }

  /**
   * Returns the ServerUri component, or null when no component has that browse name.
   */
  @Mandatory
  public BaseDataVariableTypeNode getServerUriNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ServerUri"));
  }

  /**
   * Writes the server URI as a String through the ServerUri component; for reading, callers go
   * through the node returned by getServerUriNode.
   */
  @Mandatory
  public void setServerUri(String value) {
    final UaVariable node = getServerUriNode();
    if (node == null)
      throw new RuntimeException("Setting ServerUri failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ServerUri failed unexpectedly", e);
    }
  }

  /**
   * Returns the component named "EndpointUrl" that holds the endpoint the session is using.
   */
  @Mandatory
  public BaseDataVariableTypeNode getEndpointUrlNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "EndpointUrl"));
  }

  /**
   * Reads the endpoint URL as a String, or null when the component is missing.
   */
  @Mandatory
  public String getEndpointUrl() {
    final UaVariable node = getEndpointUrlNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  /**
   * Writes the endpoint URL text into the EndpointUrl component, throwing a RuntimeException if
   * that component is missing.
   */
  @Mandatory
  public void setEndpointUrl(String value) {
    final UaVariable node = getEndpointUrlNode();
    if (node == null)
      throw new RuntimeException("Setting EndpointUrl failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting EndpointUrl failed unexpectedly", e);
    }
  }

  /**
   * The LocaleIds component holds an array value rather than a scalar.
   */
  @Mandatory
  public BaseDataVariableTypeNode getLocaleIdsNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "LocaleIds"));
  }

  /**
   * The stored value is cast to String[]; an array stored with another element type, such as
   * Object[], makes the cast throw even when every element is a String.
   */
  @Mandatory
  public String[] getLocaleIds() {
    final UaVariable node = getLocaleIdsNode();
    if (node == null)
      return null;
    return (String[]) node.getValue().getValue().getValue();
  }

  /**
   * The array reference is passed as given to setValue; an empty array and a null reference are
   * both passed through without checks here.
   */
  @Mandatory
  public void setLocaleIds(String[] value) {
    final UaVariable node = getLocaleIdsNode();
    if (node == null)
      throw new RuntimeException("Setting LocaleIds failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting LocaleIds failed unexpectedly", e);
    }
  }

  /**
   * Returns the ActualSessionTimeout component; its value is written through
   * setActualSessionTimeout below.
   */
  @Mandatory
  public BaseDataVariableTypeNode getActualSessionTimeoutNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ActualSessionTimeout"));
  }

  /**
   * Takes the timeout as a boxed Double, so a null can reach setValue; a primitive argument would
   * be boxed automatically.
   */
  @Mandatory
  public void setActualSessionTimeout(Double value) {
    final UaVariable node = getActualSessionTimeoutNode();
    if (node == null)
      throw new RuntimeException("Setting ActualSessionTimeout failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ActualSessionTimeout failed unexpectedly", e);
    }
  }

  /**
   * Returns the component named "MaxResponseMessageSize".
   */
  @Mandatory
  public BaseDataVariableTypeNode getMaxResponseMessageSizeNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "MaxResponseMessageSize"));
  }

  /**
   * The size is read as UnsignedInteger, so a value stored as a Java Integer or Long makes the
   * cast throw ClassCastException.
   */
  @Mandatory
  public UnsignedInteger getMaxResponseMessageSize() {
    final UaVariable node = getMaxResponseMessageSizeNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Writes the maximum response size as an UnsignedInteger, the same type the getter expects to
   * read back.
   */
  @Mandatory
  public void setMaxResponseMessageSize(UnsignedInteger value) {
    final UaVariable node = getMaxResponseMessageSizeNode();
    if (node == null)
      throw new RuntimeException("Setting MaxResponseMessageSize failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxResponseMessageSize failed unexpectedly", e);
    }
  }

  /**
   * Returns the ClientConnectionTime component; its value is written through
   * setClientConnectionTime.
   */
  @Mandatory
  public BaseDataVariableTypeNode getClientConnectionTimeNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ClientConnectionTime"));
  }

  /**
   * Writes the connection time as a DateTime; for reading, callers go through the node returned by
   * getClientConnectionTimeNode.
   */
  @Mandatory
  public void setClientConnectionTime(DateTime value) {
    final UaVariable node = getClientConnectionTimeNode();
    if (node == null)
      throw new RuntimeException("Setting ClientConnectionTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ClientConnectionTime failed unexpectedly", e);
    }
  }

  /**
   * Returns the component that holds the time of the client's last contact.
   */
  @Mandatory
  public BaseDataVariableTypeNode getClientLastContactTimeNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ClientLastContactTime"));
  }

  /**
   * Reads the last-contact time as a DateTime, or null when the component is missing.
   */
  @Mandatory
  public DateTime getClientLastContactTime() {
    final UaVariable node = getClientLastContactTimeNode();
    if (node == null)
      return null;
    return (DateTime) node.getValue().getValue().getValue();
  }

  /**
   * Each call writes a new timestamp through setValue; updating it on every client request is left
   * to the caller.
   */
  @Mandatory
  public void setClientLastContactTime(DateTime value) {
    final UaVariable node = getClientLastContactTimeNode();
    if (node == null)
      throw new RuntimeException("Setting ClientLastContactTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ClientLastContactTime failed unexpectedly", e);
    }
  }

  /**
   * Returns the component named "CurrentSubscriptionsCount".
   */
  @Mandatory
  public BaseDataVariableTypeNode getCurrentSubscriptionsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentSubscriptionsCount"));
  }

  /**
   * Gives the current number of subscriptions as UnsignedInteger, or null when the component is
   * absent; a caller doing arithmetic must handle that null.
   */
  @Mandatory
  public UnsignedInteger getCurrentSubscriptionsCount() {
    final UaVariable node = getCurrentSubscriptionsCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Replaces the subscription count with the value given; this setter does not increment or
   * decrement it.
   */
  @Mandatory
  public void setCurrentSubscriptionsCount(UnsignedInteger value) {
    final UaVariable node = getCurrentSubscriptionsCountNode();
    if (node == null)
      throw new RuntimeException("Setting CurrentSubscriptionsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CurrentSubscriptionsCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the component named "CurrentMonitoredItemsCount".
   */
  @Mandatory
  public BaseDataVariableTypeNode getCurrentMonitoredItemsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentMonitoredItemsCount"));
  }

  /**
   * Reads the monitored item count as UnsignedInteger; the cast fails if the stored value is
   * another number type.
   */
  @Mandatory
  public UnsignedInteger getCurrentMonitoredItemsCount() {
    final UaVariable node = getCurrentMonitoredItemsCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Overwrites the monitored item count; a running total must be computed by the caller and passed
   * in whole.
   */
  @Mandatory
  public void setCurrentMonitoredItemsCount(UnsignedInteger value) {
    final UaVariable node = getCurrentMonitoredItemsCountNode();
    if (node == null)
      throw new RuntimeException("Setting CurrentMonitoredItemsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CurrentMonitoredItemsCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the component that holds the number of publish requests waiting in the queue.
   */
  @Mandatory
  public BaseDataVariableTypeNode getCurrentPublishRequestsInQueueNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentPublishRequestsInQueue"));
  }

  /**
   * Reads the queued publish request count as UnsignedInteger, or null when the component is
   * absent.
   */
  @Mandatory
  public UnsignedInteger getCurrentPublishRequestsInQueue() {
    final UaVariable node = getCurrentPublishRequestsInQueueNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Writes the queue length as given; a caller tracking the queue must set it again after each
   * change.
   */
  @Mandatory
  public void setCurrentPublishRequestsInQueue(UnsignedInteger value) {
    final UaVariable node = getCurrentPublishRequestsInQueueNode();
    if (node == null)
      throw new RuntimeException("Setting CurrentPublishRequestsInQueue failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CurrentPublishRequestsInQueue failed unexpectedly", e);
    }
  }

  /**
   * From here on, most components are per-service counters whose values are ServiceCounterDataType
   * structures, not plain numbers.
   */
  @Mandatory
  public BaseDataVariableTypeNode getTotalRequestCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "TotalRequestCount"));
  }

  /**
   * Returns the whole counter structure for all requests; reading one number out of it is left to
   * the caller.
   */
  @Mandatory
  public ServiceCounterDataType getTotalRequestCount() {
    final UaVariable node = getTotalRequestCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * The counter structure is written as one value, so updating it means reading it, changing it
   * and writing it back, with nothing here making that sequence atomic.
   */
  @Mandatory
  public void setTotalRequestCount(ServiceCounterDataType value) {
    final UaVariable node = getTotalRequestCountNode();
    if (node == null)
      throw new RuntimeException("Setting TotalRequestCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting TotalRequestCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the UnauthorizedRequestCount component, which, unlike the service counters around it,
   * holds a single number.
   */
  @Mandatory
  public BaseDataVariableTypeNode getUnauthorizedRequestCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "UnauthorizedRequestCount"));
  }

  /**
   * Reads the unauthorized request count as UnsignedInteger rather than as a counter structure.
   */
  @Mandatory
  public UnsignedInteger getUnauthorizedRequestCount() {
    final UaVariable node = getUnauthorizedRequestCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Writes the unauthorized request count as a plain UnsignedInteger.
   */
  @Mandatory
  public void setUnauthorizedRequestCount(UnsignedInteger value) {
    final UaVariable node = getUnauthorizedRequestCountNode();
    if (node == null)
      throw new RuntimeException("Setting UnauthorizedRequestCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting UnauthorizedRequestCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for read requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getReadCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ReadCount"));
  }

  /**
   * Casts the stored value to ServiceCounterDataType; a plain number stored here makes the cast
   * throw ClassCastException.
   */
  @Mandatory
  public ServiceCounterDataType getReadCount() {
    final UaVariable node = getReadCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the read counter structure; a null component gives the RuntimeException naming
   * ReadCount.
   */
  @Mandatory
  public void setReadCount(ServiceCounterDataType value) {
    final UaVariable node = getReadCountNode();
    if (node == null)
      throw new RuntimeException("Setting ReadCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ReadCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for history read requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getHistoryReadCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "HistoryReadCount"));
  }

  /**
   * Reads the history read counter as a structure, or null when the component is missing.
   */
  @Mandatory
  public ServiceCounterDataType getHistoryReadCount() {
    final UaVariable node = getHistoryReadCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the history read counter as one structure value.
   */
  @Mandatory
  public void setHistoryReadCount(ServiceCounterDataType value) {
    final UaVariable node = getHistoryReadCountNode();
    if (node == null)
      throw new RuntimeException("Setting HistoryReadCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting HistoryReadCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for write requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getWriteCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "WriteCount"));
  }

  /**
   * Reads the write service counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getWriteCount() {
    final UaVariable node = getWriteCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the write service counter; a StatusException from the node is rethrown as a
   * RuntimeException naming WriteCount.
   */
  @Mandatory
  public void setWriteCount(ServiceCounterDataType value) {
    final UaVariable node = getWriteCountNode();
    if (node == null)
      throw new RuntimeException("Setting WriteCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting WriteCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for history update requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getHistoryUpdateCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "HistoryUpdateCount"));
  }

  /**
   * Reads the history update counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getHistoryUpdateCount() {
    final UaVariable node = getHistoryUpdateCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the history update counter as one structure value.
   */
  @Mandatory
  public void setHistoryUpdateCount(ServiceCounterDataType value) {
    final UaVariable node = getHistoryUpdateCountNode();
    if (node == null)
      throw new RuntimeException("Setting HistoryUpdateCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting HistoryUpdateCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for method call requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getCallCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CallCount"));
  }

  /**
   * Reads the call counter structure, or null when the CallCount component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getCallCount() {
    final UaVariable node = getCallCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the call counter structure through the CallCount component.
   */
  @Mandatory
  public void setCallCount(ServiceCounterDataType value) {
    final UaVariable node = getCallCountNode();
    if (node == null)
      throw new RuntimeException("Setting CallCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CallCount failed unexpectedly", e);
    }
  }

  /**
   * The monitored-item service counters follow: create, modify, set monitoring mode, set
   * triggering and delete each have their own component.
   */
  @Mandatory
  public BaseDataVariableTypeNode getCreateMonitoredItemsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CreateMonitoredItemsCount"));
  }

  /**
   * Reads the counter for requests that create monitored items.
   */
  @Mandatory
  public ServiceCounterDataType getCreateMonitoredItemsCount() {
    final UaVariable node = getCreateMonitoredItemsCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the create monitored items counter; nothing ties it to CurrentMonitoredItemsCount, so
   * the two must be updated separately.
   */
  @Mandatory
  public void setCreateMonitoredItemsCount(ServiceCounterDataType value) {
    final UaVariable node = getCreateMonitoredItemsCountNode();
    if (node == null)
      throw new RuntimeException("Setting CreateMonitoredItemsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CreateMonitoredItemsCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for requests that modify monitored items.
   */
  @Mandatory
  public BaseDataVariableTypeNode getModifyMonitoredItemsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ModifyMonitoredItemsCount"));
  }

  /**
   * Reads the modify monitored items counter structure, or null when the component is missing.
   */
  @Mandatory
  public ServiceCounterDataType getModifyMonitoredItemsCount() {
    final UaVariable node = getModifyMonitoredItemsCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the modify monitored items counter as one value.
   */
  @Mandatory
  public void setModifyMonitoredItemsCount(ServiceCounterDataType value) {
    final UaVariable node = getModifyMonitoredItemsCountNode();
    if (node == null)
      throw new RuntimeException("Setting ModifyMonitoredItemsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ModifyMonitoredItemsCount failed unexpectedly", e);
    }
  }

  /**
   * The browse name "SetMonitoringModeCount" begins with "Set", so the setter below is named
   * setSetMonitoringModeCount.
   */
  @Mandatory
  public BaseDataVariableTypeNode getSetMonitoringModeCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SetMonitoringModeCount"));
  }

  /**
   * Reads the set monitoring mode counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getSetMonitoringModeCount() {
    final UaVariable node = getSetMonitoringModeCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * The doubled "setSet" is the setter prefix added to a field name that itself starts with "Set".
   */
  @Mandatory
  public void setSetMonitoringModeCount(ServiceCounterDataType value) {
    final UaVariable node = getSetMonitoringModeCountNode();
    if (node == null)
      throw new RuntimeException("Setting SetMonitoringModeCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SetMonitoringModeCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for set triggering requests, found under "SetTriggeringCount".
   */
  @Mandatory
  public BaseDataVariableTypeNode getSetTriggeringCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SetTriggeringCount"));
  }

  /**
   * Reads the set triggering counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getSetTriggeringCount() {
    final UaVariable node = getSetTriggeringCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the set triggering counter; the doubled prefix comes from the field name, as with
   * SetMonitoringModeCount.
   */
  @Mandatory
  public void setSetTriggeringCount(ServiceCounterDataType value) {
    final UaVariable node = getSetTriggeringCountNode();
    if (node == null)
      throw new RuntimeException("Setting SetTriggeringCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SetTriggeringCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for requests that delete monitored items.
   */
  @Mandatory
  public BaseDataVariableTypeNode getDeleteMonitoredItemsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "DeleteMonitoredItemsCount"));
  }

  /**
   * Reads the delete monitored items counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getDeleteMonitoredItemsCount() {
    final UaVariable node = getDeleteMonitoredItemsCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the delete monitored items counter; it is separate from CurrentMonitoredItemsCount,
   * which the caller adjusts itself.
   */
  @Mandatory
  public void setDeleteMonitoredItemsCount(ServiceCounterDataType value) {
    final UaVariable node = getDeleteMonitoredItemsCountNode();
    if (node == null)
      throw new RuntimeException("Setting DeleteMonitoredItemsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting DeleteMonitoredItemsCount failed unexpectedly", e);
    }
  }

  /**
   * The subscription service counters follow: create, modify, set publishing mode, publish,
   * republish, transfer and delete.
   */
  @Mandatory
  public BaseDataVariableTypeNode getCreateSubscriptionCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CreateSubscriptionCount"));
  }

  /**
   * Reads the create subscription counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getCreateSubscriptionCount() {
    final UaVariable node = getCreateSubscriptionCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the create subscription counter; CurrentSubscriptionsCount is not changed by this call.
   */
  @Mandatory
  public void setCreateSubscriptionCount(ServiceCounterDataType value) {
    final UaVariable node = getCreateSubscriptionCountNode();
    if (node == null)
      throw new RuntimeException("Setting CreateSubscriptionCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CreateSubscriptionCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for requests that modify subscriptions.
   */
  @Mandatory
  public BaseDataVariableTypeNode getModifySubscriptionCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ModifySubscriptionCount"));
  }

  /**
   * Reads the modify subscription counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getModifySubscriptionCount() {
    final UaVariable node = getModifySubscriptionCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the modify subscription counter as one value.
   */
  @Mandatory
  public void setModifySubscriptionCount(ServiceCounterDataType value) {
    final UaVariable node = getModifySubscriptionCountNode();
    if (node == null)
      throw new RuntimeException("Setting ModifySubscriptionCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ModifySubscriptionCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component found under "SetPublishingModeCount".
   */
  @Mandatory
  public BaseDataVariableTypeNode getSetPublishingModeCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SetPublishingModeCount"));
  }

  /**
   * Reads the set publishing mode counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getSetPublishingModeCount() {
    final UaVariable node = getSetPublishingModeCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the set publishing mode counter; the "setSet" prefix again comes from the field name.
   */
  @Mandatory
  public void setSetPublishingModeCount(ServiceCounterDataType value) {
    final UaVariable node = getSetPublishingModeCountNode();
    if (node == null)
      throw new RuntimeException("Setting SetPublishingModeCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SetPublishingModeCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for publish requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getPublishCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "PublishCount"));
  }

  /**
   * Reads the publish counter structure, which is kept apart from CurrentPublishRequestsInQueue.
   */
  @Mandatory
  public ServiceCounterDataType getPublishCount() {
    final UaVariable node = getPublishCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the publish counter; the queue length above is set separately.
   */
  @Mandatory
  public void setPublishCount(ServiceCounterDataType value) {
    final UaVariable node = getPublishCountNode();
    if (node == null)
      throw new RuntimeException("Setting PublishCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting PublishCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for republish requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getRepublishCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "RepublishCount"));
  }

  /**
   * Reads the republish counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getRepublishCount() {
    final UaVariable node = getRepublishCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the republish counter as one value.
   */
  @Mandatory
  public void setRepublishCount(ServiceCounterDataType value) {
    final UaVariable node = getRepublishCountNode();
    if (node == null)
      throw new RuntimeException("Setting RepublishCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting RepublishCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for requests that transfer subscriptions.
   */
  @Mandatory
  public BaseDataVariableTypeNode getTransferSubscriptionsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "TransferSubscriptionsCount"));
  }

  /**
   * Reads the transfer subscriptions counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getTransferSubscriptionsCount() {
    final UaVariable node = getTransferSubscriptionsCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the transfer subscriptions counter as one value.
   */
  @Mandatory
  public void setTransferSubscriptionsCount(ServiceCounterDataType value) {
    final UaVariable node = getTransferSubscriptionsCountNode();
    if (node == null)
      throw new RuntimeException("Setting TransferSubscriptionsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting TransferSubscriptionsCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for requests that delete subscriptions.
   */
  @Mandatory
  public BaseDataVariableTypeNode getDeleteSubscriptionsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "DeleteSubscriptionsCount"));
  }

  /**
   * Reads the delete subscriptions counter structure, or null when the component is missing.
   */
  @Mandatory
  public ServiceCounterDataType getDeleteSubscriptionsCount() {
    final UaVariable node = getDeleteSubscriptionsCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the delete subscriptions counter; the subscription count above is not changed here.
   */
  @Mandatory
  public void setDeleteSubscriptionsCount(ServiceCounterDataType value) {
    final UaVariable node = getDeleteSubscriptionsCountNode();
    if (node == null)
      throw new RuntimeException("Setting DeleteSubscriptionsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting DeleteSubscriptionsCount failed unexpectedly", e);
    }
  }

  /**
   * The node management service counters follow: add nodes, add references, delete nodes and
   * delete references.
   */
  @Mandatory
  public BaseDataVariableTypeNode getAddNodesCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "AddNodesCount"));
  }

  /**
   * Reads the add nodes counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getAddNodesCount() {
    final UaVariable node = getAddNodesCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the add nodes counter as one value.
   */
  @Mandatory
  public void setAddNodesCount(ServiceCounterDataType value) {
    final UaVariable node = getAddNodesCountNode();
    if (node == null)
      throw new RuntimeException("Setting AddNodesCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting AddNodesCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for add references requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getAddReferencesCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "AddReferencesCount"));
  }

  /**
   * Reads the add references counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getAddReferencesCount() {
    final UaVariable node = getAddReferencesCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the add references counter as one value.
   */
  @Mandatory
  public void setAddReferencesCount(ServiceCounterDataType value) {
    final UaVariable node = getAddReferencesCountNode();
    if (node == null)
      throw new RuntimeException("Setting AddReferencesCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting AddReferencesCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for delete nodes requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getDeleteNodesCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "DeleteNodesCount"));
  }

  /**
   * Reads the delete nodes counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getDeleteNodesCount() {
    final UaVariable node = getDeleteNodesCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the delete nodes counter as one value.
   */
  @Mandatory
  public void setDeleteNodesCount(ServiceCounterDataType value) {
    final UaVariable node = getDeleteNodesCountNode();
    if (node == null)
      throw new RuntimeException("Setting DeleteNodesCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting DeleteNodesCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for delete references requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getDeleteReferencesCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "DeleteReferencesCount"));
  }

  /**
   * Reads the delete references counter structure, or null when the component is missing.
   */
  @Mandatory
  public ServiceCounterDataType getDeleteReferencesCount() {
    final UaVariable node = getDeleteReferencesCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the delete references counter as one value.
   */
  @Mandatory
  public void setDeleteReferencesCount(ServiceCounterDataType value) {
    final UaVariable node = getDeleteReferencesCountNode();
    if (node == null)
      throw new RuntimeException("Setting DeleteReferencesCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting DeleteReferencesCount failed unexpectedly", e);
    }
  }

  /**
   * The view service counters follow: browse, browse next, translate browse paths, register nodes
   * and unregister nodes.
   */
  @Mandatory
  public BaseDataVariableTypeNode getBrowseCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BrowseCount"));
  }

  /**
   * Reads the browse counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getBrowseCount() {
    final UaVariable node = getBrowseCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the browse counter as one value.
   */
  @Mandatory
  public void setBrowseCount(ServiceCounterDataType value) {
    final UaVariable node = getBrowseCountNode();
    if (node == null)
      throw new RuntimeException("Setting BrowseCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting BrowseCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for browse next requests, kept separate from the browse counter.
   */
  @Mandatory
  public BaseDataVariableTypeNode getBrowseNextCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BrowseNextCount"));
  }

  /**
   * Reads the browse next counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getBrowseNextCount() {
    final UaVariable node = getBrowseNextCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the browse next counter as one value.
   */
  @Mandatory
  public void setBrowseNextCount(ServiceCounterDataType value) {
    final UaVariable node = getBrowseNextCountNode();
    if (node == null)
      throw new RuntimeException("Setting BrowseNextCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting BrowseNextCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component found under "TranslateBrowsePathsToNodeIdsCount".
   */
  @Mandatory
  public BaseDataVariableTypeNode getTranslateBrowsePathsToNodeIdsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "TranslateBrowsePathsToNodeIdsCount"));
  }

  /**
   * Reads the translate browse paths counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getTranslateBrowsePathsToNodeIdsCount() {
    final UaVariable node = getTranslateBrowsePathsToNodeIdsCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the translate browse paths counter as one value.
   */
  @Mandatory
  public void setTranslateBrowsePathsToNodeIdsCount(ServiceCounterDataType value) {
    final UaVariable node = getTranslateBrowsePathsToNodeIdsCountNode();
    if (node == null)
      throw new RuntimeException("Setting TranslateBrowsePathsToNodeIdsCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting TranslateBrowsePathsToNodeIdsCount failed unexpectedly", e);
    }
  }

  /**
   * The query service counters follow: QueryFirst and QueryNext each have their own component.
   */
  @Mandatory
  public BaseDataVariableTypeNode getQueryFirstCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "QueryFirstCount"));
  }

  /**
   * Reads the query first counter structure, or null when the component is missing.
   */
  @Mandatory
  public ServiceCounterDataType getQueryFirstCount() {
    final UaVariable node = getQueryFirstCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the query first counter as one value.
   */
  @Mandatory
  public void setQueryFirstCount(ServiceCounterDataType value) {
    final UaVariable node = getQueryFirstCountNode();
    if (node == null)
      throw new RuntimeException("Setting QueryFirstCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting QueryFirstCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for query next requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getQueryNextCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "QueryNextCount"));
  }

  /**
   * Reads the query next counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getQueryNextCount() {
    final UaVariable node = getQueryNextCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the query next counter as one value.
   */
  @Mandatory
  public void setQueryNextCount(ServiceCounterDataType value) {
    final UaVariable node = getQueryNextCountNode();
    if (node == null)
      throw new RuntimeException("Setting QueryNextCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting QueryNextCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for register nodes requests.
   */
  @Mandatory
  public BaseDataVariableTypeNode getRegisterNodesCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "RegisterNodesCount"));
  }

  /**
   * Reads the register nodes counter structure, or null when the component is absent.
   */
  @Mandatory
  public ServiceCounterDataType getRegisterNodesCount() {
    final UaVariable node = getRegisterNodesCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the register nodes counter as one value.
   */
  @Mandatory
  public void setRegisterNodesCount(ServiceCounterDataType value) {
    final UaVariable node = getRegisterNodesCountNode();
    if (node == null)
      throw new RuntimeException("Setting RegisterNodesCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting RegisterNodesCount failed unexpectedly", e);
    }
  }

  /**
   * Returns the counter component for unregister nodes requests, kept apart from the register
   * counter.
   */
  @Mandatory
  public BaseDataVariableTypeNode getUnregisterNodesCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "UnregisterNodesCount"));
  }

  /**
   * Reads the unregister nodes counter structure, or null without the component.
   */
  @Mandatory
  public ServiceCounterDataType getUnregisterNodesCount() {
    final UaVariable node = getUnregisterNodesCountNode();
    if (node == null)
      return null;
    return (ServiceCounterDataType) node.getValue().getValue().getValue();
  }

  /**
   * Writes the unregister nodes counter; as with every setter here, a missing component or a
   * failed write ends in a RuntimeException.
   */
  @Mandatory
  public void setUnregisterNodesCount(ServiceCounterDataType value) {
    final UaVariable node = getUnregisterNodesCountNode();
    if (node == null)
      throw new RuntimeException("Setting UnregisterNodesCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting UnregisterNodesCount failed unexpectedly", e);
    }
  }
}
