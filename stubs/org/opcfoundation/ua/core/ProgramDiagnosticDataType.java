// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

/**
 * Holds ten plain fields with getters and setters. clone copies ids, names and times by reference,
 * rebuilds the two Argument arrays through cloneAll with a clone of each non-null element, keeping
 * null slots, and clones the return StatusResult; a null array or status stays null.
 */
public class ProgramDiagnosticDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ProgramDiagnosticDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 896));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 895));

  private NodeId createSessionId;
  private String createClientName;
  private DateTime invocationCreationTime;
  private DateTime lastTransitionTime;
  private String lastMethodCall;
  private NodeId lastMethodSessionId;
  private Argument[] lastMethodInputArguments;
  private Argument[] lastMethodOutputArguments;
  private DateTime lastMethodCallTime;
  private StatusResult lastMethodReturnStatus;

  public ProgramDiagnosticDataType() {
  }

  public NodeId getCreateSessionId() {
    return createSessionId;
  }

  public void setCreateSessionId(NodeId createSessionId) {
    this.createSessionId = createSessionId;
  }

  public String getCreateClientName() {
    return createClientName;
  }

  public void setCreateClientName(String createClientName) {
    this.createClientName = createClientName;
  }

  public DateTime getInvocationCreationTime() {
    return invocationCreationTime;
  }

  public void setInvocationCreationTime(DateTime invocationCreationTime) {
    this.invocationCreationTime = invocationCreationTime;
  }

  public DateTime getLastTransitionTime() {
    return lastTransitionTime;
  }

  public void setLastTransitionTime(DateTime lastTransitionTime) {
    this.lastTransitionTime = lastTransitionTime;
  }

  public String getLastMethodCall() {
    return lastMethodCall;
  }

  public void setLastMethodCall(String lastMethodCall) {
    this.lastMethodCall = lastMethodCall;
  }

  public NodeId getLastMethodSessionId() {
    return lastMethodSessionId;
  }

  public void setLastMethodSessionId(NodeId lastMethodSessionId) {
    this.lastMethodSessionId = lastMethodSessionId;
  }

  public Argument[] getLastMethodInputArguments() {
    return lastMethodInputArguments;
  }

  public void setLastMethodInputArguments(Argument[] lastMethodInputArguments) {
    this.lastMethodInputArguments = lastMethodInputArguments;
  }

  public Argument[] getLastMethodOutputArguments() {
    return lastMethodOutputArguments;
  }

  public void setLastMethodOutputArguments(Argument[] lastMethodOutputArguments) {
    this.lastMethodOutputArguments = lastMethodOutputArguments;
  }

  public DateTime getLastMethodCallTime() {
    return lastMethodCallTime;
  }

  public void setLastMethodCallTime(DateTime lastMethodCallTime) {
    this.lastMethodCallTime = lastMethodCallTime;
  }

  public StatusResult getLastMethodReturnStatus() {
    return lastMethodReturnStatus;
  }

  public void setLastMethodReturnStatus(StatusResult lastMethodReturnStatus) {
    this.lastMethodReturnStatus = lastMethodReturnStatus;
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
  public ProgramDiagnosticDataType clone() {
    ProgramDiagnosticDataType result = new ProgramDiagnosticDataType();
    result.createSessionId = createSessionId;
    result.createClientName = createClientName;
    result.invocationCreationTime = invocationCreationTime;
    result.lastTransitionTime = lastTransitionTime;
    result.lastMethodCall = lastMethodCall;
    result.lastMethodSessionId = lastMethodSessionId;
    result.lastMethodInputArguments = lastMethodInputArguments == null ? null : cloneAll(lastMethodInputArguments);
    result.lastMethodOutputArguments = lastMethodOutputArguments == null ? null : cloneAll(lastMethodOutputArguments);
    result.lastMethodCallTime = lastMethodCallTime;
    result.lastMethodReturnStatus = lastMethodReturnStatus == null ? null : lastMethodReturnStatus.clone();
    return result;
  }

  private static Argument[] cloneAll(Argument[] array) {
    Argument[] copy = new Argument[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
