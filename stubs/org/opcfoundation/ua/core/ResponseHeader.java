// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ResponseHeader implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ResponseHeader);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 394));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 393));

  private DateTime timestamp;
  private UnsignedInteger requestHandle;
  private StatusCode serviceResult;
  private DiagnosticInfo serviceDiagnostics;
  private String[] stringTable;
  private ExtensionObject additionalHeader;

  public ResponseHeader() {
  }

  public ResponseHeader(
      DateTime timestamp,
      UnsignedInteger requestHandle,
      StatusCode serviceResult,
      DiagnosticInfo serviceDiagnostics,
      String[] stringTable,
      ExtensionObject additionalHeader) {
    this.timestamp = timestamp;
    this.requestHandle = requestHandle;
    this.serviceResult = serviceResult;
    this.serviceDiagnostics = serviceDiagnostics;
    this.stringTable = stringTable;
    this.additionalHeader = additionalHeader;
  }

  public DateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
  }

  public UnsignedInteger getRequestHandle() {
    return requestHandle;
  }

  public void setRequestHandle(UnsignedInteger requestHandle) {
    this.requestHandle = requestHandle;
  }

  public StatusCode getServiceResult() {
    return serviceResult;
  }

  public void setServiceResult(StatusCode serviceResult) {
    this.serviceResult = serviceResult;
  }

  public DiagnosticInfo getServiceDiagnostics() {
    return serviceDiagnostics;
  }

  public void setServiceDiagnostics(DiagnosticInfo serviceDiagnostics) {
    this.serviceDiagnostics = serviceDiagnostics;
  }

  public String[] getStringTable() {
    return stringTable;
  }

  public void setStringTable(String[] stringTable) {
    this.stringTable = stringTable;
  }

  public ExtensionObject getAdditionalHeader() {
    return additionalHeader;
  }

  public void setAdditionalHeader(ExtensionObject additionalHeader) {
    this.additionalHeader = additionalHeader;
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
  public ResponseHeader clone() {
    ResponseHeader result = new ResponseHeader();
    result.timestamp = timestamp;
    result.requestHandle = requestHandle;
    result.serviceResult = serviceResult;
    result.serviceDiagnostics = serviceDiagnostics;
    result.stringTable = stringTable == null ? null : stringTable.clone();
    result.additionalHeader = additionalHeader;
    return result;
  }
}
