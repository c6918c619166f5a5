// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class ContentFilterElementResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ContentFilterElementResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 606));
  /**
   * XML is declared, but this stub has no getXmlEncodeId, which the stack's class implements to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 605));

  private StatusCode statusCode;
  private StatusCode[] operandStatusCodes;
  private DiagnosticInfo[] operandDiagnosticInfos;

  public ContentFilterElementResult() {
  }

  public ContentFilterElementResult(
      StatusCode statusCode,
      StatusCode[] operandStatusCodes,
      DiagnosticInfo[] operandDiagnosticInfos) {
    this.statusCode = statusCode;
    this.operandStatusCodes = operandStatusCodes;
    this.operandDiagnosticInfos = operandDiagnosticInfos;
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public StatusCode[] getOperandStatusCodes() {
    return operandStatusCodes;
  }

  public void setOperandStatusCodes(StatusCode[] operandStatusCodes) {
    this.operandStatusCodes = operandStatusCodes;
  }

  public DiagnosticInfo[] getOperandDiagnosticInfos() {
    return operandDiagnosticInfos;
  }

  public void setOperandDiagnosticInfos(DiagnosticInfo[] operandDiagnosticInfos) {
    this.operandDiagnosticInfos = operandDiagnosticInfos;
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
  public ContentFilterElementResult clone() {
    ContentFilterElementResult result = new ContentFilterElementResult();
    result.statusCode = statusCode;
    result.operandStatusCodes = operandStatusCodes == null ? null : operandStatusCodes.clone();
    result.operandDiagnosticInfos = operandDiagnosticInfos == null ? null : operandDiagnosticInfos.clone();
    return result;
  }
}
