package com.galbevo.ua.server;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.CodegenModel;
import com.galbevo.ua.ModelException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.UaAddress;
import com.galbevo.ua.UaAddressSpace;
import com.galbevo.ua.UaApplication;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.ServerConnectionException;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.io.IoManagerListener;
import com.galbevo.ua.types.opcua.BuildInfoType;
import com.galbevo.ua.types.opcua.SessionSecurityDiagnosticsType;
import com.galbevo.ua.types.opcua.server.BaseObjectTypeNode;
import com.galbevo.ua.types.opcua.server.BaseVariableTypeNode;
import com.galbevo.ua.types.opcua.server.InformationModel;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.application.Application;
import org.opcfoundation.ua.application.Server;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.FindServersRequest;
import org.opcfoundation.ua.core.FindServersResponse;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.RegisterServerRequest;
import org.opcfoundation.ua.core.RegisterServerResponse;
import org.opcfoundation.ua.core.RegisteredServer;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.SignedSoftwareCertificate;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.Endpoint;
import org.opcfoundation.ua.transport.UriUtil;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.opcfoundation.ua.transport.https.HttpsServer;
import org.opcfoundation.ua.transport.https.HttpsSettings;
import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.utils.EndpointUtil;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * <p>
 * Implementation of an OPC UA Server. You should instantiate UaServer and set
 * the application identity before starting the server.
 * </p>
 * <p>
 * Example code:<br/>
 * UaServer server = new UaServer();<br/>
 * ...<br/>
 * server.setApplicationIdentity(identity);<br/>
 * server.init();<br/>
 * server.start();
 * </p>
 * <p>
 * After calling start, UaServer can be stopped by calling the {@link #shutdown}
 * method with proper parameters, or a simple {@link #close} call will force a
 * close for test purposes.
 * </p>
 */
public class UaServer extends UaApplication {

	private static final EnumSet<AccessLevel> READONLY = EnumSet.of(AccessLevel.CurrentRead);
	static Logger logger = LoggerFactory.getLogger(UaServer.class);

	/**
	 * Helper to convert {@link UaServer}'s available information to
	 * {@link RegisteredServer}.
	 *
	 * @param semaphoreFilePath
	 *            optional path to a semaphore file
	 * @param online
	 *            whether the server is online
	 * @param server
	 *            the product information to include in the registration
	 * @return a RegisteredServer containing the information required to
	 *         register the UA server to a discovery server.
	 */
	protected static RegisteredServer toRegisteredServer(String semaphoreFilePath,
	                                                     boolean online,
	                                                     UaServer server) {
		// The discovery URLs come from the application description, which
		// updateApplicationDescription() fills. Registering before that sends whatever URLs the
		// description held before.
		final ApplicationDescription d = server.getApplicationIdentity().getApplicationDescription();
		logger.debug("toRegisteredServer: d={}", d);
		return new RegisteredServer(d.getApplicationUri(), d.getProductUri(),
				new LocalizedText[] {d.getApplicationName()}, d.getApplicationType(),
				d.getGatewayServerUri(), d.getDiscoveryUrls(), semaphoreFilePath, online);
	}

	/**
	 * Computes the security level of an endpoint from its message security
	 * mode and security policy.
	 *
	 * @param mode
	 * @return the security level
	 */
	public static UnsignedByte getEndpointSecurityLevel(SecurityMode mode) {
		// Level is (MessageSecurityMode value - 1) * 3 * policy rank. The mode values are None=1,
		// Sign=2 and SignAndEncrypt=3, so the factor is 0, 3 or 6. For example, SignAndEncrypt
		// with Basic256 gives 6 * 2 = 12, and Sign with Basic128Rsa15 gives 3 * 1 = 3. Any None
		// mode gives 0 whatever the policy.
		final int theFactor = (mode.getMessageSecurityMode().getValue() - 1) * 3;
		final String uri = mode.getSecurityPolicy().getPolicyUri();
		// Policy URIs that match no branch keep rank 0, so the endpoint gets level 0 even when
		// signed or encrypted.
		int p = 0;
		if (uri.equals("http://opcfoundation.org/UA/SecurityPolicy#None")
				|| uri.equals("http://opcfoundation.org/UA-Profile/Securitypolicy/None")) {
			p = 0;
		} else if (uri.equals("http://opcfoundation.org/UA/SecurityPolicy#Basic128Rsa15")
				|| uri.equals("http://opcfoundation.org/UA-Profile/Securitypolicy/Basic128Rsa15")) {
			p = 1;
		} else if (uri.equals("http://opcfoundation.org/UA/SecurityPolicy#Basic256")
				|| uri.equals("http://opcfoundation.org/UA-Profile/Securitypolicy/Basic128Rsa15")) {
			p = 2;
		}
		return UnsignedByte.valueOf(theFactor * p);
	}

	protected ApplicationIdentity applicationIdentity;

	protected ServiceHandler attributeServiceHandler;

	protected Set<String> discoveryUris;
	/**
	 * Holds both HTTPS and plain HTTP URIs.
	 */
	protected Set<String> httpsUris;

	protected SecurityMode[] securityModes = SecurityMode.ALL;

	protected Set<String> serverUris;
	// The keep-alive task for the DiscoveryServer
	private DiscoveryRegistrationTask registrationTask;
	protected SessionManager sessionManager;

	/**
	 * SessionManager instances call these when a session is created or closed.
	 */
	protected final SessionManagerListener sessionManagerListener = new SessionManagerAdapter() {

		@Override
		public final boolean onActivateSession(Session session, ServerUserIdentity userIdentity)
				throws StatusException {
			logger.debug("onActivateSession: userIdentity={}", userIdentity);
			return validateUserIdentity(session, userIdentity);
		}

		@Override
		public final void onActivateSessionError(Session session, UserIdentityToken userToken,
				Exception e) {
			validateUserError(session, userToken, e);
		}

		@Override
		public final void onAfterActivateSession(Session session) {
			logger.debug("onAfterActivateSession: session={} (doing nothing)", session);
		}

		@Override
		public final void onCancelSession(Session session) {
			if (logger.isDebugEnabled()) {
				logger.debug("onCancelSession: session={} (doing nothing)", session);
			}
		}

		@Override
		public final void onCloseSession(Session session, boolean deleteSubscriptions) {
			logger.debug("onCloseSession: session={} deleteSubscriptions={} (doing nothing)",
					session, deleteSubscriptions);
		}

		@Override
		public final void onCreateSession(Session session) throws StatusException {
			logger.debug("onCreateSession: session={}", session);
			// The client certificate is checked only on channels with signing or encryption; with
			// None it is not checked.
			if (!session.getChannel().getMessageSecurityMode().equals(MessageSecurityMode.None)) {
				final StatusCode validationError = validateApplicationCertificate(
						session.getClientIdentity());
				if (!validationError.isGood()) {
					throw new StatusException(validationError);
				}
			}
		}
	};

	protected SessionServiceHandler sessionServiceHandler;
	protected SubscriptionManager subscriptionManager;
	protected SubscriptionServiceHandler subscriptionServiceHandler;
	protected NodeManagerRoot nodeManagerRoot;
	protected UaServerListener listener;
	protected NodeManagementServiceHandler nodeServiceHandler;
	protected NodeManagerTable nodeManagerTable;

	protected NodeManagerUaServer nodeManagerUaServer;

	/*
	 * True until the first successful initialization.
	 */
	private volatile boolean firstRun = true;

	private final AtomicReference<DiscoveryServer> discoveryServerRef = new AtomicReference<>(null);
	// DiscoveryServer: Alternative address for the DiscoveryServerUrl parameter
	// in RegisterServer.
	private UaAddress discoveryServerAddress = null;
	// DiscoveryServer: Maximum time interval between registration for this
	// server. The default is 10 minutes.
	private long discoveryServerRegistrationPeriod = 10;
	/**
	 * Non-null only while periodic registration is scheduled. An offline registration cancels it
	 * and sets it back to null.
	 */
	private Timer discoveryRegistrationTimer = null;
	private boolean discoveryEndpointEnabled = true;

	/**
	 * List of set bind addresses; null means that the addresses of the host
	 * are used as default.
	 */
	private Set<InetAddress> bindAddresses = null;
	/**
	 * Per-protocol bind addresses; protocols without an entry use bindAddresses.
	 */
	private final Map<Protocol, Set<InetAddress>> bindAddressesByProtocol = new HashMap<>();

	/**
	 * The endpoint configuration to use for the server.
	 */
	private EndpointConfiguration endpointConfiguration = EndpointConfiguration.defaults();

	private final Set<String> hostNames = new HashSet<>();

	private HttpsSettings httpsSettings = new HttpsSettings();

	private int httpsWorkerThreadCount = 10;

	private boolean initialized = false;

	/**
	 * Port per protocol; a missing entry reads as 0, meaning the transport is not used.
	 */
	private final Map<Protocol, Integer> ports = new TreeMap<>();

	private volatile boolean running;

	private boolean enableIPv6 = false;

	/**
	 * Should {@link #start()} fail if any of the endpoints fail to bind?
	 * <p>
	 * Default is true, meaning that {@link #start()} will fail if any endpoint
	 * fails to bind. False means that the start may succeed even if all
	 * endpoints are not available.
	 */
	private boolean failOnBindError = true;

	private boolean useAllIpAddresses;

	private boolean useCanonicalHostName = true;

	private boolean useHostName = true;

	private boolean useLocalhost = false;

	private final List<UserTokenPolicy> userTokenPolicies = new ArrayList<>();

	private UserValidator userValidator;

	private final Server server = Server.createServerApplication();

	private String serverName = "";

	private final Map<Protocol, String> serverNames = new TreeMap<>();

	/**
	 * null until the first init().
	 */
	private List<EndpointDescription> endpoints;

	/**
	 * Create a new UaServer with default settings.
	 */
	public UaServer() {
		// Register the basic models
		registerModel(InformationModel.MODEL);

		// and the default factory classes they have
		final List factory = new ArrayList<>();
		// The base object and variable type classes are registered at construction, before any
		// model is loaded.
		factory.add(BaseVariableTypeNode.class);
		factory.add(BaseObjectTypeNode.class);
		registerClasses(factory);
	}

	/**
	 * Adds a new endpoint with the given security mode and policy to the
	 * server. The endpoint is added to the server and the application server
	 * instance.
	 *
	 * @param endpointUrl
	 *            Endpoint URL
	 * @param mode
	 *            Combination of SecurityMode and SecurityPolicy
	 * @param userTokenPolicies
	 *            if not empty, the UserTokenPolicies are used for this new
	 *            endpoint
	 * @throws UaServerException
	 *             if the server is running
	 */
	public void addEndpoint(String endpointUrl, SecurityMode mode,
			UserTokenPolicy... userTokenPolicies) throws UaServerException {
		// endpoints is null until init() runs initEndpoints, so this also requires an initialised
		// server.
		if (isRunning()) {
			throw new UaServerException("Cannot define endpoints when running");
		}
		// An empty varargs list means the server's configured policies are used.
		final UserTokenPolicy[] tokenPolicies = userTokenPolicies.length > 0 ? userTokenPolicies
				: getUserTokenPolicies();
		endpoints.add(new EndpointDescription(endpointUrl, getApplicationIdentity()
				.getApplicationDescription(), getApplicationIdentity().getCertificate()
				.getEncoded(), mode.getMessageSecurityMode(),
				mode.getSecurityPolicy().getPolicyUri(), tokenPolicies, null,
				getEndpointSecurityLevel(mode)));

		if (logger.isDebugEnabled()) {
			final StringBuilder tokens = new StringBuilder(" [");
			for (final UserTokenPolicy p : tokenPolicies) {
				tokens.append(p.getTokenType());
				tokens.append(",");
			}
			// The trailing comma becomes the closing bracket: Anonymous and UserName give "
			// [Anonymous,UserName]". With no policies the "[" is replaced, giving " ]".
			tokens.setCharAt(tokens.length() - 1, ']');
			logger.debug("Endpoint added: {} {} {}", endpointUrl, mode, tokens);
		}
	}

	/**
	 * Adds a host (name or IP address) that this server application listens to.
	 * The host is included in endpoint declarations for each secure mode. The
	 * host can be added also when UaServer is running, but #getEndpoints shows
	 * the actual endpoints used.
	 *
	 * @param hostName
	 *            name of host to be added
	 * @throws UaServerException
	 * @return array of endpoint Uri's added for the given host name.
	 */
	public String[] addEndpointHost(String hostName) throws UaServerException {
		// Set by getServerUris(). The first call there initialises serverUris before calling this
		// method.
		if (serverUris == null) {
			throw new RuntimeException("Cannot call addEndpointHost() before UaServer.init() is called");
		}
		final int tcpPort = getPort();
		List<String> uris = new ArrayList<>();
		// Protocols with no port, or a port of 0 or less, produce no URI.
		if (tcpPort > 0) {
			final String uri = formatUri(Protocol.OpcTcp, hostName, tcpPort,
					getServerName(Protocol.OpcTcp));
			this.serverUris.add(uri);
			uris.add(uri);
			// Before init only URIs are recorded; initEndpoints later makes the endpoints from
			// serverUris. After init, endpoints are added directly.
			if (this.initialized) {
				for (final SecurityMode mode : this.securityModes) {
					addEndpoint(uri, mode, getUserTokenPolicies());
				}
			}
			if (getServerName(Protocol.OpcTcp) != null) {
				this.discoveryUris.add(formatUri(Protocol.OpcTcp, hostName, tcpPort, null));
			}
		}

		final int httpsPort = getPort(Protocol.Https);
		if (httpsPort > 0) {
			final String uri = formatUri(Protocol.Https, hostName, httpsPort,
					getServerName(Protocol.Https));
			this.httpsUris.add(uri);
			uris.add(uri);
			if (this.initialized) {
				addEndpoint(uri, SecurityMode.NONE, getUserTokenPolicies());
			}
			if (getServerName(Protocol.Https) != null) {
				this.discoveryUris.add(formatUri(Protocol.Https, hostName, httpsPort, null));
			}
		}

		final int httpPort = getPort(Protocol.Http);
		if (httpPort > 0) {
			final String uri = formatUri(Protocol.Http, hostName, httpPort,
					getServerName(Protocol.Http));
			// Plain HTTP URIs are kept in httpsUris too, so they get the same non-secure handling.
			this.httpsUris.add(uri);
			uris.add(uri);
			if (this.initialized) {
				addEndpoint(uri, SecurityMode.NONE, getUserTokenPolicies());
			}
			if (getServerName(Protocol.Http) != null) {
				this.discoveryUris.add(formatUri(Protocol.Http, hostName, httpPort, null));
			}
		}

		// Also fills the host name list that getHostNames() returns.
		this.hostNames.add(hostName);
		return uris.toArray(new String[uris.size()]);
	}

	/**
	 * You can specify additional Locale's that the server returns localized
	 * texts in. You can get the list of supported locales by calling
	 * getLocales().
	 * <p>
	 * You can call this during program startup, before init().
	 *
	 * @param locale
	 *            the locale to add
	 * @see #removeLocale(Locale)
	 * @see #getLocales()
	 */
	public void addLocale(Locale locale) throws UaServerException {
		checkNotInitialized("Locales");
		server.getApplication().addLocale(locale);
	}

	/**
	 * Adds a new service handler to the application server instance.
	 *
	 * @param serviceHandler
	 */
	public void addServiceHandler(Object serviceHandler) {
		logger.debug("addServiceHandler {}: {}", server, serviceHandler);
		server.addServiceHandler(serviceHandler);
	}

	/**
	 * Adds a new servers URI to the servers table
	 *
	 * @param uri
	 *            URI of an external server
	 * @throws StatusException
	 */
	public void addToServerArray(String uri) throws StatusException {
		getAddressSpace().getServerTable().add(-1, uri);
		updateServerArray();
	}

	/**
	 * You can specify additional user token policies for the server. They will
	 * be added to the endpoints which are added afterwards. At least one user
	 * token policy must be defined before the server is initialized.
	 * <p>
	 * You can call this during program startup, before init().
	 *
	 * @param userTokenPolicy
	 *            the userTokenPolicy to add
	 * @see #getUserTokenPolicies()
	 * @see #removeUserTokenPolicy
	 * @see #setUserTokenPolicies
	 */
	public void addUserTokenPolicy(UserTokenPolicy userTokenPolicy) throws UaServerException {
		checkNotInitialized("UserTokenPolicies");
		// Adding a policy that is already present does nothing.
		if (!userTokenPolicies.contains(userTokenPolicy)) {
			userTokenPolicies.add(userTokenPolicy);
		}
	}

	/**
	 * This method is typically just for test programs: it closes the UaServer
	 * immediately. The regular way to close a UaServer is to call
	 * {@link #shutdown(int, String)}.
	 *
	 * @see UaServer#start()
	 * @see UaServer#shutdown(int, String)
	 */
	public synchronized void close() {
		// Does nothing unless initialized. A running server is shut down with no delay first.
		if (initialized) {
			try {
				if (running) {
					shutdown(0, "");
				}

				// Clear possible temporary userTokenPolicies.
				clearUserTokenPolicies();

				nodeManagerTable.close();

				server.close();

				System.out.println("UaServer closed.");
			} finally {
				// Cleared even if closing fails, so a later init() runs again.
				initialized = false;
			}
		}
	}

	@Override
	public NodeManagerTable getAddressSpace() {
		return nodeManagerTable;
	}

	/**
	 * Get the ApplicationIdentity that this application provides to the clients
	 * (and this server may present to other servers it connects to as a client
	 * as well).
	 *
	 * @return the applicationIdentity
	 * @see #setApplicationIdentity
	 */
	public ApplicationIdentity getApplicationIdentity() {
		return applicationIdentity;
	}

	public ServiceHandler getAttributeServiceHandler() {
		return attributeServiceHandler;
	}

	/**
	 * Get the list of bind address(es) in use with this server.
	 *
	 * @return InetAddress of the host.
	 */
	public Set<InetAddress> getBindAddresses() {
		if (bindAddresses == null) {
			try {
				// Not cached: with no explicit addresses, the host's interfaces are listed again
				// on every call.
				return EndpointUtil.getInetAddresses(isEnableIPv6());
			} catch (final SocketException e) {
				logger.warn("Cannot initialize bindAddresses", e);
				// A null result makes bindEndpoint fail with "BindAddresses not available."
				return null;
			}
		}
		return bindAddresses;
	}

	/**
	 * Get the list of bind address(es) for the given protocol.
	 *
	 * @param protocol
	 * @return List of addresses.
	 */
	public Set<InetAddress> getBindAddresses(Protocol protocol) {
		// A per-protocol set takes priority; otherwise the general setting or the host addresses
		// apply.
		final Set<InetAddress> addrs = bindAddressesByProtocol.get(protocol);
		if (addrs != null) {
			return addrs;
		} else {
			return getBindAddresses();
		}
	}

	/**
	 * @return the discoveryServerAddress
	 */
	public UaAddress getDiscoveryServerAddress() {
		return discoveryServerAddress;
	}

	/**
	 * @return the discoveryServerRegistrationPeriod
	 */
	public long getDiscoveryServerRegistrationPeriod() {
		return discoveryServerRegistrationPeriod;
	}

	/**
	 * @return the discoveryServerUrl
	 */
	public String getDiscoveryServerUrl() {
		// An empty string means no external discovery server; callers test isEmpty().
		if (discoveryServerAddress == null) {
			return "";
		}
		if (discoveryServerAddress.getAddress() == null) {
			return "";
		}
		return discoveryServerAddress.getAddress();
	}

	/**
	 * Access the context used for UA transport.
	 *
	 * @return context
	 */
	@Override
	public EncoderContext getEncoderContext() {
		return server.getEncoderContext();
	}

	/**
	 * Get a specific endpoint, service Endpoint URI + Security mode
	 * combination.
	 *
	 * @param serviceEndpointUri
	 *            Endpoint URI of the service
	 * @param securityMode
	 *            Security policy for endpoint communication
	 * @return EndpointDescription for the requested endpoint.
	 */
	public EndpointDescription getEndpoint(String serviceEndpointUri, SecurityMode securityMode) {
		// Exact match on URL, message mode and policy URI; returns null if there is none.
		for (final EndpointDescription p : endpoints) {
			if (p.getEndpointUrl().equals(serviceEndpointUri)
					&& p.getSecurityMode().equals(securityMode.getMessageSecurityMode())
					&& p.getSecurityPolicyUri().equals(securityMode.getSecurityPolicy()
							.getPolicyUri())) {
				return p;
			}
		}
		return null;
	}

	public EndpointConfiguration getEndpointConfiguration() {
		return endpointConfiguration;
	}

	/**
	 * Get available Endpoints
	 *
	 * @return EndpointDescription for available endpoints in a given secure
	 *         channel
	 */
	public EndpointDescription[] getEndpoints() {
		return server.getEndpointDescriptions();
	}

	/**
	 * Get the endpoints defined for a given endpoint URI
	 *
	 * @param endpointUri
	 *            Endpoint URI of the service
	 * @return EndpointDescription for the requested endpoint.
	 */
	public EndpointDescription[] getEndpoints(String endpointUri) {
		final List<EndpointDescription> endpointList = new ArrayList<>();
		for (final EndpointDescription p : getEndpoints()) {
			if (p.getEndpointUrl().equals(endpointUri)) {
				endpointList.add(p);
			}
		}
		return endpointList.toArray(new EndpointDescription[endpointList.size()]);
	}

	/**
	 * Get the host names that this server listens to.
	 *
	 * @return array of host names / IP addresses that this server listens to
	 */
	public String[] getHostNames() {
		// Computing the server URIs fills hostNames as a side effect. If that fails, an empty
		// array is returned.
		if (hostNames.isEmpty()) {
			try {
				getServerUris();
			} catch (final UaServerException e) {
				// ignore
			}
		}
		return hostNames.toArray(new String[hostNames.size()]);
	}

	/**
	 * Get the HttpsSettings for OPC HTTPS transport.
	 *
	 * @see HttpsSettings
	 */
	public HttpsSettings getHttpsSettings() {
		return httpsSettings;
	}

	/**
	 * @return the httpsWorkerThreadCount
	 */
	public int getHttpsWorkerThreadCount() {
		return httpsWorkerThreadCount;
	}

	/**
	 * @return the listener
	 */
	public UaServerListener getListener() {
		return listener;
	}

	/**
	 * Get the locales that the server returns localized texts in.
	 *
	 * @return the locales
	 * @see #addLocale(Locale)
	 * @see #removeLocale(Locale)
	 */
	public Locale[] getLocales() {
		return server.getApplication().getLocales();
	}

	/**
	 * @return the nodeServiceHandler
	 */
	public NodeManagementServiceHandler getNodeManagementServiceHandler() {
		return nodeServiceHandler;
	}

	/**
	 * The root of all nodes in the address space
	 *
	 * @return the nodeManagerRoot
	 */
	public NodeManagerRoot getNodeManagerRoot() {
		return nodeManagerRoot;
	}

	/**
	 * @return the address space of the server
	 * @deprecated Use {@link #getAddressSpace()} instead
	 */
	@Deprecated
	public UaAddressSpace getNodeManagerTable() {
		return nodeManagerTable;
	}

	/**
	 * @return the nodeManagerUaServer
	 */
	public NodeManagerUaServer getNodeManagerUaServer() {
		return nodeManagerUaServer;
	}

	/**
	 * Get the port number for OPC TCP transport.
	 *
	 * @see #setPort(int)
	 * @return the port number; 0 if not configured.
	 */
	public int getPort() {
		return getPort(Protocol.OpcTcp);
	}

	/**
	 * Get the port number used for incoming connections with the given
	 * transport protocol.
	 *
	 * @param protocol
	 *            requested protocol
	 * @return the port number; 0 if the transport is not configured.
	 *
	 */
	public int getPort(Protocol protocol) {
		if (ports.containsKey(protocol)) {
			return ports.get(protocol);
		}
		return 0;
	}

	/**
	 * Get the Security modes supported by the server
	 *
	 * @return supported Security modes
	 * @see SecurityMode
	 */
	public SecurityMode[] getSecurityModes() {
		return securityModes;
	}

	/**
	 * Get the server name's unique part
	 *
	 * @return the server name.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Get the server name's unique part (if defined separately for the given
	 * transport). Otherwise, the default {@link #getServerName()} is returned.
	 *
	 * @param transport
	 * @return the server name.
	 */
	public String getServerName(Protocol transport) {
		if (serverNames.containsKey(transport)) {
			return serverNames.get(transport);
		} else {
			return getServerName();
		}
	}

	/**
	 * Get all server URIs that this server listens to, including hostname,
	 * port, optional servername
	 *
	 * @return list of server URIs for this server.
	 * @throws UaServerException
	 */
	public String[] getServerUris() throws UaServerException {
		// Built lazily and cached until resetServerUris(). The sets must exist before
		// addEndpointHost is called, because it throws while serverUris is null.
		if (serverUris == null) {
			serverUris = new HashSet<>();
			discoveryUris = new HashSet<>();
			httpsUris = new HashSet<>();

			addEndpointHost(ApplicationIdentity.getActualHostName());

			// addEndpointHost puts HTTP(S) URIs only into httpsUris. The union gives the full
			// list.
			this.serverUris.addAll(this.httpsUris);
		}
		return serverUris.toArray(new String[serverUris.size()]);
	}

	/**
	 * @return the sessionManager
	 */
	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public SessionServiceHandler getSessionServiceHandler() {
		return sessionServiceHandler;
	}

	public SubscriptionManager getSubscriptionManager() {
		return subscriptionManager;
	}

	public SubscriptionServiceHandler getSubscriptionServiceHandler() {
		return subscriptionServiceHandler;
	}

	/**
	 * Get the configured user token policies.
	 *
	 * @return the userTokenPolicies
	 * @see #setUserTokenPolicies
	 */
	public UserTokenPolicy[] getUserTokenPolicies() {
		return userTokenPolicies.toArray(new UserTokenPolicy[userTokenPolicies.size()]);
	}

	/**
	 * Do the initialization needed before starting the server. Called
	 * internally and automatically from start(). Only useful when you need the
	 * hostName+path, and you need to call the startup process in a specific
	 * manner.
	 *
	 * @throws UaServerException
	 */
	public synchronized void init() throws UaServerException {
		// The steps run in order: identity, then user token policies, then endpoints (which need
		// server URIs and policies), then service handlers (which create nodeManagerRoot), then
		// BuildInfo and the server array (which need nodeManagerRoot), then discovery URLs, then
		// offline registration.
		if (initialized) {
			return;
		}

		if (applicationIdentity == null) {
			throw new NullPointerException(
					"ApplicationIdentity must be defined before calling init or start");
		}

		// The identity is pushed to the stack application only on the first successful init. A
		// later init after close() reuses what was applied before.
		if (firstRun) {
			applyApplicationIdentity();
		}

		// This throws when no policy is configured, before any endpoint is built with an empty
		// token policy list.
		applyUserTokenPolicies();

		initEndpoints();

		// Do first-time initializations
		if (firstRun) {
			// The managers and handlers are created once. After close() and a new init, only the
			// node management handler is initialised again.
			initServiceHandlers();
		} else {
			try {
				nodeServiceHandler.init();
			} catch (UaNodeFactoryException | StatusException e) {
				throw new UaServerException("Failed to initialize UaServer", e);
			}
		}

		try {
			// Update BuildInfo with ApplicationDescription contents, if not
			// given.
			final BuildInfoType bi = getNodeManagerRoot().getServerData()
					.getServerStatusNode().getBuildInfoNode();
			if (bi.getProductUri() == null) {
				bi.setProductUri(this.getApplicationIdentity().getApplicationDescription()
						.getProductUri());
			}
			if (bi.getProductName() == null) {
				bi.setProductName(this.getApplicationIdentity().getApplicationDescription()
						.getApplicationName().getText());
			}
		} catch (final StatusException e) {
			throw new UaServerException("Failed to initialize UaServer", e);
		}

		// The first init appends this server's URI to the server table. Later inits only refresh
		// the ServerArray, so the URI is not added twice.
		if (firstRun) {
			try {
				addToServerArray(applicationIdentity.getApplicationDescription().getApplicationUri());
			} catch (StatusException e) {
				throw new UaServerException("Failed to add server to server array.", e);
			}
		} else {
			try {
				updateServerArray();
			} catch (StatusException e) {
				throw new UaServerException("Failed to initialize UaServer", e);
			}
		}
		updateApplicationDescription();
		// Registers as offline here; start() registers as online once endpoints are bound.
		registerServer(false);
		// Both flags are set last. If any step above throws, the next init() repeats the first-run
		// steps.
		initialized = true;
		firstRun = false;
	}

	/**
	 * Whether the server adds the Discovery Endpoint to the server, so clients
	 * can get via it a list of available endpoints.
	 *
	 * @return true, if the Discovery Endpoint is enabled; false otherwise.
	 */
	public boolean isDiscoveryEndpointEnabled() {
		return discoveryEndpointEnabled;
	}

	/**
	 * @return the enableIPv6
	 */
	public boolean isEnableIPv6() {
		return enableIPv6;
	}

	/**
	 * Whether a failure to bind any of the endpoints makes {@link #start()}
	 * fail.
	 *
	 * @return true if a bind error makes the start fail; false if bind errors
	 *         are only logged.
	 */
	public boolean isFailOnBindError() {
		return failOnBindError;
	}

	/**
	 * Is the server running.
	 *
	 * @return true if running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Whether the server uses all IP addresses available.
	 *
	 * @return the useAllIpAddresses
	 *
	 * @deprecated Replaced with {@link #setBindAddresses(Set)}
	 *             and {@link #setEnableIPv6(boolean)}
	 */
	@Deprecated
	public boolean isUseAllIpAddresses() {
		return useAllIpAddresses;
	}

	/**
	 * Whether the server uses the canonical host name available. Otherwise it
	 * uses the given host name as an IP address.
	 *
	 * @return the useCanonicalHostName
	 */
	@Deprecated
	public boolean isUseCanonicalHostName() {
		return useCanonicalHostName;
	}

	/**
	 * Whether the server uses the defined hostName instead of an IP address.
	 *
	 * @return the {@code useHostName} parameter
	 */
	@Deprecated
	public boolean isUseHostName() {
		return useHostName;
	}

	/**
	 * Whether the server uses locahost (127.0.0.1).
	 *
	 * @return the useLocalhost
	 */
	@Deprecated
	public boolean isUseLocalhost() {
		return useLocalhost;
	}

	/**
	 * Registers the given model and loads the nodes from the given model
	 * description file to the address space.
	 *
	 * @param model
	 * @param nodeSetUri
	 * @throws SAXException
	 * @throws IOException
	 * @throws ModelException
	 * @throws ServiceException
	 */
	public void registerAndLoadModel(CodegenModel model, URI nodeSetUri) throws SAXException,
	IOException, ModelException, ServiceException {
		registerModel(model);
		getAddressSpace().loadModel(nodeSetUri);
	}

	/**
	 * Register the server to the internal Discovery Server and to the
	 * configured external Discovery Server, if any.
	 *
	 * @param isOnline
	 *            whether to register as online (true), or offline (false)
	 * @return whether registration to the external Discovery Server succeeded
	 */
	public boolean registerServer(boolean isOnline) {
		// The internal discovery server is always updated when the discovery endpoint is enabled.
		// The result reports only the external registration: false when no external URL is set or
		// when it failed.
		if (isDiscoveryEndpointEnabled()) {
			getDiscoveryServer().registerServer(this, null, isOnline);
			if (!getDiscoveryServerUrl().isEmpty()) {
				try {
					String status = isOnline ? "online" : "offline";
					registerServer(getDiscoveryServerUrl(), isOnline);
					logger.info("Registered server {} to DiscoveryServerUrl={}", status, getDiscoveryServerUrl());
					if (listener != null) {
						listener.onRegisterServer(getDiscoveryServerUrl(), isOnline);
					}
					return true;
				} catch (UaServerException e) {
					// Report an attempt has failed.
					logRegisterServerError(getDiscoveryServerUrl(), isOnline, e);
				}
			}
		}
		return false;
	}

	/**
	 * Register the server to an external Discovery Server
	 * 
	 * @param discoveryServerUrl
	 *            server URL of a discovery server
	 * @param isOnline
	 *            whether to register as online (true), or offline (false)
	 * @throws UaServerException
	 */
	public void registerServer(String discoveryServerUrl, boolean isOnline) throws UaServerException {
		// Going offline stops the periodic task, so it cannot register the server as online again.
		if (!isOnline && discoveryRegistrationTimer != null) {
			discoveryRegistrationTimer.cancel();
			discoveryRegistrationTimer = null;
			logger.debug("discoveryRegistrationTimer canceled");
		}
		// A certificate is required because the request is sent signed and encrypted.
		if (applicationIdentity.getCertificate().getCertificate() == null) {
			throw new UaServerException("Application Certificate not defined when calling registerServer");
		}
		final RegisteredServer s = toRegisteredServer(null, isOnline, this);
		UaClient c;
		try {
			c = new UaClient(discoveryServerUrl);
		} catch (URISyntaxException e) {
			throw new UaServerException("Invalid URI", e);
		}
		c.setApplicationIdentity(getApplicationIdentity());
		// Registration always uses Basic128Rsa15 sign-and-encrypt, without a session, with a 10000
		// ms timeout.
		c.setSecurityMode(SecurityMode.BASIC128RSA15_SIGN_ENCRYPT);
		c.setTimeout(10000);
		String status = isOnline ? "online" : "offline";
		try {
			c.sessionlessRequest(new RegisterServerRequest(null, s));
			if (logger.isDebugEnabled()) {
				logger.debug("Registered server ({}) to Discovery Server at {}", status,
						c.getEndpoint().getEndpointUrl());
			}
		} catch (ServerConnectionException e) {
			throw new UaServerException("Could not register server (" + status
					+ ") to Discovery Server at " + getDiscoveryServerUrl(), e);
		} catch (ServiceException e) {
			throw new UaServerException("Could not register server (" + status
					+ ") to Discovery Server at " + getDiscoveryServerUrl(), e);
		}
	}

	/**
	 * Remove an endpoint from the server.
	 *
	 * @param endpointUrl
	 *            Endpoint URl
	 * @param mode
	 *            Combination of SecurityMode and SecurityPolicy
	 */
	public void removeEndpoint(String endpointUrl, SecurityMode mode) {
		// Runs backwards so that removing by index does not skip the next element. All matching
		// duplicates are removed.
		for (int i = endpoints.size() - 1; i >= 0; i--) {
			final EndpointDescription p = endpoints.get(i);
			if (p.getEndpointUrl().equals(endpointUrl)
					&& p.getSecurityMode().equals(mode.getMessageSecurityMode())
					&& p.getSecurityPolicyUri().equals(mode.getSecurityPolicy().getPolicyUri())) {
				endpoints.remove(i);
			}
		}
	}

	/**
	 * Removes a Locale from the application server instance.
	 *
	 * @param locale
	 *            the locale to remove
	 * @see #addLocale(Locale)
	 * @see #getLocales()
	 */
	public void removeLocale(Locale locale) throws UaServerException {
		checkNotInitialized("Locales");
		server.getApplication().removeLocale(locale);
	}

	/**
	 * Removes a previously added UserTokenPolicy.
	 *
	 * @param userTokenPolicy
	 *            the userTokenPolicy to remove
	 * @see #getUserTokenPolicies()
	 * @see #setUserTokenPolicies
	 * @see #addUserTokenPolicy
	 */
	public void removeUserTokenPolicy(UserTokenPolicy userTokenPolicy) throws UaServerException {
		checkNotInitialized("UserTokenPolicies");
		userTokenPolicies.remove(userTokenPolicy);
	}

	/**
	 * Set the ApplicationIdentity to be used with this server (at least
	 * applicationInstanceCertificate and PrivateKey).
	 *
	 * @param applicationIdentity
	 *            the applicationIdentity to set
	 * @see #getApplicationIdentity()
	 */
	public void setApplicationIdentity(ApplicationIdentity applicationIdentity) {
		if (applicationIdentity == null) {
			throw new NullPointerException("identity must be defined");
		}
		if (applicationIdentity.getApplicationDescription() == null) {
			throw new java.lang.IllegalArgumentException(
					"identity's ApplicationDescription must be defined");
		}
		this.applicationIdentity = applicationIdentity;
	}

	/**
	 * Sets the bind addresses to be used in the given protocol.
	 * 
	 * @param protocol
	 * @param addresses
	 */
	public void setBindAddresses(Protocol protocol, Set<InetAddress> addresses) {
		// Changes the bind addresses for one protocol only, and drops the cached URIs so they are
		// rebuilt.
		bindAddressesByProtocol.put(protocol, addresses);
		resetServerUris();
	}

	/**
	 * Set the list of bind addresses to be used with this server.
	 *
	 * @param addresses
	 *            the bindAddresses to set. If null then the addresses of the
	 *            host are used.
	 * @see #getBindAddresses()
	 */
	public void setBindAddresses(Set<InetAddress> addresses) {
		bindAddresses = addresses;
	}

	/**
	 * Whether the server adds the Discovery Endpoint to the server, so clients
	 * can get via it a list of available endpoints.
	 *
	 * @param discoveryEndpointEnabled
	 *            true, to enable the Discovery Endpoint
	 */
	public void setDiscoveryEndpointEnabled(boolean discoveryEndpointEnabled) {
		this.discoveryEndpointEnabled = discoveryEndpointEnabled;
	}

	/**
	 * @param discoveryServerAddress
	 *            the discoveryServerAddress to set
	 */
	public void setDiscoveryServerAddress(UaAddress discoveryServerAddress) {
		this.discoveryServerAddress = discoveryServerAddress;
	}

	/**
	 * @param discoveryServerRegistrationPeriod
	 *            the discoveryServerRegistrationPeriod to set
	 */
	public void setDiscoveryServerRegistrationPeriod(long discoveryServerRegistrationPeriod) {
		this.discoveryServerRegistrationPeriod = discoveryServerRegistrationPeriod;
	}

	/**
	 * Set the url of an external Discovery Server to register to. Null or an
	 * empty String disables the registration.
	 *
	 * @param discoveryServerUrl
	 *            the discoveryServerUrl to set
	 * @throws URISyntaxException
	 */
	public void setDiscoveryServerUrl(String discoveryServerUrl) throws URISyntaxException {
		// null and "" both turn off external registration.
		if (discoveryServerUrl != null && !discoveryServerUrl.isEmpty()) {
			this.discoveryServerAddress = new UaAddress(discoveryServerUrl);
		} else {
			this.discoveryServerAddress = null;
		}
	}

	/**
	 * @param enableIPv6
	 *            the enableIPv6 to set
	 */
	public void setEnableIPv6(boolean enableIPv6) {
		this.enableIPv6 = enableIPv6;
	}

	/**
	 * @param endpointConfiguration
	 *            the endpointConfiguration to set
	 */
	public void setEndpointConfiguration(EndpointConfiguration endpointConfiguration) {
		// null restores the defaults, so the field is never null.
		this.endpointConfiguration = endpointConfiguration != null ? endpointConfiguration
				: EndpointConfiguration.defaults();
	}

	/**
	 * Defines whether bind attempt on any of the endpoints result on failure
	 * that requires throwing an exception from {@link #start()}.
	 *
	 * @param failOnBindError
	 *            if any bind attempt on the endpoints fail. Otherwise the
	 *            {@link #start()} may succeed even if the bind attempts on some
	 *            endpoints have failed (defaults to true)
	 */
	public void setFailOnBindError(boolean failOnBindError) {
		this.failOnBindError = failOnBindError;
	}

	/**
	 * Define the HttpsSecurityPolicies to be used with OPC HTTPS transport.
	 * Cannot be changed while the server is running.
	 *
	 * @param policies
	 *            the HttpsSecurityPolicies to be used
	 * @throws UaServerException
	 * @see HttpsSettings
	 */
	public void setHttpsSecurityPolicies(HttpsSecurityPolicy... policies) throws UaServerException {
		checkNotRunning("HttpsSecurityPolicies");
		getHttpsSettings().setHttpsSecurityPolicies(policies);
	}

	/**
	 * Set the HttpsSettings object to be used with OPC HTTPS transport. If not
	 * set explicitly, {@link HttpsSettings#HttpsSettings()} is used
	 * automatically.
	 * <p>
	 * NOTE: You may need to set {@link HttpsSettings#setKeyPair(KeyPair)} to
	 * define the Https certificate to be used with the server.
	 * </p>
	 *
	 * @param httpsSettings
	 *            the httpsSettings to set
	 * @see #setHttpsSecurityPolicies(HttpsSecurityPolicy...)
	 */
	public void setHttpsSettings(HttpsSettings httpsSettings) {
		this.httpsSettings = httpsSettings;
	}

	/**
	 * Set the worker thread count to be used with OPC HTTPS server. Defaults to
	 * 10.
	 *
	 * @param httpsWorkers
	 *            the worker thread count
	 */
	public void setHttpsWorkerThreadCount(int httpsWorkers) {
		this.httpsWorkerThreadCount = httpsWorkers;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(UaServerListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the port number for accepting OPC TCP connections.
	 *
	 * @param port
	 *            the port to set
	 * @see #getPort()
	 */
	public void setPort(int port) throws UaServerException {
		setPort(Protocol.OpcTcp, port);
	}

	/**
	 * Set the port number for accepting connections for the given transport
	 * protocol.
	 *
	 * @param protocol
	 *            the transport protocol in question
	 * @param port
	 *            the port to set
	 * @see #getPort()
	 */
	public void setPort(Protocol protocol, int port) throws UaServerException {
		checkNotRunning("Port");
		ports.put(protocol, port);
		resetServerUris();
	}

	/**
	 * Set which Security Modes to use with the server.
	 *
	 * @param securityModes
	 *            Security Modes accepted
	 * @see SecurityMode
	 */
	public void setSecurityModes(SecurityMode[] securityModes) throws UaServerException {
		checkNotRunning("SecurityModes");
		this.securityModes = securityModes;
	}

	/**
	 * Set the server name's unique part (if needed separately for the given
	 * transport). Note: Default server name is used is name is not defined for
	 * the given transport.
	 *
	 * @param transport
	 * @param serverName
	 *            the server name's unique part to set
	 * @throws UaServerException
	 */
	public void setServerName(Protocol transport, String serverName) throws UaServerException {
		checkNotRunning("ServerName");
		// null removes the per-transport name, so the default name applies again.
		if (serverName == null) {
			serverNames.remove(transport);
		} else {
			serverNames.put(transport, serverName);
		}
		resetServerUris();
	}

	/**
	 * Set the server name's unique part to be used in the ServerUris. This
	 * unique identifier is used to differentiate between multiple servers on
	 * the same host. Empty is allowed, undefined (null) is changed to an empty
	 * String.
	 *
	 * @param serverName
	 *            the server name's unique part to set
	 * @throws UaServerException
	 */
	public void setServerName(String serverName) throws UaServerException {
		checkNotRunning("ServerName");
		// The default name is never null; null is stored as "".
		if (serverName == null) {
			this.serverName = "";
		} else {
			this.serverName = serverName;
		}
	}

	/**
	 * Whether the server uses all IP addresses available.
	 *
	 * @param useAllIpAddresses
	 *            the useAllIpAddresses to set
	 * 
	 * @deprecated Replaced by calls to
	 *             {@link #setBindAddresses(Set)} and
	 *             {@link #setEnableIPv6(boolean)}
	 */
	@Deprecated
	public void setUseAllIpAddresses(boolean useAllIpAddresses) {
		this.useAllIpAddresses = useAllIpAddresses;
	}

	/**
	 * Whether the server uses the canonical host name available. Otherwise it
	 * uses the given host name as an IP address.
	 *
	 * @param useCanonicalHostName
	 *            the useCanonicalHostName to set
	 * 
	 * @deprecated Replaced by calls to
	 *             {@link #setBindAddresses(Set)}
	 */
	@Deprecated
	public void setUseCanonicalHostName(boolean useCanonicalHostName) {
		this.useCanonicalHostName = useCanonicalHostName;
	}

	/**
	 * Whether the server uses the defined host name instead of an IP address.
	 *
	 * @param hostName
	 *            the useHostName to set
	 * 
	 * @deprecated Replaced by calls to
	 *             {@link #setBindAddresses(Set)}
	 */
	@Deprecated
	public void setUseHostName(boolean hostName) {
		useHostName = hostName;
	}

	/**
	 * Whether the server uses Localhost (127.0.0.1)
	 *
	 * @param useLocalhost
	 *            the useLocalhost to set
	 * 
	 * @deprecated Replaced by calls to
	 *             {@link #setBindAddresses(Set)}
	 */
	@Deprecated
	public void setUseLocalhost(boolean useLocalhost) throws UaServerException {
		checkNotRunning("UseLocalhost");
		this.useLocalhost = useLocalhost;
	}

	/**
	 * Clear all previous user token policies and set the given ones.
	 * <p>
	 * You can call this during program startup, before start().
	 *
	 * @param userTokenPolicies
	 *            the userTokenPolicies to set
	 * @see #getUserTokenPolicies()
	 * @see #removeUserTokenPolicy
	 * @see #addUserTokenPolicy(UserTokenPolicy)
	 */
	public void setUserTokenPolicies(UserTokenPolicy... userTokenPolicies) throws UaServerException {
		checkNotRunning("UserTokenPolicies");
		// Unlike addUserTokenPolicy, duplicates in the given list are kept.
		this.userTokenPolicies.clear();
		this.userTokenPolicies.addAll(Arrays.asList(userTokenPolicies));
	}

	/**
	 * Set the UserValidator that is notified of user session activation
	 * attempts.
	 *
	 * @param userValidator
	 *            the userValidator to set. If null, no validations are done.
	 */
	public void setUserValidator(UserValidator userValidator) {
		this.userValidator = userValidator;
	}

	/**
	 * Shutdowns the server and closes it afterwards.
	 *
	 * @param secondsTillShutdown
	 *            Amount of time in seconds allowed to complete the shutdown
	 * @param reason
	 *            ShutdownReason sent to the clients
	 */
	public void shutdown(int secondsTillShutdown, LocalizedText reason) {
		shutdown(secondsTillShutdown, reason, true);
	}

	/**
	 * Shutdowns the server. This overload allows specifying whether
	 * {@link #close()} should be called after shutdown.
	 *
	 * @param secondsTillShutdown
	 *            Amount of time in seconds allowed to complete the shutdown
	 * @param reason
	 *            ShutdownReason sent to the clients
	 * @param exitApplication
	 *            whether to close the server (calls {@link #close()}
	 */
	public synchronized void shutdown(int secondsTillShutdown, LocalizedText reason,
			boolean exitApplication) {
		if (initialized) {
			logger.info("Shutdown: Delay (s)={}; Reason={}", secondsTillShutdown, reason);
			// Goes offline at the discovery servers first, then lets the node manager tell clients
			// about the shutdown, then waits the given delay before closing sessions.
			registerServer(false);
			getNodeManagerRoot().shutdown(secondsTillShutdown, reason);
			logger.debug("Sleeping {} seconds", secondsTillShutdown);
			try {
				// The product is int arithmetic, so the delay must be 0 to 2147483 seconds. A
				// negative result makes Thread.sleep throw IllegalArgumentException. An interrupt
				// only cuts the wait short; shutdown continues.
				Thread.sleep(secondsTillShutdown * 1000);
			} catch (final InterruptedException e) {
				logger.debug("Shutdown interrupted", e);
			}
			try {
				if (subscriptionManager != null) {
					subscriptionManager.close();
				}
				sessionManager.close();
			} finally {
				// Cleared even if closing a manager throws, so setters guarded by checkNotRunning
				// work again.
				running = false;
			}

			// With exitApplication false, the server stays initialized and can be started again.
			if (exitApplication) {
				close();
			}
		}
	}

	/**
	 * Shutdowns the server and closes it afterwards.
	 *
	 * @param secondsTillShutdown
	 *            Amount of time in seconds allowed to complete the shutdown
	 * @param reason
	 *            ShutdownReason (String) sent to the clients
	 */
	public void shutdown(int secondsTillShutdown, String reason) {
		shutdown(secondsTillShutdown, new LocalizedText(reason, LocalizedText.NO_LOCALE));
	}

	/**
	 * Shutdowns the server. This overload allows specifying whether
	 * {@link #close()} should be called after shutdown.
	 *
	 * @param secondsTillShutdown
	 *            Amount of time in seconds allowed to complete the shutdown
	 * @param reason
	 *            ShutdownReason (String) sent to the clients
	 * @param exitApplication
	 *            whether to close the server (calls {@link #close()}
	 */
	public void shutdown(int secondsTillShutdown, String reason, boolean exitApplication) {
		shutdown(secondsTillShutdown, new LocalizedText(reason, LocalizedText.NO_LOCALE),
				exitApplication);
	}

	/**
	 * This method initializes (if not done previously) and starts the UaServer.
	 *
	 * @see UaServer#close()
	 * @see UaServer#shutdown(int, String)
	 * @throws UaServerException
	 */
	public synchronized void start() throws UaServerException {
		// A second start while running does nothing.
		if (isRunning()) {
			return;
		}

		init();

		// Set before the managers start, so that setters guarded by checkNotRunning are refused
		// during startup too.
		running = true;

		try {
			try {
				sessionManager.start();

				subscriptionManager.start();

				nodeServiceHandler.start();
			} catch (final StatusException e) {
				throw new UaServerException("Failed to start all managers", e);
			} catch (final UaNodeFactoryException e) {
				throw new UaServerException("Failed to start all managers", e);
			}
			// ServerCapabilities are filled from the endpoint configuration before any endpoint is
			// bound.
			getAddressSpace().getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
			.setFieldsFromEndpointConfiguration(endpointConfiguration);

			// Binds every endpoint defined by init() or added afterwards.
			for (final EndpointDescription p : endpoints) {
				bindEndpoint(p.getEndpointUrl());
			}

			updateApplicationDescription();

			// register server as online to discovery server
			registerServer(true);

			// setup timer to register the server periodically.
			final long periodicity = TimeUnit.MINUTES.toMillis(getDiscoveryServerRegistrationPeriod());
			// The period is configured in minutes: the default 10 becomes 600000 ms. A period of 0
			// or less, an empty discovery URL or a disabled discovery endpoint means no periodic
			// registration. The null check keeps a second start from adding another timer.
			if (discoveryRegistrationTimer == null && isDiscoveryEndpointEnabled()
					&& !getDiscoveryServerUrl().isEmpty() && periodicity > 0) {
				discoveryRegistrationTimer = new Timer("DiscoveryRegistrationTimer");
				// The first timer run comes one period after start, because registerServer(true)
				// above has just registered once.
				registrationTask = new DiscoveryRegistrationTask(getDiscoveryServerUrl());
				// The first run takes place after one period.
				discoveryRegistrationTimer.schedule(registrationTask, periodicity, periodicity);
				logger.debug("discoveryRegistrationTimer scheduled: period={}", periodicity);
			}

		} catch (final UaServerException e) {
			// Any startup failure closes the server completely. A later start() runs init() again
			// from scratch, with firstRun already false.
			close();
			running = false;
			throw e;
		}
	}

	private void bindEndpoint(String endpointUri) throws UaServerException {
		// Endpoints already bound in the stack server are skipped, so this is harmless when
		// start() runs again.
		if (!server.hasEndpoint(endpointUri)) {
			try {
				// "http" matches both http and https URIs. Both share the single HTTPS server of
				// the application, which takes the current httpsSettings on every bind.
				if (endpointUri.startsWith("http")) {
					final HttpsServer httpsServer = server.getApplication()
							.getOrCreateHttpsServer();
					httpsServer.getHttpsSettings().readFrom(httpsSettings);
					if (httpsServer.getWorkerThreadCount() != getHttpsWorkerThreadCount()) {
						httpsServer.setWorkerThreadCount(getHttpsWorkerThreadCount());
					}
				}
				// HTTP(S) endpoints always use the non-secure modes; only OPC TCP endpoints take
				// the configured securityModes.
				final Endpoint endpoint = new Endpoint(endpointUri, endpointUri.startsWith("http")
						? SecurityMode.NON_SECURE : securityModes);
				endpoint.setEndpointConfiguration(endpointConfiguration);
				logger.info("Server endpoint: {}", endpoint);
				URI endpointURI;
				try {
					endpointURI = new URI(endpointUri);
				} catch (final URISyntaxException e) {
					throw new UaServerException("Invalid URI: " + endpointUri, e);
				}
				List<String> bindings = new ArrayList<>();
				Set<InetAddress> hostAddresses = getBindAddresses(Protocol
						.parseProtocol(endpointURI.getScheme()));
				// null comes from getBindAddresses() when the host's interfaces cannot be listed.
				if (hostAddresses == null) {
					throw new UaServerException("BindAddresses not available.");
				}
				for (InetAddress hostAddress : hostAddresses) {
					// With IPv6 disabled, IPv6 addresses are skipped even when they are configured
					// explicitly.
					if (!enableIPv6 && (hostAddress instanceof Inet6Address)) {
						// ignore IPv6 address if IPv6 support is not enabled.
						continue;
					}
					String uriAddress = "%s://%s:%d";
					if (hostAddress instanceof Inet6Address) {
						uriAddress = "%s://[%s]:%d";
					}
					// If URI could not parse the host, parse the port from the
					// string.
					int port = endpointURI.getPort();
					// URI.getPort() is -1 when no port is written, or when the authority could not
					// be parsed as host:port. In that case the port is cut out of the raw string
					// instead.
					if (port == -1) {
						logger.debug("Cannot parse host using URI. Diverting to custom parser");
						String[] dummy = endpointUri.split("/+");
						if (dummy.length < 2) {
							throw new UaServerException("Invalid URI: " + endpointUri);
						}
						String host = dummy[0];
						dummy = dummy[1].split(":");
						try {
							// "h:4840" splits into ["h", "4840"], giving port 4840. With no colon
							// the index 1 lookup throws, and the default port for dummy[0] is
							// used.
							port = Integer.parseInt(dummy[1]);
						} catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
							port = UriUtil.defaultPort(host);
						}
					}
					final String bindUri = String.format(uriAddress, endpointURI.getScheme(),
							hostAddress.getHostAddress(), port);
					server.bind(bindUri, endpoint);
					bindings.add(hostAddress.getHostAddress() + ":" + port);
					// The discovery endpoint is bound on the same address and port as each server
					// endpoint.
					if (isDiscoveryEndpointEnabled()) {
						bindDiscoveryEndpoint(endpointUri, bindUri);
					} else {
						logger.debug("Skipping binding DiscoveryEndpoint because isDiscoveryEndpointEnabled is false");
					}
				}
				logger.info("Endpoint bound to: {}", bindings);
			} catch (final ServiceResultException e) {
				// With failOnBindError the whole stack server is closed and start() fails.
				// Otherwise the error is logged and the remaining endpoints are still bound, but
				// the remaining addresses of this endpoint are not.
				if (failOnBindError) {
					server.close();
					throw new UaServerException("Failed to initialize server endpoint: " + endpointUri, e);
				} else {
					logger.error("Failed to initialize server endpoint: " + endpointUri, e);
				}
			}
		}
	}

	/**
	 * Binds the discovery endpoint of the given endpoint URI to the given
	 * bind address. Invalid URIs are skipped.
	 */
	private void bindDiscoveryEndpoint(String endpointUri, String bindUri) throws ServiceResultException {
		try {
			final String discoveryUri = getDiscoveryUriOf(endpointUri);
			if (logger.isDebugEnabled()) {
				logger.debug("bindDiscoveryEndpoint: discoveryUriString={}", discoveryUri);
				logger.debug("bindDiscoveryEndpoint: discovery bindings={}",
						Arrays.toString(getDiscoveryServer().getBindings()));
				logger.debug("bindDiscoveryEndpoint: server bindings={}",
						Arrays.toString(server.getBindings()));
			}
			final Endpoint discoveryEndpoint;
			// A new non-secure endpoint is made only when neither server has this URI. Otherwise
			// the discovery server's existing one is reused; if only the main server has it, the
			// lookup gives null and no discovery binding is made.
			if (!getDiscoveryServer().hasEndpoint(discoveryUri) && !server.hasEndpoint(discoveryUri)) {
				discoveryEndpoint = new Endpoint(discoveryUri, SecurityMode.NONE);
			} else {
				discoveryEndpoint = getDiscoveryServer().getEndpointByUri(discoveryUri);
			}
			if (discoveryEndpoint != null) {
				getDiscoveryServer().bind(bindUri, discoveryEndpoint);
				logger.debug("Discovery endpoint bound to {}", bindUri);
			}
		} catch (final URISyntaxException e) {
			// the discovery endpoint is not bound for an invalid URI
		}
	}

	/**
	 * Locales and single token policy add/remove are locked from init() on. Setters using
	 * checkNotRunning stay open until start() and again after shutdown.
	 */
	private void checkNotInitialized(String property) throws UaServerException {
		if (initialized) {
			throw new UaServerException(String.format(
					"Cannot configure %s after the server is initialized.", property));
		}
	}

	private void checkNotRunning(String property) throws UaServerException {
		if (isRunning()) {
			throw new UaServerException(String.format("Cannot change %s when running", property));
		}
	}

	private void clearUserTokenPolicies() {
		// Clear possible temporary userTokenPolicies.
		for (final UserTokenPolicy userTokenPolicy : server.getUserTokenPolicies()) {
			server.removeUserTokenPolicy(userTokenPolicy);
		}
	}

	private void applyApplicationIdentity() {
		final Application application = server.getApplication();
		application.setApplicationName(applicationIdentity.getApplicationDescription()
				.getApplicationName());
		application.setApplicationUri(applicationIdentity.getApplicationDescription()
				.getApplicationUri());
		application.setProductUri(applicationIdentity.getApplicationDescription().getProductUri());
		final KeyPair[] certificates = applicationIdentity.getCertificates();
		// The certificate array takes priority; only when it is null is the single key pair used.
		if (certificates != null) {
			for (final KeyPair certificate : certificates) {
				application.addApplicationInstanceCertificate(certificate);
				logger.debug("certificateThumbPrint: {}",
						Arrays.toString(certificate.getCertificate().getEncodedThumbprint()));
			}
		} else {
			application.addApplicationInstanceCertificate(applicationIdentity.getKeys());
			logger.debug(
					"certificateThumbPrint: {}",
					Arrays.toString(applicationIdentity.getKeys().getCertificate()
							.getEncodedThumbprint()));
		}
		// The HTTPS key pair comes from the identity, separate from the OPC TCP instance
		// certificates.
		application.getHttpsSettings().setKeyPair(applicationIdentity.getHttpsCertificate());
		application.getOpctcpSettings().setCertificateValidator(getCertificateValidator());

		for (final SignedSoftwareCertificate softwareCertificate : applicationIdentity
				.getSoftwareCertificates()) {
			application.addSoftwareCertificate(softwareCertificate);
		}
	}

	private void initEndpoints() throws UaServerException {
		// Rebuilt on every init, so endpoints added by hand before close() are dropped.
		endpoints = new ArrayList<>();

		logger.debug("initEndpoints: SecurityModes={} httpsSecurityPolicies={}",
				Arrays.toString(securityModes), Arrays.toString(getHttpsSecurityPolicies()));
		for (final String uri : getServerUris()) {
			logger.debug("uri: {}", uri);
			// An IllegalArgumentException while building endpoints for one URI closes the stack
			// server and fails init.
			final SecurityMode[] modes = uri.startsWith("http") ? SecurityMode.NON_SECURE
					: securityModes;
			try {
				for (final SecurityMode mode : modes) {
					addEndpoint(uri, mode, getUserTokenPolicies());
				}
			} catch (final IllegalArgumentException e) {
				server.close();
				throw new UaServerException("Failed to initialize server endpoint: " + uri, e);
			}
		}
	}

	private void applyUserTokenPolicies() throws UaServerException {
		// At least one policy is required. The stack's previous policies are removed first, so
		// repeated inits do not pile them up.
		if (userTokenPolicies.isEmpty()) {
			throw new UaServerException("No UserTokenPolicies defined");
		}
		// Remove the previously registered policies before registering the
		// configured ones.
		clearUserTokenPolicies();
		for (final UserTokenPolicy userTokenPolicy : userTokenPolicies) {
			server.addUserTokenPolicy(userTokenPolicy);
		}
	}

	private static void listenerError(final String method, final Object listener,
			final RuntimeException e) {
		logger.error("Exception while calling " + method + " on object " + listener, e);
		// Always rethrows, so callers never continue past a failing validator.
		throw e;
	}

	/**
	 * Clears the cached server URIs and host names.
	 */
	private void resetServerUris() {
		// Forces getServerUris() to rebuild URIs and host names from the current ports and names.
		serverUris = null;
		hostNames.clear();
	}

	/**
	 * Updates the discovery URLs of the ApplicationDescription.
	 */
	private void updateApplicationDescription() {
		// Requires serverUris to have been computed (it throws NullPointerException while null).
		// The same URLs go to the identity's description and to the stack's.
		final String[] urls = serverUris.toArray(new String[0]);
		getApplicationIdentity().getApplicationDescription().setDiscoveryUrls(urls);
		getServer().getApplication().getApplicationDescription().setDiscoveryUrls(urls);
		if (logger.isDebugEnabled()) {
			logger.debug("updateApplicationDescription: applicationDescription={}",
					getApplicationIdentity().getApplicationDescription());
		}
	}

	/**
	 * Create the AttributeServiceHandler that handles the Read/Write/etc of the
	 * attributes of the Nodes.
	 *
	 * @return the created ServiceHandler
	 * @see #getAttributeServiceHandler()
	 */
	protected AttributeServiceHandler createAttributeServiceHandler() {
		return new AttributeServiceHandler(sessionManager, nodeManagerTable);
	}

	/**
	 * Called when a new NodeManager is needed for a namespace.
	 * <p>
	 * The listener may provide the NodeManager; otherwise a new
	 * NodeManagerUaNode is created.
	 *
	 * @param context
	 * @param namespaceUri
	 * @return The newly created (or otherwise looked up) NodeManager
	 * @throws StatusException
	 *             if the NodeManager cannot be created
	 */
	protected NodeManager createNewNodeManager(ServiceContext context, String namespaceUri)
			throws StatusException {
		NodeManager nm = null;
		// First ask the NodeManager which may be provided by the listener
		if (getListener() != null) {
			// The listener gets the first chance; a null from it falls back to a
			// NodeManagerUaNode.
			nm = getListener().onCreateNewNodeManager(context, namespaceUri);
		}
		if (nm == null) {
			// Either no listener, or it returned null, so create the default
			// new NodeManager
			nm = new NodeManagerUaNode(this, namespaceUri);
		}
		return nm;
	}

	/**
	 * @return the nodeServiceHandler
	 */
	protected NodeManagementServiceHandler createNodeManagementServiceHandler() {
		return new NodeManagementServiceHandler(sessionManager, nodeManagerTable);
	}

	protected SessionManager createSessionManager() {
		return new SessionManager(this);
	}

	protected SessionServiceHandler createSessionServiceHandler() {
		return new SessionServiceHandler(sessionManager);
	}

	protected SubscriptionManager createSubscriptionManager() {
		return new SubscriptionManager(sessionManager, nodeManagerTable);
	}

	/**
	 * @return the subscriptionServiceHandler
	 */
	protected SubscriptionServiceHandler createSubscriptionServiceHandler() {
		return new SubscriptionServiceHandler(subscriptionManager);
	}

	/**
	 * Gets the internal discovery server, creating it if needed.
	 *
	 * @return the discoveryServer
	 */
	protected DiscoveryServer getDiscoveryServer() {
		// Lazily created. If two threads race, compareAndSet keeps the first stored instance, both
		// callers get that one, and the other new instance is dropped.
		DiscoveryServer s = discoveryServerRef.get();
		if (s != null) {
			return s;
		}
		s = new DiscoveryServer(server.getApplication());
		try {
			server.getApplication().getOrCreateOpcTcpServer().discoveryServer = s;
		} catch (final ServiceResultException e) {
			logger.debug("Cannot assign discoveryServer");
		}
		discoveryServerRef.compareAndSet(null, s);
		return discoveryServerRef.get();
	}

	/**
	 * Returns the scheme, host and port part of the given endpoint URI,
	 * without path, query or fragment.
	 *
	 * @param endpointUri
	 *            URL of the endpoint in question
	 */
	protected String getDiscoveryUriOf(String endpointUri) throws URISyntaxException {
		// A URI without a port has getPort() -1, and the rebuilt URI then has no port either.
		final URI uri = new URI(endpointUri);
		final URI newUri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), null, null,
				null);
		return newUri.toString();
	}

	/**
	 * @return the httpsPort
	 */
	protected int getHttpsPort() {
		return getPort(Protocol.Https);
	}

	protected HttpsSecurityPolicy[] getHttpsSecurityPolicies() {
		return getHttpsSettings().getHttpsSecurityPolicies();
	}

	protected Server getServer() {
		return server;
	}

	/**
	 * Do the one-time initializations of the ServiceHandlers
	 *
	 */
	protected void initServiceHandlers() throws UaServerException {
		// Order matters: the session manager must exist before the handlers that take it, and the
		// address space before the node management, attribute and subscription parts. The
		// discovery server is added first, so its handler comes before the others.
		if (isDiscoveryEndpointEnabled()) {
			addServiceHandler(getDiscoveryServer());
		}

		sessionManager = createSessionManager();
		sessionManager.addListener(sessionManagerListener);
		sessionServiceHandler = createSessionServiceHandler();
		addServiceHandler(sessionServiceHandler);

		// create the address space
		nodeManagerTable = new NodeManagerTable(this);
		// ... and assign the root NodeManager
		nodeManagerRoot = new NodeManagerRoot(this);
		// The root node manager takes namespace index 0.
		nodeManagerTable.addNodeManager(0, nodeManagerRoot);

		// Create the UA Service layer
		nodeServiceHandler = createNodeManagementServiceHandler();
		addServiceHandler(nodeServiceHandler);
		attributeServiceHandler = createAttributeServiceHandler();
		addServiceHandler(attributeServiceHandler);

		// Create the subscription support
		subscriptionManager = createSubscriptionManager();
		subscriptionServiceHandler = createSubscriptionServiceHandler();
		addServiceHandler(subscriptionServiceHandler);

		// Create the NodeManager for the Server object (from the base address
		// space)
		nodeManagerUaServer = new NodeManagerUaServer(this, applicationIdentity
				.getApplicationDescription().getApplicationUri());

		// Runs after every manager and handler above exists, including the manager for the Server
		// object.
		try {
			nodeServiceHandler.init();
		} catch (final StatusException e) {
			throw new UaServerException("Failed to initialize UaServer", e);
		} catch (final UaNodeFactoryException e) {
			throw new UaServerException("Failed to initialize UaServer", e);
		}
	}

	/**
	 * Logs registration error or notifies the listener of the error.
	 *
	 * @param url
	 * @param isOnline
	 * @param e
	 */
	protected void logRegisterServerError(String url, boolean isOnline, UaServerException e) {
		// A listener returning true takes over reporting, and the warning is not logged.
		final String cause = e.getCause() == null ? "" : " Cause: " + e.getCause().getMessage();
		boolean handled = false;
		if (this.listener != null) {
			handled = listener.onRegisterServerError(url, isOnline, e);
		}
		if (!handled) {
			logger.warn(e.getMessage() + cause);
		}
	}

	/**
	 * @param httpsPort
	 *            the httpsPort to set
	 * @throws UaServerException
	 */
	protected void setHttpsPort(int httpsPort) throws UaServerException {
		setPort(Protocol.Https, httpsPort);
	}

	/**
	 * Updates namespace arrays
	 *
	 */
	protected void updateNamespaceArray() {
		getNodeManagerRoot().getServerData().updateNamespaceArray();
	}

	/**
	 * Updates server array
	 *
	 * @throws StatusException
	 */
	protected void updateServerArray() throws StatusException {
		getNodeManagerRoot().getServerData().updateServerArray();
	}

	/**
	 * Notifies the UserValidator that the session activation failed.
	 *
	 * @param session
	 *            the session being activated
	 * @param theUserToken
	 *            the used UserIdentityToken to authenticate the user.
	 * @param causeOfError
	 *            the cause of the failure
	 */
	protected void validateUserError(Session session, UserIdentityToken theUserToken,
			Exception causeOfError) {
		logger.debug("validateUserIdentity: userValidator={}", userValidator);
		// RuntimeExceptions from the validator are logged and thrown again to the caller.
		if (userValidator != null) {
			try {
				userValidator.onValidationError(session, theUserToken, causeOfError);
			} catch (final RuntimeException e) {
				listenerError("userValidationError", userValidator, e);
			}
		}
	}

	/**
	 * Asks the UserValidator whether the user identity is valid. If no
	 * UserValidator is defined, the user is accepted.
	 *
	 * @param session
	 *            the session being activated
	 * @param theUserIdentity
	 *            the identity of the user.
	 * @return true if the user is valid, false otherwise.
	 */
	protected boolean validateUserIdentity(Session session, ServerUserIdentity theUserIdentity)
			throws StatusException {
		logger.debug("validateUserIdentity: userValidator={}", userValidator);
		// Without a validator every user identity is accepted.
		if (userValidator != null) {
			try {
				return userValidator.onValidate(session, theUserIdentity);
			} catch (final RuntimeException e) {
				listenerError("validateUserIdentity", userValidator, e);
			}
		}
		return true;
	}

	/**
	 * Task to keep the server registered with an external DiscoveryServer.
	 * Failed registrations are retried with a growing delay within one
	 * registration period.
	 */
	private final class DiscoveryRegistrationTask extends TimerTask {
		private final String serverUrl;
		private UaServer uaServer = UaServer.this;

		/**
		 * Construct the task.
		 *
		 * @param serverUrl
		 */
		public DiscoveryRegistrationTask(String serverUrl) {
			// The URL is fixed when the task is created; changing the discovery URL later does not
			// affect this task.
			this.serverUrl = serverUrl;
		}

		@Override
		public final void run() {
			// Retry for DiscoveryServerRegistrationPeriod. If that time
			// passes, the task exits and the next one starts after
			// DiscoveryServerRegistrationPeriod.
			long retryDelay = 5;// initial reconnect delay in seconds
			// The loop ends on the first successful registration, when the server stops running
			// (retryDelay set to 0), or once this run has spent a full registration period since
			// its scheduled start. The next timer run then starts over.
			while ((retryDelay > 0)
					&& System.currentTimeMillis() - this.scheduledExecutionTime() < TimeUnit.MINUTES
					.toMillis(uaServer.getDiscoveryServerRegistrationPeriod())) {
				try {
					uaServer.registerServer(serverUrl, true);
					retryDelay = 0;
				} catch (final UaServerException e) {
					try {
						uaServer.logRegisterServerError(serverUrl, true, e);
						logger.debug("Retrying to register server in {} seconds", retryDelay);
						// Wait the reconnect delay and check every second if
						// the server is being shutdown
						final long beginTime = System.currentTimeMillis();
						// The wait is cut into 1-second sleeps so that a shutdown is noticed
						// within about a second. After the wait the delay doubles, capped at the
						// period in seconds. With the default 10 minutes the delays are 5, 10, 20,
						// 40, 80, 160, 320, then 600 s, but the whole run is still limited to 600
						// s.
						do {
							TimeUnit.SECONDS.sleep(1);
						} while (uaServer.isRunning()
								&& (System.currentTimeMillis() - beginTime < retryDelay * 1000));
						// If still running, multiply the previous retry delay
						// by two and try again
						retryDelay = uaServer.isRunning() ? Math.min(retryDelay * 2,
								TimeUnit.MINUTES.toSeconds(uaServer.getDiscoveryServerRegistrationPeriod()))
								: 0;
					} catch (final InterruptedException ex) {
						// An interrupt ends this run without rescheduling anything; the timer
						// still starts the next run one period later.
						logger.debug("DiscoveryRegistrationTask interrupted");
						retryDelay = 0;
					}
				}
			}
			logger.debug("DiscoveryRegistrationTask end");
		}
	}

	/**
	 * The UaServer's internal NodeManager handles the nodes of the server
	 * object (Such as NodeId=ns=0;i=2253) in the base address space. Nodes can
	 * only be added and deleted by internal requests.
	 *
	 */
	public class NodeManagerUaServer extends NodeManagerUaNode {
		private final IoManagerListener ioManagerListener = new IoManagerListener() {
			@Override
			public final EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext,
			                                                       NodeId nodeId,
			                                                       UaVariable node) {
				// Access levels are decided here for every variable of this manager: read-only by
				// default, and gated for security diagnostics.
				if (node == null) {
					return READONLY;
				}
				if (node instanceof SessionSecurityDiagnosticsType) {
					return getAccessLevelForSecurityDiagnostics(serviceContext);
				}
				// A variable that is a HasComponent child of a SessionSecurityDiagnosticsType node
				// gets the same gated access. Without such a reference the result is read-only.
				final UaReference component = node.getReference(Identifiers.HasComponent, true);
				final UaNode rootNode = component == null ? null : component.getSourceNode();
				if (rootNode instanceof SessionSecurityDiagnosticsType) {
					return getAccessLevelForSecurityDiagnostics(serviceContext);
				}
				return READONLY;
			}

			@Override
			public final Boolean onGetUserExecutable(ServiceContext sContext,
			                                         NodeId objectId,
			                                         UaMethod node) {
				// Methods of this manager are never executable and its nodes are never writable by
				// users.
				return Boolean.FALSE;
			}

			@Override
			public final EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext sContext,
			                                                     NodeId nodeId,
			                                                     UaNode node) {
				return WriteAccess.NONE;
			}

			@Override
			public final boolean onReadNonValue(ServiceContext serviceContext,
			                                    NodeId nodeId,
			                                    UaNode node,
			                                    UnsignedInteger attrId,
			                                    DataValue dataValue) throws StatusException {
				return false;
			}

			@Override
			public final boolean onReadValue(ServiceContext serviceContext,
			                                 NodeId nodeId,
			                                 UaValueNode node,
			                                 NumericRange indexRange,
			                                 TimestampsToReturn timestampsToReturn,
			                                 DateTime maxAge,
			                                 DataValue dataValue) throws StatusException {
				return false;
			}

			@Override
			public final boolean onWriteNonValue(ServiceContext serviceContext,
			                                     NodeId nodeId,
			                                     UaNode node,
			                                     UnsignedInteger attrId,
			                                     DataValue dataValue) throws StatusException {
				return false;
			}

			@Override
			public final boolean onWriteValue(ServiceContext serviceContext,
			                                  NodeId nodeId,
			                                  UaValueNode node,
			                                  NumericRange indexRange,
			                                  DataValue dataValue) throws StatusException {
				return false;
			}

		};
		private UaServer uaServer = UaServer.this;

		/**
		 * Construct a new NodeManagerUaServer with the given namespace URI
		 *
		 * @param nodeManagerTable
		 * @param namespaceUri
		 */
		public NodeManagerUaServer(UaServer nodeManagerTable, String namespaceUri) {
			super(nodeManagerTable, namespaceUri);

			// Registered in the constructor, so the access rules apply from the moment the manager
			// exists.
			getIoManager().addListeners(ioManagerListener);
		}

		@Override
		protected NodeId addNode(ServiceContext serviceContext,
		                         NodeId requestedNewNodeId,
		                         NodeId parentNodeId,
		                         QualifiedName browseName,
		                         NodeClass nodeClass,
		                         ExpandedNodeId typeDefinition,
		                         NodeAttributes attributes,
		                         NodeId referenceTypeId) throws StatusException {
			// Only internal requests may add nodes.
			if (!serviceContext.isInternal()) {
				// Clients get Bad_UserAccessDenied; only internal requests may add nodes.
				throw new StatusException(StatusCodes.Bad_UserAccessDenied);
			}
			return super.addNode(serviceContext, requestedNewNodeId, parentNodeId, browseName,
					nodeClass, typeDefinition, attributes, referenceTypeId);
		}

		@Override
		protected void addReference(ServiceContext serviceContext,
		                            NodeId nodeId,
		                            ExpandedNodeId referenceTypeId,
		                            NodeId targetId,
		                            boolean isInverse,
		                            NodeClass targetClass,
		                            String namespaceUri) throws StatusException {
			// References are not restricted here; they pass straight to the base class.
			super.addReference(serviceContext, nodeId, referenceTypeId, targetId, isInverse,
					targetClass, namespaceUri);
		}

		@Override
		protected void deleteNode(ServiceContext sContext,
		                          NodeId nodeId,
		                          Boolean deleteTargetReferences) throws StatusException {
			// Only internal requests may delete nodes.
			if (!sContext.isInternal()) {
				// Clients get Bad_UserAccessDenied; only internal requests may delete nodes.
				throw new StatusException(StatusCodes.Bad_UserAccessDenied);
			}
			super.deleteNode(sContext, nodeId, deleteTargetReferences);
		}

		/**
		 * Deletes a reference of the node.
		 *
		 * @param sContext
		 *            current action context
		 * @param nodeId
		 *            NodeId of the node in question
		 * @param referenceTypeId
		 *            ReferenceType NodeId
		 * @param targetNodeId
		 *            target of the reference
		 * @param forward
		 *            Whether forward or inverse reference
		 * @param deleteBidirectional
		 *            Whether delete bidirectional references
		 * @throws StatusException
		 */
		@Override
		protected void deleteReference(ServiceContext sContext,
		                               NodeId nodeId,
		                               ExpandedNodeId referenceTypeId,
		                               NodeId targetNodeId,
		                               Boolean forward,
		                               Boolean deleteBidirectional) throws StatusException {
			super.deleteReference(sContext, nodeId, referenceTypeId, targetNodeId, forward,
					deleteBidirectional);
		}

		/**
		 * Defines the user's effective access rights for the session security
		 * diagnostics. Read access is given only if
		 * {@link UaServerListener#onAllowReadSecurityDiagnostics(ServiceContext)}
		 * allows it; otherwise no access is given.
		 *
		 * @param sContext
		 * @return the access level
		 */
		protected EnumSet<AccessLevel> getAccessLevelForSecurityDiagnostics(ServiceContext sContext) {
			if (uaServer.listener != null) {
				if (uaServer.listener.onAllowReadSecurityDiagnostics(sContext)) {
					return READONLY;
				}
			}
			// Without a listener, security diagnostics get no access at all.
			return AccessLevel.NONE;
		}
	}

	/**
	 * DiscoveryServer instances keep track of the server instances that have
	 * registered to this DiscoveryServer.
	 *
	 */
	public class DiscoveryServer extends Server {
		private final Logger logger = LoggerFactory.getLogger(DiscoveryServer.class);
		private final Map<String, RegisteredServer> registeredServers;
		private UaServer uaServer = UaServer.this;

		/**
		 * Construct a discoveryServer for the given application.
		 *
		 * @param application
		 */
		public DiscoveryServer(Application application) {
			super(application);
			// Small map (initial capacity 2, load factor 1, concurrency level 2), safe for
			// concurrent register and find requests.
			registeredServers = new ConcurrentHashMap<>(2, 1f, 2);
			addServiceHandler(this);
		}

		/**
		 * Get the registered servers.
		 *
		 * @return copy of the registered servers
		 */
		public RegisteredServer[] getRegisteredServers() {
			return registeredServers.values().toArray(new RegisteredServer[registeredServers.size()]);
		}

		public final void onFindServers(EndpointServiceRequest<FindServersRequest, FindServersResponse> req)
				throws ServiceFaultException {
			logger.debug("onFindServers");
			final FindServersResponse response = new FindServersResponse();
			final List<ApplicationDescription> servers = new ArrayList<>();
			final FindServersRequest request = req.getRequest();
			final String endpointUrl = request.getEndpointUrl();
			logger.debug("endpointUrl={}", endpointUrl);
			final List<String> requestedUris = Arrays.asList(request.getServerUris());
			logger.debug("serverUris={}", requestedUris);
			logger.debug("registeredServers={}", registeredServers.values());
			// Only online servers are listed. An empty ServerUris list in the request means all
			// servers.
			for (final RegisteredServer regServer : registeredServers.values()) {
				if (regServer.getIsOnline()
						&& (requestedUris.isEmpty() || requestedUris.contains(regServer.getServerUri()))) {
					final List<LocalizedText> names = Arrays.asList(regServer.getServerNames());
					// Falls back to the first name; the registered names must not be empty. Each
					// requested locale is checked against the language part only. A later matching
					// locale overrides an earlier one, so for locale ids ["de", "en"] with both
					// names present, the "en" name is chosen.
					LocalizedText text = names.get(0);
					for (final String localeStr : request.getLocaleIds()) {
						for (final LocalizedText n : names) {
							if (localeStr.equals(n.getLocale().getLanguage())) {
								text = n;
								break;
							}
						}
					}
					final List<String> urls = new ArrayList<>();
					// Only the discovery URLs matching the endpoint URL are
					// provided.
					if (endpointUrl != null) {
						for (final String url : regServer.getDiscoveryUrls()) {
							// Substring match: any discovery URL containing the requested endpoint
							// URL is included.
							if (url.contains(endpointUrl)) {
								urls.add(url);
							}
						}
					}
					// If no matching URLs were found, all non-localhost URLs
					// are provided.
					if (urls.isEmpty()) {
						// Fallback when nothing matched or no endpoint URL was given: every URL
						// that does not contain "localhost".
						for (final String url : regServer.getDiscoveryUrls()) {
							if (!url.contains("localhost")) {
								urls.add(url);
							}
						}
					}
					final ApplicationDescription desc = new ApplicationDescription(
							regServer.getServerUri(), regServer.getProductUri(), text,
							regServer.getServerType(), regServer.getGatewayServerUri(), null,
							urls.toArray(new String[urls.size()]));
					servers.add(desc);
				}
			}
			logger.debug("servers={}", servers);
			response.setServers(servers.toArray(new ApplicationDescription[servers.size()]));
			// Echoes the client's request handle in the response.
			response.setResponseHeader(new ResponseHeader(DateTime.currentTime(),
					request.getRequestHeader().getRequestHandle(), null, null, getApplication()
					.getLocaleIds(), null));
			req.sendResponse(response);
		}

		/**
		 * Add or update servers on the discovery server. Servers registered as
		 * offline are kept in the list of registered servers.
		 *
		 * @param req
		 */
		public final void onRegisterServer(EndpointServiceRequest<RegisterServerRequest, RegisterServerResponse> req)
				throws ServiceFaultException {
			final RegisterServerRequest request = req.getRequest();
			final RegisteredServer registeredServer = request.getServer();
			// Keyed by server URI, so a repeated registration replaces the previous one. An
			// offline registration stays in the map; FindServers only filters it out.
			registeredServers.put(registeredServer.getServerUri(), registeredServer);
			logger.debug("onRegisterServer: server={} isOnline={}",
					registeredServer.getServerUri(), registeredServer.getIsOnline());
			final ResponseHeader responseHeader = new ResponseHeader(DateTime.currentTime(), request
					.getRequestHeader().getRequestHandle(), null, null, getApplication()
					.getLocaleIds(), null);
			final RegisterServerResponse response = new RegisterServerResponse();
			response.setResponseHeader(responseHeader);
			req.sendResponse(response);
		}

		/**
		 * Registers server to the discovery server
		 *
		 * @param server
		 *            server we are registering to use as a basis for the
		 *            registered server
		 * @param semaphoreFilePath
		 *            semaphore file path of the registration
		 * @param online
		 *            whether the server is online
		 */
		public void registerServer(UaServer server, String semaphoreFilePath, boolean online) {
			// Taken before the put, so that the change caused by this registration can be
			// detected.
			final boolean hadOnline = hasOnlineServers();
			final RegisteredServer registeredServer = toRegisteredServer(semaphoreFilePath, online,
					server);
			registeredServers.put(registeredServer.getServerUri(), registeredServer);

			logger.debug("registerServer: server={} isOnline={}", registeredServer, online);

			// The internal discovery server closes itself only on the change from at least one
			// online server to none. The reference is then cleared, so the next
			// getDiscoveryServer() call builds a fresh one.
			if (hadOnline && !hasOnlineServers()) {
				// All registered servers are now offline: we can close the
				// Discovery Server
				logger.debug("No Online Servers: closing the internal Discovery Server");
				close();
				uaServer.discoveryServerRef.set(null);
			}
		}

		private boolean hasOnlineServers() {
			for (final RegisteredServer server : registeredServers.values()) {
				if (server.getIsOnline()) {
					return true;
				}
			}
			return false;
		}
	}
}
