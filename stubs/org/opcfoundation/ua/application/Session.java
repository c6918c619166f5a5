// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.application;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.SignedSoftwareCertificate;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.security.Cert;

/**
 * A session created with a server: its endpoint, ids, the latest server nonce and the server's
 * certificates.
 */
public class Session {
	private final EndpointDescription endpoint;
	private final NodeId sessionId;
	private final NodeId authenticationToken;
	private final Cert serverCertificate;
	private final SignedSoftwareCertificate[] serverSoftwareCertificates;
	private volatile byte[] serverNonce;

	Session(EndpointDescription endpoint, NodeId sessionId, NodeId authenticationToken, byte[] serverNonce,
			Cert serverCertificate, SignedSoftwareCertificate[] serverSoftwareCertificates) {
		this.endpoint = endpoint;
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.serverNonce = serverNonce;
		this.serverCertificate = serverCertificate;
		this.serverSoftwareCertificates = serverSoftwareCertificates;
	}

	/**
	 * Attaches the session to a secure channel; the session must then be activated on it.
	 *
	 * @param channel the channel
	 * @param client the client application
	 * @return the service proxy of the session on the channel
	 */
	public SessionChannel createSessionChannel(SecureChannel channel, Client client) {
		return new SessionChannel(client, this, channel);
	}

	/** @return the token that identifies the session in every request */
	public NodeId getAuthenticationToken() {
		return authenticationToken;
	}

	/** @return the endpoint of the session */
	public EndpointDescription getEndpoint() {
		return endpoint;
	}

	/** @return the server certificate from CreateSession, null if none */
	public Cert getServerCertificate() {
		return serverCertificate;
	}

	/** @return the latest server nonce (from CreateSession or the last ActivateSession) */
	public byte[] getServerNonce() {
		return serverNonce;
	}

	/** @return the software certificates of the server */
	public SignedSoftwareCertificate[] getServerSoftwareCertificates() {
		return serverSoftwareCertificates;
	}

	/** @return the session id */
	public NodeId getSessionId() {
		return sessionId;
	}

	void setServerNonce(byte[] serverNonce) {
		this.serverNonce = serverNonce;
	}

	@Override
	public String toString() {
		return "Session[" + sessionId + ", " + (endpoint == null ? null : endpoint.getEndpointUrl()) + "]";
	}
}
