// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.impl.AsyncResultImpl;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;

/**
 * The server's view of a secure channel: the endpoint it was opened on, its security and the
 * client certificate. Requests that are waiting for a response fail when the channel closes.
 */
public class ServerSecureChannel {
	private final int secureChannelId;
	private final Endpoint endpoint;
	private final SecurityMode securityMode;
	private final Cert remoteCertificate;
	private volatile boolean open = true;
	private final Set<AsyncResultImpl<?>> pending = ConcurrentHashMap.newKeySet();

	/**
	 * @param secureChannelId id of the channel
	 * @param endpoint the endpoint the channel is opened on
	 * @param securityMode security policy and message security mode of the channel
	 * @param remoteCertificate certificate of the client, null without security
	 */
	public ServerSecureChannel(int secureChannelId, Endpoint endpoint, SecurityMode securityMode,
			Cert remoteCertificate) {
		this.secureChannelId = secureChannelId;
		this.endpoint = endpoint;
		this.securityMode = securityMode;
		this.remoteCertificate = remoteCertificate;
	}

	/**
	 * Closes the channel; requests waiting for a response fail with Bad_SecureChannelClosed.
	 */
	public void close() {
		open = false;
		for (AsyncResultImpl<?> r : pending) {
			r.setError(new ServiceResultException(StatusCodes.Bad_SecureChannelClosed, "Secure channel closed"));
		}
		pending.clear();
	}

	/** @return the endpoint the channel was opened on */
	public Endpoint getEndpoint() {
		return endpoint;
	}

	/** @return the message security mode */
	public MessageSecurityMode getMessageSecurityMode() {
		return securityMode.getMessageSecurityMode();
	}

	/** @return the client certificate, null if none */
	public Cert getRemoteCertificate() {
		return remoteCertificate;
	}

	/** @return the channel id */
	public int getSecureChannelId() {
		return secureChannelId;
	}

	/** @return the security policy */
	public SecurityPolicy getSecurityPolicy() {
		return securityMode.getSecurityPolicy();
	}

	/** @return true until the channel is closed */
	public boolean isOpen() {
		return open;
	}

	/** @return true if the security policy is not None */
	public boolean needsCertificate() {
		return securityMode.getSecurityPolicy() != SecurityPolicy.NONE;
	}

	/**
	 * Registers a request waiting for its response, so that it fails when the channel closes.
	 *
	 * @return false if the channel is already closed
	 */
	boolean addPending(AsyncResultImpl<?> result) {
		pending.removeIf(AsyncResultImpl::isDone);
		pending.add(result);
		if (!open) {
			pending.remove(result);
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "ServerSecureChannel[id=" + secureChannelId + ", " + endpoint.getEndpointUrl() + ", " + securityMode
				+ "]";
	}
}
