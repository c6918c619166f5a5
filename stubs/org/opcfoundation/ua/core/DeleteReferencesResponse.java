// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;

public class DeleteReferencesResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteReferencesResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 509));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 508));

  private ResponseHeader responseHeader;
  private StatusCode[] results;
  private DiagnosticInfo[] diagnosticInfos;

  /**
   * Only a no-argument constructor here; the stack's class also has one that takes every field.
   */
  public DeleteReferencesResponse() {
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
  public DeleteReferencesResponse clone() {
    DeleteReferencesResponse result = new DeleteReferencesResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : results.clone();
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }
}
