// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class QueryFirstResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.QueryFirstResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 618));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 617));

  private ResponseHeader responseHeader;
  private QueryDataSet[] queryDataSets;
  private byte[] continuationPoint;
  private ParsingResult[] parsingResults;
  private DiagnosticInfo[] diagnosticInfos;
  private ContentFilterResult filterResult;

  public QueryFirstResponse() {
  }

  public QueryFirstResponse(
      ResponseHeader responseHeader,
      QueryDataSet[] queryDataSets,
      byte[] continuationPoint,
      ParsingResult[] parsingResults,
      DiagnosticInfo[] diagnosticInfos,
      ContentFilterResult filterResult) {
    this.responseHeader = responseHeader;
    this.queryDataSets = queryDataSets;
    this.continuationPoint = continuationPoint;
    this.parsingResults = parsingResults;
    this.diagnosticInfos = diagnosticInfos;
    this.filterResult = filterResult;
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public QueryDataSet[] getQueryDataSets() {
    return queryDataSets;
  }

  public void setQueryDataSets(QueryDataSet[] queryDataSets) {
    this.queryDataSets = queryDataSets;
  }

  public byte[] getContinuationPoint() {
    return continuationPoint;
  }

  public void setContinuationPoint(byte[] continuationPoint) {
    this.continuationPoint = continuationPoint;
  }

  public ParsingResult[] getParsingResults() {
    return parsingResults;
  }

  public void setParsingResults(ParsingResult[] parsingResults) {
    this.parsingResults = parsingResults;
  }

  public DiagnosticInfo[] getDiagnosticInfos() {
    return diagnosticInfos;
  }

  public void setDiagnosticInfos(DiagnosticInfo[] diagnosticInfos) {
    this.diagnosticInfos = diagnosticInfos;
  }

  public ContentFilterResult getFilterResult() {
    return filterResult;
  }

  public void setFilterResult(ContentFilterResult filterResult) {
    this.filterResult = filterResult;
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
  public QueryFirstResponse clone() {
    QueryFirstResponse result = new QueryFirstResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.queryDataSets = queryDataSets == null ? null : cloneAll(queryDataSets);
    result.continuationPoint = continuationPoint == null ? null : continuationPoint.clone();
    result.parsingResults = parsingResults == null ? null : cloneAll(parsingResults);
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    result.filterResult = filterResult == null ? null : filterResult.clone();
    return result;
  }

  private static ParsingResult[] cloneAll(ParsingResult[] array) {
    ParsingResult[] copy = new ParsingResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }

  private static QueryDataSet[] cloneAll(QueryDataSet[] array) {
    QueryDataSet[] copy = new QueryDataSet[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
