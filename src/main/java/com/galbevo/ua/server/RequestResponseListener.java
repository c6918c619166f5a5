package com.galbevo.ua.server;

import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

/**
 * Implement this to get a notification of every request that a
 * {@link ServiceHandler} has answered, together with its response.
 *
 * @see ServiceHandler#setRequestResponseListener(RequestResponseListener)
 */
public interface RequestResponseListener {
	/**
	 * Called after the response to a request has been completed, just before it is sent.
	 *
	 * @param request the service request
	 * @param response the response to it
	 */
	public void onRequestResponse(ServiceRequest request, ServiceResponse response);
}
