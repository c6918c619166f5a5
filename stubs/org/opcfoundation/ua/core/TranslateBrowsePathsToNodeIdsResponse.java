// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class TranslateBrowsePathsToNodeIdsResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.TranslateBrowsePathsToNodeIdsResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 557));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 556));

  private ResponseHeader responseHeader;
  private BrowsePathResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  /**
   * Only a no-argument constructor here; the stack's class also has one taking the header, results
   * and diagnostic infos.
   */
  public TranslateBrowsePathsToNodeIdsResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public BrowsePathResult[] getResults() {
    return results;
  }

  public void setResults(BrowsePathResult[] results) {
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
  public TranslateBrowsePathsToNodeIdsResponse clone() {
    TranslateBrowsePathsToNodeIdsResponse result = new TranslateBrowsePathsToNodeIdsResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static BrowsePathResult[] cloneAll(BrowsePathResult[] array) {
    BrowsePathResult[] copy = new BrowsePathResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
