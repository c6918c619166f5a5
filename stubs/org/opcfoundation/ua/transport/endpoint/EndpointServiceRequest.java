// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.endpoint;

import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.ServiceFault;
import org.opcfoundation.ua.transport.ServerSecureChannel;
import org.opcfoundation.ua.transport.impl.AsyncResultImpl;

/**
 * A request received by a server, with the channel it came on. The response may be sent at any
 * later time and from any thread; it completes the client's pending result.
 *
 * @param <Req> request type
 * @param <Res> response type
 */
public class EndpointServiceRequest<Req extends ServiceRequest, Res extends ServiceResponse> {
	private final Req request;
	private final ServerSecureChannel channel;
	private final AsyncResultImpl<ServiceResponse> result;

	/**
	 * @param request the request
	 * @param channel the channel it came on
	 * @param result the client's pending result, completed by the response
	 */
	public EndpointServiceRequest(Req request, ServerSecureChannel channel, AsyncResultImpl<ServiceResponse> result) {
		this.request = request;
		this.channel = channel;
		this.result = result;
	}

	/** @return the channel the request came on */
	public ServerSecureChannel getChannel() {
		return channel;
	}

	/** @return the request */
	public Req getRequest() {
		return request;
	}

	/**
	 * Answers the request with a fault; the client gets a ServiceFaultException.
	 *
	 * @param fault the fault
	 */
	public void sendFault(ServiceFault fault) {
		result.setError(new ServiceFaultException(fault));
	}

	/**
	 * Answers the request. The client receives a copy, as it would from the wire (an unset
	 * header, service result or request handle filled in).
	 *
	 * @param response the response
	 */
	public void sendResponse(Res response) {
		final ServiceResponse copy = (ServiceResponse) response.clone();
		if (copy.getResponseHeader() == null) {
			copy.setResponseHeader(new ResponseHeader());
		}
		final ResponseHeader h = copy.getResponseHeader();
		if (h.getServiceResult() == null) {
			// an unset status arrives as Good, as from the wire
			h.setServiceResult(StatusCode.GOOD);
		}
		if (h.getRequestHandle() == null) {
			h.setRequestHandle(request.getRequestHeader().getRequestHandle());
		}
		result.setResult(copy);
	}

	@Override
	public String toString() {
		return request.getClass().getSimpleName() + " on " + channel;
	}
}
