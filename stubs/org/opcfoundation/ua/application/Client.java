// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.application;

import java.net.URI;
import java.util.concurrent.atomic.AtomicLong;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.CreateSessionRequest;
import org.opcfoundation.ua.core.CreateSessionResponse;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.FindServersRequest;
import org.opcfoundation.ua.core.FindServersResponse;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.ChannelService;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.ServerSecureChannel;
import org.opcfoundation.ua.transport.TransportChannelSettings;
import org.opcfoundation.ua.transport.https.HttpsSettings;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.opcfoundation.ua.utils.bytebuffer.ByteBufferUtils;

/**
 * A client application: opens secure channels to servers, creates sessions and finds servers.
 */
public class Client {
	private static final AtomicLong requestHandles = new AtomicLong();

	private final Application application;

	/**
	 * @param application the client application
	 */
	public Client(Application application) {
		this.application = application;
	}

	/**
	 * @param keys the application instance certificate with its key, null for a client without
	 *            security
	 * @return a new client with a new client application
	 */
	public static Client createClientApplication(KeyPair keys) {
		final Application application = new Application();
		application.getApplicationDescription().setApplicationType(ApplicationType.Client);
		if (keys != null) {
			application.addApplicationInstanceCertificate(keys);
		}
		return new Client(application);
	}

	/**
	 * Opens a secure channel to the server endpoint at the URL.
	 *
	 * @param url address of the endpoint
	 * @param endpointUri URI of the endpoint (the same as url)
	 * @param securityMode security of the channel
	 * @param serverCertificate certificate of the server, may be null
	 * @throws ServiceResultException Bad_ConnectionRejected if no endpoint is bound there
	 */
	public SecureChannel createSecureChannel(String url, String endpointUri, SecurityMode securityMode,
			Cert serverCertificate) throws ServiceResultException {
		// In this stub the endpoint URI and the server certificate are ignored, unlike the stack,
		// which uses the server certificate to secure a channel whose mode is not None.
		return open(url, null, null, securityMode);
	}

	/**
	 * Opens a secure channel to the server endpoint at the URL with the security of the endpoint
	 * description of the settings.
	 *
	 * @throws ServiceResultException Bad_ConnectionRejected if no endpoint is bound there
	 */
	public SecureChannel createSecureChannel(String url, TransportChannelSettings settings)
			throws ServiceResultException {
		final EndpointDescription d = settings.getDescription();
		SecurityMode mode = SecurityMode.NONE;
		if (d != null) {
			mode = new SecurityMode(SecurityPolicy.getSecurityPolicy(d.getSecurityPolicyUri()), d.getSecurityMode());
			if (d.getServerCertificate() != null && d.getServerCertificate().length > 0) {
				// a server certificate that cannot be read is rejected
				new Cert(d.getServerCertificate());
			}
		}
		return open(endpointAt(url, d), d, settings.getConfiguration(), mode);
	}

	/**
	 * The channel goes to the host and port of the URL, and there to the endpoint that the description
	 * names, as the endpoint URL sent when a channel opens selects it.
	 */
	private static String endpointAt(String url, EndpointDescription d) {
		if (d == null || d.getEndpointUrl() == null) {
			return url;
		}
		final URI u = URI.create(url);
		return u.getScheme() + "://" + u.getHost() + (u.getPort() < 0 ? "" : ":" + u.getPort())
				+ URI.create(d.getEndpointUrl()).getPath();
	}

	private SecureChannel open(String url, EndpointDescription description, EndpointConfiguration configuration,
			SecurityMode mode) throws ServiceResultException {
		// This stub reaches only endpoints bound by servers in the same JVM, and rejects any other
		// URL with Bad_ConnectionRejected. The stack instead connects to the server over the
		// network.
		final EndpointRegistry.Binding b = EndpointRegistry.lookup(url);
		Cert clientCertificate = null;
		if (mode.getSecurityPolicy() != SecurityPolicy.NONE) {
			final KeyPair keys = application.getApplicationInstanceCertificate();
			if (keys == null) {
				throw new ServiceResultException(StatusCodes.Bad_SecurityChecksFailed,
						"An application instance certificate is required for " + mode);
			}
			clientCertificate = keys.getCertificate();
		}
		final ServerSecureChannel peer = b.server.openChannel(b.endpoint, mode, clientCertificate);
		return new SecureChannel(url, description, configuration, mode, peer, b.server::serve);
	}

	/**
	 * Creates a session over the channel: sends the client description, a client nonce and
	 * certificate, and checks the server's signature of them.
	 *
	 * @param channel the secure channel
	 * @param maxResponseMessageSize maximum size of a response
	 * @param requestedSessionTimeout session timeout in milliseconds
	 * @param sessionName name of the session
	 * @param discoveredEndpoints if not null, each must be among the endpoints the server returns
	 * @return the new, not yet activated, session
	 * @throws ServiceResultException the error of the server, Bad_ApplicationSignatureInvalid, or
	 *             Bad_SecurityChecksFailed
	 */
	public Session createSession(SecureChannel channel, UnsignedInteger maxResponseMessageSize,
			Double requestedSessionTimeout, String sessionName, EndpointDescription[] discoveredEndpoints)
			throws ServiceResultException {
		final SecurityPolicy policy = channel.getSecurityPolicy();
		final KeyPair keys = application.getApplicationInstanceCertificate();
		final byte[] clientCertificate = policy == SecurityPolicy.NONE || keys == null ? null : keys.getCertificate()
				.getEncoded();
		final byte[] clientNonce = CryptoUtil.createNonce(32);

		final CreateSessionRequest request = new CreateSessionRequest();
		request.setRequestHeader(createRequestHeader());
		final ApplicationDescription description = application.getApplicationDescription().clone();
		if (description.getApplicationName() == null) {
			// a decoder gives an empty text for a name that was not sent
			description.setApplicationName(LocalizedText.NULL);
		}
		request.setClientDescription(description);
		final EndpointDescription target = channel.getEndpointDescription();
		if (target != null && target.getServer() != null) {
			request.setServerUri(target.getServer().getApplicationUri());
		}
		request.setEndpointUrl(channel.getEndpointUrl());
		request.setSessionName(sessionName);
		request.setClientNonce(clientNonce);
		request.setClientCertificate(clientCertificate);
		request.setRequestedSessionTimeout(requestedSessionTimeout);
		request.setMaxResponseMessageSize(maxResponseMessageSize);
		final CreateSessionResponse response = (CreateSessionResponse) channel.serviceRequest(request);
		checkServiceResult(response);

		Cert serverCertificate = null;
		if (response.getServerCertificate() != null && response.getServerCertificate().length > 0) {
			serverCertificate = new Cert(response.getServerCertificate());
		}
		if (policy != SecurityPolicy.NONE) {
			if (serverCertificate == null) {
				throw new ServiceResultException(StatusCodes.Bad_CertificateInvalid, "No server certificate");
			}
			final byte[] data = concat(clientCertificate, clientNonce);
			try {
				CryptoUtil.verifyAsymm(serverCertificate.getCertificate(), policy.getAsymmetricSignatureAlgorithm(), data,
						response.getServerSignature() == null ? null : response.getServerSignature().getSignature());
			} catch (java.security.GeneralSecurityException e) {
				throw new ServiceResultException(StatusCodes.Bad_ApplicationSignatureInvalid, e);
			}
		}
		final EndpointDescription[] serverEndpoints = response.getServerEndpoints();
		if (discoveredEndpoints != null) {
			for (EndpointDescription d : discoveredEndpoints) {
				if (find(serverEndpoints, d.getEndpointUrl(), d.getSecurityMode(), d.getSecurityPolicyUri()) == null) {
					throw new ServiceResultException(StatusCodes.Bad_SecurityChecksFailed,
							"The server endpoints differ from the discovered ones: " + d.getEndpointUrl());
				}
			}
		}
		EndpointDescription endpoint = target;
		if (endpoint == null) {
			endpoint = find(serverEndpoints, channel.getEndpointUrl(), channel.getMessageSecurityMode(),
					policy.getPolicyUri());
		}
		if (endpoint == null) {
			endpoint = find(serverEndpoints, null, channel.getMessageSecurityMode(), policy.getPolicyUri());
		}
		return new Session(endpoint, response.getSessionId(), response.getAuthenticationToken(),
				response.getServerNonce(), serverCertificate, response.getServerSoftwareCertificates());
	}

	/**
	 * Finds the servers known at a discovery URL (FindServers).
	 *
	 * @param discoveryUrl URL of a discovery endpoint
	 * @return the application descriptions
	 */
	public ApplicationDescription[] discoverApplications(String discoveryUrl) throws ServiceFaultException,
			ServiceResultException {
		final SecureChannel channel = createSecureChannel(discoveryUrl, discoveryUrl, SecurityMode.NONE, null);
		try {
			final FindServersRequest request = new FindServersRequest();
			request.setRequestHeader(createRequestHeader());
			request.setEndpointUrl(discoveryUrl);
			request.setLocaleIds(application.getLocaleIds());
			request.setServerUris(new String[0]);
			final FindServersResponse response = new ChannelService(channel).FindServers(request);
			checkServiceResult(response);
			return response.getServers();
		} finally {
			channel.close();
		}
	}

	/** @return the client application */
	public Application getApplication() {
		return application;
	}

	/** @return the HTTPS settings of the application */
	public HttpsSettings getApplicationHttpsSettings() {
		return application.getHttpsSettings();
	}

	/** @return the encoder context of the application */
	public EncoderContext getEncoderContext() {
		return application.getEncoderContext();
	}

	/**
	 * @return a request header with a new request handle and the current time
	 */
	static RequestHeader createRequestHeader() {
		final RequestHeader header = new RequestHeader();
		header.setTimestamp(DateTime.currentTime());
		header.setRequestHandle(new UnsignedInteger(requestHandles.incrementAndGet() & 0xFFFFFFFFL));
		return header;
	}

	/**
	 * @throws ServiceResultException with the service result, if it is bad
	 */
	static void checkServiceResult(ServiceResponse response) throws ServiceResultException {
		if (response.getResponseHeader() != null && response.getResponseHeader().getServiceResult() != null
				&& response.getResponseHeader().getServiceResult().isBad()) {
			throw new ServiceResultException(response.getResponseHeader().getServiceResult());
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		return ByteBufferUtils.concatenate(a == null ? new byte[0] : a, b == null ? new byte[0] : b);
	}

	private static EndpointDescription find(EndpointDescription[] endpoints, String url,
			org.opcfoundation.ua.core.MessageSecurityMode mode, String policyUri) {
		if (endpoints == null) {
			return null;
		}
		for (EndpointDescription e : endpoints) {
			if ((url == null || url.equalsIgnoreCase(e.getEndpointUrl())) && mode == e.getSecurityMode()
					&& policyUri != null && policyUri.equals(e.getSecurityPolicyUri())) {
				return e;
			}
		}
		return null;
	}
}
