// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class AddNodesResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AddNodesResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 491));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 490));

  private ResponseHeader responseHeader;
  private AddNodesResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public AddNodesResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public AddNodesResult[] getResults() {
    return results;
  }

  public void setResults(AddNodesResult[] results) {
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
  public AddNodesResponse clone() {
    AddNodesResponse result = new AddNodesResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static AddNodesResult[] cloneAll(AddNodesResult[] array) {
    AddNodesResult[] copy = new AddNodesResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
