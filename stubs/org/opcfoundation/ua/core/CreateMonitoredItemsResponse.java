// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class CreateMonitoredItemsResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CreateMonitoredItemsResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 754));
  /**
   * XML is declared, but this stub has no getXmlEncodeId, which the stack's class implements to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 753));

  private ResponseHeader responseHeader;
  private MonitoredItemCreateResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public CreateMonitoredItemsResponse() {
  }

  public CreateMonitoredItemsResponse(
      ResponseHeader responseHeader,
      MonitoredItemCreateResult[] results,
      DiagnosticInfo[] diagnosticInfos) {
    this.responseHeader = responseHeader;
    this.results = results;
    this.diagnosticInfos = diagnosticInfos;
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public MonitoredItemCreateResult[] getResults() {
    return results;
  }

  public void setResults(MonitoredItemCreateResult[] results) {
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
  public CreateMonitoredItemsResponse clone() {
    CreateMonitoredItemsResponse result = new CreateMonitoredItemsResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static MonitoredItemCreateResult[] cloneAll(MonitoredItemCreateResult[] array) {
    MonitoredItemCreateResult[] copy = new MonitoredItemCreateResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
