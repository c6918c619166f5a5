/*
 * Gives server-side alarm condition nodes typed access to their alarm children, each looked up by
 * browse name in the standard OPC UA namespace on every call rather than cached. Component getters
 * return the ActiveState, SuppressedState and ShelvingState child nodes, while property accessors
 * read or write InputNode, SuppressedOrShelved and MaxTimeShelved. afterCreate extends the
 * inherited creation step so that the state children are also set up. Setters turn a missing
 * property into a RuntimeException and rethrow a checked StatusException from setValue as a
 * RuntimeException, so their callers handle no checked exceptions.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Generated part of the AlarmConditionType nodes.
 */
public abstract class AlarmConditionTypeNodeBase extends AcknowledgeableConditionTypeNode {

  protected AlarmConditionTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Runs the inherited afterCreate first, then hands each state child on. SuppressedState and
   * ShelvingState are optional and may be absent on nodes built without them, so they go through
   * the same if-exists call as ActiveState.
   */
  @Override
  public void afterCreate() {
    super.afterCreate();
    callAfterCreateIfExists(getActiveStateNode());
    callAfterCreateIfExists(getSuppressedStateNode());
    callAfterCreateIfExists(getShelvingStateNode());
  }

  @Mandatory
  public TwoStateVariableTypeNode getActiveStateNode() {
    // The cast assumes the ActiveState component was created as a TwoStateVariableTypeNode; a
    // component of any other class there throws ClassCastException.
    return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ActiveState"));
  }

  @Mandatory
  public UaProperty getInputNodeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "InputNode"));
  }

  @Mandatory
  public NodeId getInputNode() {
    final UaVariable node = getInputNodeNode();
    if (node == null)
      throw new RuntimeException("Mandatory node InputNode does not exist");
    // Unwraps the property's stored value down to the raw object and casts it to NodeId; a value
    // of another type throws ClassCastException here.
    return (NodeId) node.getValue().getValue().getValue();
  }

  @Mandatory
  public void setInputNode(NodeId value) {
    final UaVariable node = getInputNodeNode();
    if (node == null)
      throw new RuntimeException("Setting InputNode failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // setValue declares StatusException, which is rethrown unchecked with the original as cause,
      // so this mandatory setter keeps a plain signature.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting InputNode failed unexpectedly", e);
    }
  }

  @Optional
  public TwoStateVariableTypeNode getSuppressedStateNode() {
    return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SuppressedState"));
  }

  @Optional
  public ShelvedStateMachineTypeNode getShelvingStateNode() {
    return (ShelvedStateMachineTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ShelvingState"));
  }

  @Mandatory
  public UaProperty getSuppressedOrShelvedNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SuppressedOrShelved"));
  }

  @Mandatory
  public void setSuppressedOrShelved(Boolean value) {
    final UaVariable node = getSuppressedOrShelvedNode();
    if (node == null)
      throw new RuntimeException("Setting SuppressedOrShelved failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SuppressedOrShelved failed unexpectedly", e);
    }
  }

  @Optional
  public UaProperty getMaxTimeShelvedNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxTimeShelved"));
  }

  /**
   * MaxTimeShelved is optional, so this setter throws RuntimeException on a node built without the
   * property; check getMaxTimeShelvedNode for null first to avoid that.
   */
  @Optional
  public void setMaxTimeShelved(Double value) {
    final UaVariable node = getMaxTimeShelvedNode();
    if (node == null)
      throw new RuntimeException("Setting MaxTimeShelved failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxTimeShelved failed unexpectedly", e);
    }
  }
}
