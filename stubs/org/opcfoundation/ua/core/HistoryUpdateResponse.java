// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class HistoryUpdateResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryUpdateResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 703));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 702));

  private ResponseHeader responseHeader;
  private HistoryUpdateResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public HistoryUpdateResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public HistoryUpdateResult[] getResults() {
    return results;
  }

  public void setResults(HistoryUpdateResult[] results) {
    this.results = results;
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
  public HistoryUpdateResponse clone() {
    HistoryUpdateResponse result = new HistoryUpdateResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static HistoryUpdateResult[] cloneAll(HistoryUpdateResult[] array) {
    HistoryUpdateResult[] copy = new HistoryUpdateResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
