// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class HistoryReadRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryReadRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 664));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 663));

  private RequestHeader requestHeader;
  private ExtensionObject historyReadDetails;
  private TimestampsToReturn timestampsToReturn;
  private Boolean releaseContinuationPoints;
  private HistoryReadValueId[] nodesToRead;

  public HistoryReadRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public ExtensionObject getHistoryReadDetails() {
    return historyReadDetails;
  }

  public void setHistoryReadDetails(ExtensionObject historyReadDetails) {
    this.historyReadDetails = historyReadDetails;
  }

  public TimestampsToReturn getTimestampsToReturn() {
    return timestampsToReturn;
  }

  public void setTimestampsToReturn(TimestampsToReturn timestampsToReturn) {
    this.timestampsToReturn = timestampsToReturn;
  }

  public Boolean getReleaseContinuationPoints() {
    return releaseContinuationPoints;
  }

  public void setReleaseContinuationPoints(Boolean releaseContinuationPoints) {
    this.releaseContinuationPoints = releaseContinuationPoints;
  }

  public HistoryReadValueId[] getNodesToRead() {
    return nodesToRead;
  }

  public void setNodesToRead(HistoryReadValueId[] nodesToRead) {
    this.nodesToRead = nodesToRead;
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
  public HistoryReadRequest clone() {
    HistoryReadRequest result = new HistoryReadRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.historyReadDetails = historyReadDetails;
    result.timestampsToReturn = timestampsToReturn;
    result.releaseContinuationPoints = releaseContinuationPoints;
    result.nodesToRead = nodesToRead == null ? null : cloneAll(nodesToRead);
    return result;
  }

  private static HistoryReadValueId[] cloneAll(HistoryReadValueId[] array) {
    HistoryReadValueId[] copy = new HistoryReadValueId[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
