// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;

/**
 * The services of the Subscription service set.
 * The server passes each request to the on-method of its service; the handler answers
 * through the request object.
 */
public interface SubscriptionServiceSetHandler {

  void onCreateSubscription(EndpointServiceRequest<CreateSubscriptionRequest, CreateSubscriptionResponse> req)
      throws ServiceFaultException;

  void onModifySubscription(EndpointServiceRequest<ModifySubscriptionRequest, ModifySubscriptionResponse> req)
      throws ServiceFaultException;

  void onSetPublishingMode(EndpointServiceRequest<SetPublishingModeRequest, SetPublishingModeResponse> req)
      throws ServiceFaultException;

  void onPublish(EndpointServiceRequest<PublishRequest, PublishResponse> req)
      throws ServiceFaultException;

  void onRepublish(EndpointServiceRequest<RepublishRequest, RepublishResponse> req)
      throws ServiceFaultException;

  void onTransferSubscriptions(EndpointServiceRequest<TransferSubscriptionsRequest, TransferSubscriptionsResponse> req)
      throws ServiceFaultException;

  void onDeleteSubscriptions(EndpointServiceRequest<DeleteSubscriptionsRequest, DeleteSubscriptionsResponse> req)
      throws ServiceFaultException;
}
