// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class HistoryUpdateRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryUpdateRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 700));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 699));

  private RequestHeader requestHeader;
  private ExtensionObject[] historyUpdateDetails;

  public HistoryUpdateRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public ExtensionObject[] getHistoryUpdateDetails() {
    return historyUpdateDetails;
  }

  public void setHistoryUpdateDetails(ExtensionObject[] historyUpdateDetails) {
    this.historyUpdateDetails = historyUpdateDetails;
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
  public HistoryUpdateRequest clone() {
    HistoryUpdateRequest result = new HistoryUpdateRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.historyUpdateDetails = historyUpdateDetails == null ? null : historyUpdateDetails.clone();
    return result;
  }
}
