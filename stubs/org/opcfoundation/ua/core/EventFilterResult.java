// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;

public class EventFilterResult extends MonitoringFilterResult {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EventFilterResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 736));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 735));

  private StatusCode[] selectClauseResults;
  private DiagnosticInfo[] selectClauseDiagnosticInfos;
  private ContentFilterResult whereClauseResult;

  public EventFilterResult() {
  }

  public StatusCode[] getSelectClauseResults() {
    return selectClauseResults;
  }

  public void setSelectClauseResults(StatusCode[] selectClauseResults) {
    this.selectClauseResults = selectClauseResults;
  }

  public DiagnosticInfo[] getSelectClauseDiagnosticInfos() {
    return selectClauseDiagnosticInfos;
  }

  public void setSelectClauseDiagnosticInfos(DiagnosticInfo[] selectClauseDiagnosticInfos) {
    this.selectClauseDiagnosticInfos = selectClauseDiagnosticInfos;
  }

  public ContentFilterResult getWhereClauseResult() {
    return whereClauseResult;
  }

  public void setWhereClauseResult(ContentFilterResult whereClauseResult) {
    this.whereClauseResult = whereClauseResult;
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
  public EventFilterResult clone() {
    EventFilterResult result = new EventFilterResult();
    result.selectClauseResults = selectClauseResults == null ? null : selectClauseResults.clone();
    result.selectClauseDiagnosticInfos = selectClauseDiagnosticInfos == null ? null : selectClauseDiagnosticInfos.clone();
    result.whereClauseResult = whereClauseResult == null ? null : whereClauseResult.clone();
    return result;
  }
}
