// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;

/**
 * The services of the Attribute service set.
 * The server passes each request to the on-method of its service; the handler answers
 * through the request object.
 */
public interface AttributeServiceSetHandler {

  void onRead(EndpointServiceRequest<ReadRequest, ReadResponse> req)
      throws ServiceFaultException;

  void onHistoryRead(EndpointServiceRequest<HistoryReadRequest, HistoryReadResponse> req)
      throws ServiceFaultException;

  void onWrite(EndpointServiceRequest<WriteRequest, WriteResponse> req)
      throws ServiceFaultException;

  void onHistoryUpdate(EndpointServiceRequest<HistoryUpdateRequest, HistoryUpdateResponse> req)
      throws ServiceFaultException;
}
