// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.opcfoundation.ua.transport.impl.AsyncResultImpl;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;

/**
 * The client side of a secure channel to a server in this process. Requests are handed to the
 * server as copies; the server answers through the returned {@link AsyncResult}.
 */
public class SecureChannel {
	/** Operation timeout used when neither the request nor the configuration gives one. */
	private static final long DEFAULT_TIMEOUT = 120000;

	private final String endpointUrl;
	private final EndpointDescription endpointDescription;
	private final EndpointConfiguration configuration;
	private final SecurityMode securityMode;
	private final ServerSecureChannel peer;
	private final Consumer<EndpointServiceRequest<ServiceRequest, ServiceResponse>> server;
	private volatile boolean open = true;

	/**
	 * @param endpointUrl URL the channel was opened to
	 * @param endpointDescription the endpoint, null if not known
	 * @param configuration channel configuration, may be null
	 * @param securityMode security of the channel
	 * @param peer the server side of the channel
	 * @param server receives the requests
	 */
	public SecureChannel(String endpointUrl, EndpointDescription endpointDescription,
			EndpointConfiguration configuration, SecurityMode securityMode,
			ServerSecureChannel peer, Consumer<EndpointServiceRequest<ServiceRequest, ServiceResponse>> server) {
		this.endpointUrl = endpointUrl;
		this.endpointDescription = endpointDescription;
		this.configuration = configuration;
		this.securityMode = securityMode;
		this.peer = peer;
		this.server = server;
	}

	/**
	 * Closes the channel; requests waiting for a response fail with Bad_SecureChannelClosed.
	 */
	public void close() {
		open = false;
		peer.close();
	}

	/**
	 * Closes the channel without waiting.
	 *
	 * @return the completed result, holding this channel
	 */
	public AsyncResult<SecureChannel> closeAsync() {
		close();
		final AsyncResultImpl<SecureChannel> r = new AsyncResultImpl<>();
		r.setResultSync(this);
		return r;
	}

	/**
	 * Releases the channel (closes it if still open).
	 */
	public void dispose() {
		close();
	}

	/** @return the endpoint description given when opening, null if none */
	public EndpointDescription getEndpointDescription() {
		return endpointDescription;
	}

	/** @return the URL the channel was opened to */
	public String getEndpointUrl() {
		return endpointUrl;
	}

	/** @return the message security mode */
	public MessageSecurityMode getMessageSecurityMode() {
		return securityMode.getMessageSecurityMode();
	}

	/** @return the security policy */
	public SecurityPolicy getSecurityPolicy() {
		return securityMode.getSecurityPolicy();
	}

	/** @return true while neither side has closed the channel */
	public boolean isOpen() {
		return open && peer.isOpen();
	}

	/**
	 * Sends a request and waits for the response, at most for the request's timeout hint (or the
	 * operation timeout of the configuration).
	 *
	 * @return the response
	 * @throws ServiceResultException a ServiceFaultException for a fault, Bad_Timeout, or
	 *             Bad_SecureChannelClosed
	 */
	public ServiceResponse serviceRequest(ServiceRequest request) throws ServiceResultException {
		return serviceRequestAsync(request).waitForResult(timeoutOf(request), TimeUnit.MILLISECONDS);
	}

	/**
	 * Sends a request without waiting.
	 *
	 * @return the pending response
	 */
	public AsyncResult<ServiceResponse> serviceRequestAsync(ServiceRequest request) {
		final AsyncResultImpl<ServiceResponse> result = new AsyncResultImpl<>();
		if (!isOpen() || !peer.addPending(result)) {
			result.setError(new ServiceResultException(StatusCodes.Bad_SecureChannelClosed, "Secure channel closed"));
			return result;
		}
		final ServiceRequest copy = (ServiceRequest) request.clone();
		if (copy.getRequestHeader() == null) {
			copy.setRequestHeader(new RequestHeader());
		}
		withWireDefaults(copy.getRequestHeader());
		server.accept(new EndpointServiceRequest<>(copy, peer, result));
		return result;
	}

	/**
	 * Gives the unset header fields the values a decoder produces for them: a missing header or
	 * number arrives as zero, a missing token as the null NodeId, a missing time as the minimum.
	 */
	private static void withWireDefaults(RequestHeader header) {
		if (header.getAuthenticationToken() == null) {
			header.setAuthenticationToken(NodeId.NULL);
		}
		if (header.getTimestamp() == null) {
			header.setTimestamp(DateTime.MIN_VALUE);
		}
		if (header.getRequestHandle() == null) {
			header.setRequestHandle(UnsignedInteger.ZERO);
		}
		if (header.getReturnDiagnostics() == null) {
			header.setReturnDiagnostics(UnsignedInteger.ZERO);
		}
		if (header.getTimeoutHint() == null) {
			header.setTimeoutHint(UnsignedInteger.ZERO);
		}
	}

	private long timeoutOf(ServiceRequest request) {
		if (request.getRequestHeader() != null) {
			final UnsignedInteger hint = request.getRequestHeader().getTimeoutHint();
			if (hint != null && hint.longValue() > 0) {
				return hint.longValue();
			}
		}
		if (configuration != null) {
			final Integer t = configuration.getOperationTimeout();
			if (t != null && t > 0) {
				return t;
			}
		}
		return DEFAULT_TIMEOUT;
	}

	@Override
	public String toString() {
		return "SecureChannel[id=" + peer.getSecureChannelId() + ", " + endpointUrl + ", " + securityMode + "]";
	}
}
