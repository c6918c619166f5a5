// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class ParsingResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ParsingResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 612));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 611));

  private StatusCode statusCode;
  private StatusCode[] dataStatusCodes;
  private DiagnosticInfo[] dataDiagnosticInfos;

  public ParsingResult() {
  }

  public ParsingResult(
      StatusCode statusCode,
      StatusCode[] dataStatusCodes,
      DiagnosticInfo[] dataDiagnosticInfos) {
    this.statusCode = statusCode;
    this.dataStatusCodes = dataStatusCodes;
    this.dataDiagnosticInfos = dataDiagnosticInfos;
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public StatusCode[] getDataStatusCodes() {
    return dataStatusCodes;
  }

  public void setDataStatusCodes(StatusCode[] dataStatusCodes) {
    this.dataStatusCodes = dataStatusCodes;
  }

  public DiagnosticInfo[] getDataDiagnosticInfos() {
    return dataDiagnosticInfos;
  }

  public void setDataDiagnosticInfos(DiagnosticInfo[] dataDiagnosticInfos) {
    this.dataDiagnosticInfos = dataDiagnosticInfos;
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
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public ParsingResult clone() {
    ParsingResult result = new ParsingResult();
    result.statusCode = statusCode;
    result.dataStatusCodes = dataStatusCodes == null ? null : dataStatusCodes.clone();
    result.dataDiagnosticInfos = dataDiagnosticInfos == null ? null : dataDiagnosticInfos.clone();
    return result;
  }
}
