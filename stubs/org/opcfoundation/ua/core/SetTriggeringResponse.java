// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;

public class SetTriggeringResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SetTriggeringResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 778));
  /**
   * Unlike the OPC UA Java stack, whose class returns XML from getXmlEncodeId, this stub declares
   * XML but has no such method, so nothing here reads it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 777));

  private ResponseHeader responseHeader;
  private StatusCode[] addResults;
  private DiagnosticInfo[] addDiagnosticInfos;
  private StatusCode[] removeResults;
  private DiagnosticInfo[] removeDiagnosticInfos;

  public SetTriggeringResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public StatusCode[] getAddResults() {
    return addResults;
  }

  public void setAddResults(StatusCode[] addResults) {
    this.addResults = addResults;
  }

  public DiagnosticInfo[] getAddDiagnosticInfos() {
    return addDiagnosticInfos;
  }

  public void setAddDiagnosticInfos(DiagnosticInfo[] addDiagnosticInfos) {
    this.addDiagnosticInfos = addDiagnosticInfos;
  }

  public StatusCode[] getRemoveResults() {
    return removeResults;
  }

  public void setRemoveResults(StatusCode[] removeResults) {
    this.removeResults = removeResults;
  }

  public DiagnosticInfo[] getRemoveDiagnosticInfos() {
    return removeDiagnosticInfos;
  }

  public void setRemoveDiagnosticInfos(DiagnosticInfo[] removeDiagnosticInfos) {
    this.removeDiagnosticInfos = removeDiagnosticInfos;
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
  public SetTriggeringResponse clone() {
    SetTriggeringResponse result = new SetTriggeringResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.addResults = addResults == null ? null : addResults.clone();
    result.addDiagnosticInfos = addDiagnosticInfos == null ? null : addDiagnosticInfos.clone();
    result.removeResults = removeResults == null ? null : removeResults.clone();
    result.removeDiagnosticInfos = removeDiagnosticInfos == null ? null : removeDiagnosticInfos.clone();
    return result;
  }
}
