// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class HistoryUpdateResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryUpdateResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 697));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 696));

  private StatusCode statusCode;
  private StatusCode[] operationResults;
  private DiagnosticInfo[] diagnosticInfos;

  public HistoryUpdateResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public StatusCode[] getOperationResults() {
    return operationResults;
  }

  public void setOperationResults(StatusCode[] operationResults) {
    this.operationResults = operationResults;
  }

  public DiagnosticInfo[] getDiagnosticInfos() {
    return diagnosticInfos;
  }

  public void setDiagnosticInfos(DiagnosticInfo[] diagnosticInfos) {
    this.diagnosticInfos = diagnosticInfos;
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
  public HistoryUpdateResult clone() {
    HistoryUpdateResult result = new HistoryUpdateResult();
    result.statusCode = statusCode;
    result.operationResults = operationResults == null ? null : operationResults.clone();
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }
}
