/*
 * Base for the shelving state machine that exposes its UnshelveTime property and routes the three
 * shelving methods to abstract handlers that a subclass supplies. Client method calls arrive in
 * callMethod, which checks the called method id against the Unshelve, OneShotShelve and
 * TimedShelve children in that order and hands anything else to the finite state machine. The
 * public unshelve, oneShotShelve and timedShelve run the same handlers with the internal operation
 * context, so server code and clients share one path.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.ShelvedStateMachineType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

public abstract class ShelvedStateMachineTypeNodeBase extends FiniteStateMachineTypeNode implements ShelvedStateMachineType {
  protected ShelvedStateMachineTypeNodeBase(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nm, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    super.afterCreate();
  }

  /**
   * Get the mandatory UnshelveTimeNode node.
   */
  @Override
  @Mandatory
  public UaProperty getUnshelveTimeNode() {
    // UnshelveTime is looked up as a property, not a component, under the standard OPC UA
    // namespace.
    final QualifiedName qname = getQualifiedName("http://opcfoundation.org/UA/", "UnshelveTime");
    return getProperty(qname);
  }

  /**
   * Get the mandatory UnshelveTime field.
   */
  @Override
  @Mandatory
  public Double getUnshelveTime() {
    final UaVariable node = getUnshelveTimeNode();
    if (node == null) {
      // A missing property is an error even on read, unlike the optional-style getters that return
      // null.
      throw new RuntimeException("Mandatory node UnshelveTime does not exist");
    }
    return (Double) node.getValue().getValue().getValue();
  }

  /**
   * Set the mandatory UnshelveTime field.
   */
  @Override
  @Mandatory
  public void setUnshelveTime(final Double value) {
    final UaVariable node = getUnshelveTimeNode();
    if (node == null) {
      throw new RuntimeException("Setting UnshelveTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(value);
    } catch (StatusException e) {
      throw new RuntimeException("Setting UnshelveTime failed unexpectedly", e);
    }
  }

  @Override
  public Variant[] callMethod(ServiceContext context, NodeId methodId, Variant[] inputArguments,
      StatusCode[] inputArgumentErrors, DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException {
    UaNode o;
    o = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Unshelve"));
    // The child must exist and its NodeId must equal the called id; a method id that matches none
    // of the three children falls through to the superclass.
    if (o != null && o.getNodeId().equals(methodId)) {
      onUnshelve(context);
      // No output arguments are produced for these methods, so null is returned.
      return null;
    }
    o = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "OneShotShelve"));
    if (o != null && o.getNodeId().equals(methodId)) {
      onOneShotShelve(context);
      return null;
    }
    o = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "TimedShelve"));
    if (o != null && o.getNodeId().equals(methodId)) {
      // The shelving time is the first input argument taken as a Double, which the subclass
      // handler treats as milliseconds.
      onTimedShelve(context, (Double) inputArguments[0].getValue());
      return null;
    }

    return super.callMethod(context, methodId, inputArguments, inputArgumentErrors, inputArgumentDiagnosticInfos);
  }

  @Override
  public void unshelve() throws StatusException {
    // The internal operation context lets server-side callers, such as the unshelve timer task,
    // run the same handler that client calls reach.
    onUnshelve(ServiceContext.INTERNAL_OPERATION_CONTEXT);
  }

  /**
   * Called when [method]unshelve is called for this object, and the object has a method named Unshelve.
   */
  protected abstract void onUnshelve(ServiceContext context) throws StatusException;

  @Override
  public void oneShotShelve() throws StatusException {
    onOneShotShelve(ServiceContext.INTERNAL_OPERATION_CONTEXT);
  }

  /**
   * Called when [method]oneShotShelve is called for this object, and the object has a method named OneShotShelve.
   */
  protected abstract void onOneShotShelve(ServiceContext context) throws StatusException;

  @Override
  public void timedShelve(Double shelvingTime) throws StatusException {
    onTimedShelve(ServiceContext.INTERNAL_OPERATION_CONTEXT, shelvingTime);
  }

  /**
   * Called when [method]timedShelve is called for this object, and the object has a method named TimedShelve.
   */
  protected abstract void onTimedShelve(ServiceContext context, Double shelvingTime) throws StatusException;
}
