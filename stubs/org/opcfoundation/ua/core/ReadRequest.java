// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class ReadRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReadRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 631));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 630));

  private RequestHeader requestHeader;
  private Double maxAge;
  private TimestampsToReturn timestampsToReturn;
  private ReadValueId[] nodesToRead;

  public ReadRequest() {
  }

  public ReadRequest(
      RequestHeader requestHeader,
      Double maxAge,
      TimestampsToReturn timestampsToReturn,
      ReadValueId[] nodesToRead) {
    this.requestHeader = requestHeader;
    this.maxAge = maxAge;
    this.timestampsToReturn = timestampsToReturn;
    this.nodesToRead = nodesToRead;
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Double getMaxAge() {
    return maxAge;
  }

  public void setMaxAge(Double maxAge) {
    this.maxAge = maxAge;
  }

  public TimestampsToReturn getTimestampsToReturn() {
    return timestampsToReturn;
  }

  public void setTimestampsToReturn(TimestampsToReturn timestampsToReturn) {
    this.timestampsToReturn = timestampsToReturn;
  }

  public ReadValueId[] getNodesToRead() {
    return nodesToRead;
  }

  public void setNodesToRead(ReadValueId[] nodesToRead) {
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
  public ReadRequest clone() {
    ReadRequest result = new ReadRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.maxAge = maxAge;
    result.timestampsToReturn = timestampsToReturn;
    result.nodesToRead = nodesToRead == null ? null : cloneAll(nodesToRead);
    return result;
  }

  private static ReadValueId[] cloneAll(ReadValueId[] array) {
    ReadValueId[] copy = new ReadValueId[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
