/*
 * Gives typed access to twelve optional UnsignedInteger limit properties of a server, each found
 * by its standard browse name every time it is used. afterCreate writes 0 into each present limit
 * that still lacks a value. The getters return null for a limit the node was built without, and
 * the setters throw an unchecked exception for it, so a missing limit stays distinct from a limit
 * of 0. Being a FolderTypeNode, the node inherits the folder behaviour.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.OperationLimitsType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * An OperationLimitsType node: the limits of the operations the server accepts in one service call.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11564")
public class OperationLimitsTypeNode extends FolderTypeNode implements OperationLimitsType {

  protected OperationLimitsTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * A limit without a value is set to 0, which means that no limit is given, so that the service
   * handlers can always read a number.
   */
  @Override
  public void afterCreate() {
    // The inherited creation step runs before the limits are filled in.
    super.afterCreate();
    // The twelve property nodes are gathered in an array literal so that one loop can handle them.
    // Entries for properties the node lacks may be null.
    for (final UaProperty limit : new UaProperty[] {
        getMaxNodesPerReadNode(),
        getMaxNodesPerHistoryReadDataNode(),
        getMaxNodesPerHistoryReadEventsNode(),
        getMaxNodesPerWriteNode(),
        getMaxNodesPerHistoryUpdateDataNode(),
        getMaxNodesPerHistoryUpdateEventsNode(),
        getMaxNodesPerMethodCallNode(),
        getMaxNodesPerBrowseNode(),
        getMaxNodesPerRegisterNodesNode(),
        getMaxNodesPerTranslateBrowsePathsToNodeIdsNode(),
        getMaxNodesPerNodeManagementNode(),
        getMaxMonitoredItemsPerCallNode()}) {
      // Skips absent properties and keeps any value already stored; only a missing or null value
      // is replaced. For example, MaxNodesPerRead with no value becomes 0, while MaxNodesPerWrite
      // already holding 500 stays 500.
      if (limit != null && (limit.getValue() == null || limit.getValue().isNull())) {
        try {
          // UnsignedInteger.ZERO matches the type the getters cast to, so a later
          // getMaxNodesPerRead returns 0 instead of failing the cast.
          limit.setValue(UnsignedInteger.ZERO);
        } catch (final StatusException e) {
          // The browse name in the message shows which limit failed. The loop stops at the first
          // failure, and the limits after it stay unfilled.
          throw new RuntimeException("Initializing " + limit.getBrowseName() + " failed", e);
        }
      }
    }
  }

  /**
   * The property is looked up with getProperty on every call. The result is null when the node has
   * no MaxNodesPerRead property.
   */
  @Optional
  public UaProperty getMaxNodesPerReadNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerRead"));
  }

  /**
   * Null means the property is absent. After afterCreate, a present property without a value reads
   * 0, so null and 0 mean different things here.
   */
  @Override
  @Optional
  public UnsignedInteger getMaxNodesPerRead() {
    final UaVariable node = getMaxNodesPerReadNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Unlike the getter, this setter throws an unchecked exception when the property is missing. A
   * null written here later is not turned into 0, because the fill happens only inside
   * afterCreate.
   */
  @Optional
  public void setMaxNodesPerRead(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerReadNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerRead failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerRead failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerHistoryReadDataNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryReadData"));
  }

  /**
   * The stored value must be an UnsignedInteger. Any other type makes the cast throw
   * ClassCastException rather than return null.
   */
  @Optional
  public UnsignedInteger getMaxNodesPerHistoryReadData() {
    final UaVariable node = getMaxNodesPerHistoryReadDataNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * The value written here replaces whatever afterCreate stored. Passing UnsignedInteger.ZERO
   * returns the limit to the state afterCreate leaves it in.
   */
  @Optional
  public void setMaxNodesPerHistoryReadData(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerHistoryReadDataNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerHistoryReadData failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerHistoryReadData failed unexpectedly", e);
    }
  }

  /**
   * History reads of data and of events are separate properties, so each can carry its own limit.
   */
  @Optional
  public UaProperty getMaxNodesPerHistoryReadEventsNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryReadEvents"));
  }

  /**
   * Returns the UnsignedInteger object itself rather than a primitive. A caller comparing counts
   * has to unwrap it and must handle null first.
   */
  @Optional
  public UnsignedInteger getMaxNodesPerHistoryReadEvents() {
    final UaVariable node = getMaxNodesPerHistoryReadEventsNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Optional
  public void setMaxNodesPerHistoryReadEvents(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerHistoryReadEventsNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerHistoryReadEvents failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerHistoryReadEvents failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerWriteNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerWrite"));
  }

  @Override
  @Optional
  public UnsignedInteger getMaxNodesPerWrite() {
    // Example: a node built with MaxNodesPerWrite holding 1000 returns 1000. A node built with it
    // but empty returns 0 once afterCreate has run. A node built without it returns null.
    final UaVariable node = getMaxNodesPerWriteNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * The StatusException from setValue is rewrapped with its cause, so the failure reason of the
   * write is kept for the caller.
   */
  @Optional
  public void setMaxNodesPerWrite(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerWriteNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerWrite failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerWrite failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerHistoryUpdateDataNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryUpdateData"));
  }

  @Optional
  public UnsignedInteger getMaxNodesPerHistoryUpdateData() {
    final UaVariable node = getMaxNodesPerHistoryUpdateDataNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * Each setter looks up its property again by browse name, so it needs no earlier call to the
   * matching get...Node method.
   */
  @Optional
  public void setMaxNodesPerHistoryUpdateData(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerHistoryUpdateDataNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerHistoryUpdateData failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerHistoryUpdateData failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerHistoryUpdateEventsNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerHistoryUpdateEvents"));
  }

  /**
   * Like the other limit getters, this one reads the value anew on each call, so it reflects any
   * setter call made since creation.
   */
  @Optional
  public UnsignedInteger getMaxNodesPerHistoryUpdateEvents() {
    final UaVariable node = getMaxNodesPerHistoryUpdateEventsNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Optional
  public void setMaxNodesPerHistoryUpdateEvents(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerHistoryUpdateEventsNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerHistoryUpdateEvents failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerHistoryUpdateEvents failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerMethodCallNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerMethodCall"));
  }

  @Optional
  public UnsignedInteger getMaxNodesPerMethodCall() {
    final UaVariable node = getMaxNodesPerMethodCallNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * The MethodCall limit is one of the twelve entries afterCreate fills, so a present but empty
   * property reads 0 afterwards.
   */
  @Optional
  public void setMaxNodesPerMethodCall(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerMethodCallNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerMethodCall failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerMethodCall failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerBrowseNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerBrowse"));
  }

  @Optional
  public UnsignedInteger getMaxNodesPerBrowse() {
    final UaVariable node = getMaxNodesPerBrowseNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * A missing MaxNodesPerBrowse property makes this setter throw. Callers can test
   * getMaxNodesPerBrowseNode for null first, as ConditionTypeNode does for SourceTimestamp.
   */
  @Optional
  public void setMaxNodesPerBrowse(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerBrowseNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerBrowse failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerBrowse failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerRegisterNodesNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerRegisterNodes"));
  }

  @Optional
  public UnsignedInteger getMaxNodesPerRegisterNodes() {
    final UaVariable node = getMaxNodesPerRegisterNodesNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Optional
  public void setMaxNodesPerRegisterNodes(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerRegisterNodesNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerRegisterNodes failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerRegisterNodes failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxNodesPerTranslateBrowsePathsToNodeIdsNode() {
    // The browse name is the full service name, MaxNodesPerTranslateBrowsePathsToNodeIds, and a
    // lookup under any shorter key finds nothing.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerTranslateBrowsePathsToNodeIds"));
  }

  @Optional
  public UnsignedInteger getMaxNodesPerTranslateBrowsePathsToNodeIds() {
    final UaVariable node = getMaxNodesPerTranslateBrowsePathsToNodeIdsNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Optional
  public void setMaxNodesPerTranslateBrowsePathsToNodeIds(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerTranslateBrowsePathsToNodeIdsNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerTranslateBrowsePathsToNodeIds failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerTranslateBrowsePathsToNodeIds failed unexpectedly", e);
    }
  }

  /**
   * NodeManagement is the last of the MaxNodesPer limits and is handled exactly like the others.
   */
  @Optional
  public UaProperty getMaxNodesPerNodeManagementNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxNodesPerNodeManagement"));
  }

  @Optional
  public UnsignedInteger getMaxNodesPerNodeManagement() {
    final UaVariable node = getMaxNodesPerNodeManagementNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Optional
  public void setMaxNodesPerNodeManagement(UnsignedInteger value) {
    final UaVariable node = getMaxNodesPerNodeManagementNode();
    if (node == null)
      throw new RuntimeException("Setting MaxNodesPerNodeManagement failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxNodesPerNodeManagement failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxMonitoredItemsPerCallNode() {
    // This is the only limit not named MaxNodesPer...; it is still the twelfth entry in the array
    // afterCreate walks.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxMonitoredItemsPerCall"));
  }

  @Override
  @Optional
  public UnsignedInteger getMaxMonitoredItemsPerCall() {
    final UaVariable node = getMaxMonitoredItemsPerCallNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  /**
   * After creation, this setter and getMaxMonitoredItemsPerCall are the only way this class
   * changes or reads the limit.
   */
  @Optional
  public void setMaxMonitoredItemsPerCall(UnsignedInteger value) {
    final UaVariable node = getMaxMonitoredItemsPerCallNode();
    if (node == null)
      throw new RuntimeException("Setting MaxMonitoredItemsPerCall failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxMonitoredItemsPerCall failed unexpectedly", e);
    }
  }
}
