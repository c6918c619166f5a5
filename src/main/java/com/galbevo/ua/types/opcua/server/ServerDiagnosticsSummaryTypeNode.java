/*
 * Gives a diagnostics summary variable typed access to its counter components and keeps them
 * usable as counters. afterCreate first hands each counter to the post-creation helper, then sets
 * every counter still without a value to zero, which gives the inc methods a number to start from.
 * Every counter has a Node accessor; only some also have a typed getter or setter, and the
 * synchronized inc methods and int setters build on these. Each counter is looked up again by
 * browse name on every call, and the class keeps no fields.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * A ServerDiagnosticsSummaryType node: the session and subscription counters of the server, one
 * component variable per field of ServerDiagnosticsSummaryDataType.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2150")
public class ServerDiagnosticsSummaryTypeNode extends BaseDataVariableTypeNode {

  protected ServerDiagnosticsSummaryTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Counters without a value start at 0, so that they can be counted up.
   */
  @Override
  public void afterCreate() {
    super.afterCreate();
    // Each counter is given to the helper before the zero fill runs. Whatever the helper stores in
    // a counter is left alone by the loop below, which writes only to empty counters.
    callAfterCreateIfExists(getServerViewCountNode());
    callAfterCreateIfExists(getCurrentSessionCountNode());
    callAfterCreateIfExists(getCumulatedSessionCountNode());
    callAfterCreateIfExists(getSecurityRejectedSessionCountNode());
    callAfterCreateIfExists(getRejectedSessionCountNode());
    callAfterCreateIfExists(getSessionTimeoutCountNode());
    callAfterCreateIfExists(getSessionAbortCountNode());
    callAfterCreateIfExists(getCurrentSubscriptionCountNode());
    callAfterCreateIfExists(getCumulatedSubscriptionCountNode());
    callAfterCreateIfExists(getPublishingIntervalCountNode());
    callAfterCreateIfExists(getSecurityRejectedRequestsCountNode());
    callAfterCreateIfExists(getRejectedRequestsCountNode());
    // This array lists the same twelve counters as the calls above. A counter added to one list
    // must be added to the other as well.
    for (final BaseDataVariableTypeNode counter : new BaseDataVariableTypeNode[] {
        getServerViewCountNode(),
        getCurrentSessionCountNode(),
        getCumulatedSessionCountNode(),
        getSecurityRejectedSessionCountNode(),
        getRejectedSessionCountNode(),
        getSessionTimeoutCountNode(),
        getSessionAbortCountNode(),
        getCurrentSubscriptionCountNode(),
        getCumulatedSubscriptionCountNode(),
        getPublishingIntervalCountNode(),
        getSecurityRejectedRequestsCountNode(),
        getRejectedRequestsCountNode()}) {
      // A missing component is skipped, and a counter that already holds a value keeps it. Only a
      // node with no value, or a null one, is written; for example, a fresh CurrentSessionCount
      // becomes 0.
      if (counter != null && (counter.getValue() == null || counter.getValue().isNull())) {
        try {
          // UnsignedInteger.ZERO matches the type the typed getters cast to, so
          // getCurrentSessionCount and the inc methods later read it without a ClassCastException.
          counter.setValue(UnsignedInteger.ZERO);
        } catch (final StatusException e) {
          // The browse name in the message shows which counter failed. The loop stops at the first
          // failure, so later counters stay unset.
          throw new RuntimeException("Initializing " + counter.getBrowseName() + " failed", e);
        }
      }
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getServerViewCountNode() {
    // ServerViewCount has only this Node accessor and setters, with no typed getter, so it is read
    // through the returned node.
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ServerViewCount"));
  }

  @Mandatory
  public void setServerViewCount(UnsignedInteger value) {
    final UaVariable node = getServerViewCountNode();
    if (node == null)
      throw new RuntimeException("Setting ServerViewCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ServerViewCount failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getCurrentSessionCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentSessionCount"));
  }

  @Mandatory
  public UnsignedInteger getCurrentSessionCount() {
    final UaVariable node = getCurrentSessionCountNode();
    // Unlike the mandatory getters of ServerCapabilitiesTypeNodeBase, a missing counter yields
    // null here instead of throwing. The inc methods therefore depend on the component existing.
    if (node == null)
      return null;
    // Counters filled in by afterCreate hold UnsignedInteger.ZERO, which this cast accepts.
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Mandatory
  public void setCurrentSessionCount(UnsignedInteger value) {
    final UaVariable node = getCurrentSessionCountNode();
    if (node == null)
      throw new RuntimeException("Setting CurrentSessionCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // A StatusException is rethrown unchecked with its cause kept. A missing counter throws
      // here, even though the getter returns null for it.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CurrentSessionCount failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getCumulatedSessionCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CumulatedSessionCount"));
  }

  @Mandatory
  public UnsignedInteger getCumulatedSessionCount() {
    final UaVariable node = getCumulatedSessionCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Mandatory
  public void setCumulatedSessionCount(UnsignedInteger value) {
    final UaVariable node = getCumulatedSessionCountNode();
    if (node == null)
      throw new RuntimeException("Setting CumulatedSessionCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CumulatedSessionCount failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getSecurityRejectedSessionCountNode() {
    // This counter has only a Node accessor; it is updated by writing to the returned node,
    // because there is no typed setter.
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SecurityRejectedSessionCount"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getRejectedSessionCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "RejectedSessionCount"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getSessionTimeoutCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionTimeoutCount"));
  }

  @Mandatory
  public UnsignedInteger getSessionTimeoutCount() {
    final UaVariable node = getSessionTimeoutCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Mandatory
  public void setSessionTimeoutCount(UnsignedInteger value) {
    final UaVariable node = getSessionTimeoutCountNode();
    if (node == null)
      throw new RuntimeException("Setting SessionTimeoutCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SessionTimeoutCount failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getSessionAbortCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionAbortCount"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getCurrentSubscriptionCountNode() {
    // The current and cumulated subscription counters are separate nodes;
    // incCurrentSubscriptionCount changes only the current one.
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentSubscriptionCount"));
  }

  @Mandatory
  public UnsignedInteger getCurrentSubscriptionCount() {
    final UaVariable node = getCurrentSubscriptionCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Mandatory
  public void setCurrentSubscriptionCount(UnsignedInteger value) {
    final UaVariable node = getCurrentSubscriptionCountNode();
    if (node == null)
      throw new RuntimeException("Setting CurrentSubscriptionCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CurrentSubscriptionCount failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getCumulatedSubscriptionCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CumulatedSubscriptionCount"));
  }

  @Mandatory
  public UnsignedInteger getCumulatedSubscriptionCount() {
    final UaVariable node = getCumulatedSubscriptionCountNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Mandatory
  public void setCumulatedSubscriptionCount(UnsignedInteger value) {
    final UaVariable node = getCumulatedSubscriptionCountNode();
    if (node == null)
      throw new RuntimeException("Setting CumulatedSubscriptionCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CumulatedSubscriptionCount failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getPublishingIntervalCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "PublishingIntervalCount"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getSecurityRejectedRequestsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SecurityRejectedRequestsCount"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getRejectedRequestsCountNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "RejectedRequestsCount"));
  }

  public synchronized void incCumulatedSessionCount() {
    // Reads the value, adds one and writes it back under this node's monitor, so two concurrent
    // inc calls on the same node cannot both read the same value; for example, 4 becomes 5. The
    // component must exist and hold a value, which afterCreate supplies whenever the component
    // exists.
    setCumulatedSessionCount(getCumulatedSessionCount().inc());
  }

  public synchronized void incCurrentSessionCount() {
    // Performs the same read, increment and write under the monitor. The class has no decrement
    // method, so the count can be lowered only through setCurrentSessionCount.
    setCurrentSessionCount(getCurrentSessionCount().inc());
  }

  public synchronized void incSessionTimeoutCount() {
    // Shares the node's monitor with the other inc methods, so increments of different counters
    // are serialized as well.
    setSessionTimeoutCount(getSessionTimeoutCount().inc());
  }

  public synchronized void incCumulatedSubscriptionCount() {
    setCumulatedSubscriptionCount(getCumulatedSubscriptionCount().inc());
  }

  public synchronized void incCurrentSubscriptionCount() {
    setCurrentSubscriptionCount(getCurrentSubscriptionCount().inc());
  }

  public synchronized void setServerViewCount(int value) {
    // The argument is an UnsignedInteger, so this resolves to the UnsignedInteger overload rather
    // than calling itself; for example, 3 is written as UnsignedInteger 3.
    setServerViewCount(UnsignedInteger.valueOf(value));
  }

  public synchronized void setCurrentSessionCount(int value) {
    // Synchronized like the inc methods, so a reset through this setter cannot fall between an
    // increment's read and its write.
    setCurrentSessionCount(UnsignedInteger.valueOf(value));
  }

  public synchronized void setCumulatedSessionCount(int value) {
    setCumulatedSessionCount(UnsignedInteger.valueOf(value));
  }

  public synchronized void setCurrentSubscriptionCount(int value) {
    setCurrentSubscriptionCount(UnsignedInteger.valueOf(value));
  }
}
