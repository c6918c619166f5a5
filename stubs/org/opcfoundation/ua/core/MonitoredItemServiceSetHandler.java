// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;

/**
 * The services of the MonitoredItem service set.
 * The server passes each request to the on-method of its service; the handler answers
 * through the request object.
 */
public interface MonitoredItemServiceSetHandler {

  void onCreateMonitoredItems(EndpointServiceRequest<CreateMonitoredItemsRequest, CreateMonitoredItemsResponse> req)
      throws ServiceFaultException;

  void onModifyMonitoredItems(EndpointServiceRequest<ModifyMonitoredItemsRequest, ModifyMonitoredItemsResponse> req)
      throws ServiceFaultException;

  void onSetMonitoringMode(EndpointServiceRequest<SetMonitoringModeRequest, SetMonitoringModeResponse> req)
      throws ServiceFaultException;

  void onSetTriggering(EndpointServiceRequest<SetTriggeringRequest, SetTriggeringResponse> req)
      throws ServiceFaultException;

  void onDeleteMonitoredItems(EndpointServiceRequest<DeleteMonitoredItemsRequest, DeleteMonitoredItemsResponse> req)
      throws ServiceFaultException;
}
