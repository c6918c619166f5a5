// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class CallResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CallResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 715));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 714));

  private ResponseHeader responseHeader;
  private CallMethodResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  /**
   * Only a no-argument constructor here, unlike the stack's class, which also has one taking all
   * three fields.
   */
  public CallResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public CallMethodResult[] getResults() {
    return results;
  }

  public void setResults(CallMethodResult[] results) {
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
  public CallResponse clone() {
    CallResponse result = new CallResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static CallMethodResult[] cloneAll(CallMethodResult[] array) {
    CallMethodResult[] copy = new CallMethodResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
