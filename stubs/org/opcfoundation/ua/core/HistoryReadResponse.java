// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class HistoryReadResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryReadResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 667));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 666));

  private ResponseHeader responseHeader;
  private HistoryReadResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public HistoryReadResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public HistoryReadResult[] getResults() {
    return results;
  }

  public void setResults(HistoryReadResult[] results) {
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
  public HistoryReadResponse clone() {
    HistoryReadResponse result = new HistoryReadResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static HistoryReadResult[] cloneAll(HistoryReadResult[] array) {
    HistoryReadResult[] copy = new HistoryReadResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
