// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.Variant;

public class CallMethodResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CallMethodResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 709));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 708));

  private StatusCode statusCode;
  private StatusCode[] inputArgumentResults;
  private DiagnosticInfo[] inputArgumentDiagnosticInfos;
  private Variant[] outputArguments;

  /**
   * Only a no-argument constructor here, unlike the stack's class, which also has one taking all
   * four fields.
   */
  public CallMethodResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public StatusCode[] getInputArgumentResults() {
    return inputArgumentResults;
  }

  public void setInputArgumentResults(StatusCode[] inputArgumentResults) {
    this.inputArgumentResults = inputArgumentResults;
  }

  public DiagnosticInfo[] getInputArgumentDiagnosticInfos() {
    return inputArgumentDiagnosticInfos;
  }

  public void setInputArgumentDiagnosticInfos(DiagnosticInfo[] inputArgumentDiagnosticInfos) {
    this.inputArgumentDiagnosticInfos = inputArgumentDiagnosticInfos;
  }

  public Variant[] getOutputArguments() {
    return outputArguments;
  }

  public void setOutputArguments(Variant[] outputArguments) {
    this.outputArguments = outputArguments;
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
  public CallMethodResult clone() {
    CallMethodResult result = new CallMethodResult();
    result.statusCode = statusCode;
    result.inputArgumentResults = inputArgumentResults == null ? null : inputArgumentResults.clone();
    result.inputArgumentDiagnosticInfos = inputArgumentDiagnosticInfos == null ? null : inputArgumentDiagnosticInfos.clone();
    result.outputArguments = outputArguments == null ? null : outputArguments.clone();
    return result;
  }
}
