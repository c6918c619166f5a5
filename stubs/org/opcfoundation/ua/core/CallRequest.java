// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class CallRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CallRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 712));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 711));

  private RequestHeader requestHeader;
  private CallMethodRequest[] methodsToCall;

  public CallRequest() {
  }

  public CallRequest(RequestHeader requestHeader, CallMethodRequest[] methodsToCall) {
    this.requestHeader = requestHeader;
    this.methodsToCall = methodsToCall;
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public CallMethodRequest[] getMethodsToCall() {
    return methodsToCall;
  }

  public void setMethodsToCall(CallMethodRequest[] methodsToCall) {
    this.methodsToCall = methodsToCall;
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
  public CallRequest clone() {
    CallRequest result = new CallRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.methodsToCall = methodsToCall == null ? null : cloneAll(methodsToCall);
    return result;
  }

  private static CallMethodRequest[] cloneAll(CallMethodRequest[] array) {
    CallMethodRequest[] copy = new CallMethodRequest[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
