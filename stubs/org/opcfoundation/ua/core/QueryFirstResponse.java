// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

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

  public QueryFirstResponse() {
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

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public QueryFirstResponse clone() {
    QueryFirstResponse result = new QueryFirstResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.queryDataSets = queryDataSets == null ? null : cloneAll(queryDataSets);
    result.continuationPoint = continuationPoint == null ? null : continuationPoint.clone();
    return result;
  }

  private static QueryDataSet[] cloneAll(QueryDataSet[] array) {
    QueryDataSet[] copy = new QueryDataSet[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
