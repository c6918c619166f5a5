// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;

/**
 * The services of the Method service set.
 * The server passes each request to the on-method of its service; the handler answers
 * through the request object.
 */
public interface MethodServiceSetHandler {

  void onCall(EndpointServiceRequest<CallRequest, CallResponse> req)
      throws ServiceFaultException;
}
