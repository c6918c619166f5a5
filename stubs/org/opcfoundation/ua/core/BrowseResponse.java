// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class BrowseResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowseResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 530));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 529));

  private ResponseHeader responseHeader;
  private BrowseResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public BrowseResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public BrowseResult[] getResults() {
    return results;
  }

  public void setResults(BrowseResult[] results) {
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
  public BrowseResponse clone() {
    BrowseResponse result = new BrowseResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static BrowseResult[] cloneAll(BrowseResult[] array) {
    BrowseResult[] copy = new BrowseResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
