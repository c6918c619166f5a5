// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class ModifyMonitoredItemsResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ModifyMonitoredItemsResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 766));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 765));

  private ResponseHeader responseHeader;
  private MonitoredItemModifyResult[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public ModifyMonitoredItemsResponse() {
  }

  public ModifyMonitoredItemsResponse(
      ResponseHeader responseHeader,
      MonitoredItemModifyResult[] results,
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

  public MonitoredItemModifyResult[] getResults() {
    return results;
  }

  public void setResults(MonitoredItemModifyResult[] results) {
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
  public ModifyMonitoredItemsResponse clone() {
    ModifyMonitoredItemsResponse result = new ModifyMonitoredItemsResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.results = results == null ? null : cloneAll(results);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }

  private static MonitoredItemModifyResult[] cloneAll(MonitoredItemModifyResult[] array) {
    MonitoredItemModifyResult[] copy = new MonitoredItemModifyResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
