// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;

public class DeleteNodesResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteNodesResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 503));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 502));

  private ResponseHeader responseHeader;
  private StatusCode[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public DeleteNodesResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public StatusCode[] getResults() {
    return results;
  }

  public void setResults(StatusCode[] results) {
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
  public DeleteNodesResponse clone() {
    DeleteNodesResponse result = new DeleteNodesResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : results.clone();
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }
}
