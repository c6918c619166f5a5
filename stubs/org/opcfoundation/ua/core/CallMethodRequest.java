// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.Variant;

public class CallMethodRequest implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CallMethodRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 706));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 705));

  private NodeId objectId;
  private NodeId methodId;
  private Variant[] inputArguments;

  public CallMethodRequest() {
  }

  public CallMethodRequest(NodeId objectId, NodeId methodId, Variant[] inputArguments) {
    this.objectId = objectId;
    this.methodId = methodId;
    this.inputArguments = inputArguments;
  }

  public NodeId getObjectId() {
    return objectId;
  }

  public void setObjectId(NodeId objectId) {
    this.objectId = objectId;
  }

  public NodeId getMethodId() {
    return methodId;
  }

  public void setMethodId(NodeId methodId) {
    this.methodId = methodId;
  }

  public Variant[] getInputArguments() {
    return inputArguments;
  }

  public void setInputArguments(Variant[] inputArguments) {
    this.inputArguments = inputArguments;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public CallMethodRequest clone() {
    CallMethodRequest result = new CallMethodRequest();
    result.objectId = objectId;
    result.methodId = methodId;
    result.inputArguments = inputArguments == null ? null : inputArguments.clone();
    return result;
  }
}
