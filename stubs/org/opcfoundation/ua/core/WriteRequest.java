// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class WriteRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.WriteRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 673));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 672));

  private RequestHeader requestHeader;
  private WriteValue[] nodesToWrite;

  public WriteRequest() {
  }

  public WriteRequest(RequestHeader requestHeader, WriteValue[] nodesToWrite) {
    this.requestHeader = requestHeader;
    this.nodesToWrite = nodesToWrite;
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public WriteValue[] getNodesToWrite() {
    return nodesToWrite;
  }

  public void setNodesToWrite(WriteValue[] nodesToWrite) {
    this.nodesToWrite = nodesToWrite;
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
  public WriteRequest clone() {
    WriteRequest result = new WriteRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.nodesToWrite = nodesToWrite == null ? null : cloneAll(nodesToWrite);
    return result;
  }

  private static WriteValue[] cloneAll(WriteValue[] array) {
    WriteValue[] copy = new WriteValue[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
