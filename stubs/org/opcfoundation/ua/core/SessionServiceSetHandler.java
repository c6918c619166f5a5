// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;

/**
 * The services of the Session service set.
 * The server passes each request to the on-method of its service; the handler answers
 * through the request object.
 */
public interface SessionServiceSetHandler {

  void onCreateSession(EndpointServiceRequest<CreateSessionRequest, CreateSessionResponse> req)
      throws ServiceFaultException;

  void onActivateSession(EndpointServiceRequest<ActivateSessionRequest, ActivateSessionResponse> req)
      throws ServiceFaultException;

  void onCloseSession(EndpointServiceRequest<CloseSessionRequest, CloseSessionResponse> req)
      throws ServiceFaultException;

  void onCancel(EndpointServiceRequest<CancelRequest, CancelResponse> req)
      throws ServiceFaultException;
}
