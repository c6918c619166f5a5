// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.FindServersRequest;
import org.opcfoundation.ua.core.FindServersResponse;
import org.opcfoundation.ua.core.GetEndpointsRequest;
import org.opcfoundation.ua.core.GetEndpointsResponse;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.ServiceFault;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.Endpoint;
import org.opcfoundation.ua.transport.ServerSecureChannel;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server application. Service handlers are plain objects: a request of type XRequest is passed
 * to the first registered handler with a public method {@code onX(EndpointServiceRequest)}, in a
 * worker thread. GetEndpoints is answered by the server itself, and FindServers too when no
 * handler offers it.
 */
public class Server {
	private static final Logger logger = LoggerFactory.getLogger(Server.class);
	private static final AtomicInteger channelIds = new AtomicInteger();

	private final Application application;
	private final List<Object> serviceHandlers = new CopyOnWriteArrayList<>();
	private final Map<String, Object[]> handlerCache = new ConcurrentHashMap<>();
	private final List<UserTokenPolicy> userTokenPolicies = new CopyOnWriteArrayList<>();
	private final List<EndpointRegistry.Binding> bindings = new CopyOnWriteArrayList<>();
	private final Set<ServerSecureChannel> channels = ConcurrentHashMap.newKeySet();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "UA-Server-worker");
		t.setDaemon(true);
		return t;
	});

	/**
	 * @param application the application of the server
	 */
	public Server(Application application) {
		this.application = application;
		application.servers.add(this);
	}

	/**
	 * @return a new server with a new server application
	 */
	public static Server createServerApplication() {
		final Application application = new Application();
		application.getApplicationDescription().setApplicationType(ApplicationType.Server);
		return new Server(application);
	}

	/**
	 * Registers an object whose {@code on<Service>(EndpointServiceRequest)} methods serve requests.
	 *
	 * @param serviceHandler the handler
	 */
	public void addServiceHandler(Object serviceHandler) {
		serviceHandlers.add(serviceHandler);
		handlerCache.clear();
	}

	/**
	 * @param policy a user token policy offered by the endpoints
	 */
	public void addUserTokenPolicy(UserTokenPolicy policy) {
		userTokenPolicies.add(policy);
	}

	/**
	 * Binds the endpoint at the port of the bind address, e.g. "opc.tcp://10.0.0.1:4840".
	 *
	 * @param bindUri the address to listen at
	 * @param endpoint the endpoint
	 * @throws ServiceResultException if the address is invalid or in use
	 */
	public void bind(String bindUri, Endpoint endpoint) throws ServiceResultException {
		// In this stub, binding only enters the endpoint into the JVM-wide table, unlike the
		// stack, which opens a listening socket at the address.
		bindings.add(EndpointRegistry.bind(this, bindUri, endpoint));
		logger.debug("bind: {} {}", bindUri, endpoint);
	}

	/**
	 * Unbinds all endpoints and closes the open channels.
	 */
	public void close() {
		final List<EndpointRegistry.Binding> old = new ArrayList<>(bindings);
		bindings.removeAll(old);
		EndpointRegistry.unbind(old);
		for (ServerSecureChannel c : channels) {
			c.close();
		}
		channels.clear();
	}

	/** @return the application */
	public Application getApplication() {
		return application;
	}

	/** @return the current bindings */
	public Object[] getBindings() {
		return bindings.toArray();
	}

	/** @return the encoder context of the application */
	public EncoderContext getEncoderContext() {
		return application.getEncoderContext();
	}

	/**
	 * @param uri endpoint URL
	 * @return the bound endpoint with this URL, null if none
	 */
	public Endpoint getEndpointByUri(String uri) {
		for (EndpointRegistry.Binding b : bindings) {
			if (b.endpoint.getEndpointUrl().equals(uri)) {
				return b.endpoint;
			}
		}
		return null;
	}

	/**
	 * @return a description of each security mode of each bound endpoint
	 */
	public EndpointDescription[] getEndpointDescriptions() {
		final Map<Endpoint, Boolean> endpoints = new IdentityHashMap<>();
		final List<EndpointDescription> result = new ArrayList<>();
		final KeyPair keys = application.getApplicationInstanceCertificate();
		for (EndpointRegistry.Binding b : bindings) {
			if (endpoints.put(b.endpoint, Boolean.TRUE) != null) {
				continue;
			}
			for (SecurityMode mode : b.endpoint.getSecurityModes()) {
				final EndpointDescription d = new EndpointDescription();
				d.setEndpointUrl(b.endpoint.getEndpointUrl());
				d.setServer(application.getApplicationDescription());
				d.setServerCertificate(keys == null ? null : keys.getCertificate().getEncoded());
				d.setSecurityMode(mode.getMessageSecurityMode());
				d.setSecurityPolicyUri(mode.getSecurityPolicy().getPolicyUri());
				d.setUserIdentityTokens(getUserTokenPolicies());
				d.setTransportProfileUri(transportProfileUri(b.endpoint.getEndpointUrl()));
				d.setSecurityLevel(UnsignedByte.valueOf(securityLevel(mode)));
				result.add(d);
			}
		}
		return result.toArray(new EndpointDescription[0]);
	}

	/** @return the user token policies */
	public UserTokenPolicy[] getUserTokenPolicies() {
		return userTokenPolicies.toArray(new UserTokenPolicy[0]);
	}

	/**
	 * @param uri endpoint URL
	 * @return true if an endpoint with this URL is bound
	 */
	public boolean hasEndpoint(String uri) {
		return getEndpointByUri(uri) != null;
	}

	/**
	 * @param policy a user token policy to remove
	 */
	public void removeUserTokenPolicy(UserTokenPolicy policy) {
		userTokenPolicies.remove(policy);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + application.getApplicationDescription().getApplicationUri() + "]";
	}

	/**
	 * Opens the server side of a channel to one of the endpoints.
	 */
	ServerSecureChannel openChannel(Endpoint endpoint, SecurityMode mode, Cert clientCertificate) {
		channels.removeIf(c -> !c.isOpen());
		final ServerSecureChannel channel = new ServerSecureChannel(channelIds.incrementAndGet(), endpoint, mode,
				clientCertificate);
		channels.add(channel);
		return channel;
	}

	/**
	 * Serves a request in a worker thread.
	 */
	void serve(EndpointServiceRequest<ServiceRequest, ServiceResponse> req) {
		executor.execute(() -> dispatch(req));
	}

	private void dispatch(EndpointServiceRequest<ServiceRequest, ServiceResponse> req) {
		final ServiceRequest request = req.getRequest();
		logger.trace("dispatch: {}", req);
		try {
			if (request instanceof GetEndpointsRequest) {
				req.sendResponse(getEndpoints((GetEndpointsRequest) request));
				return;
			}
			final String name = request.getClass().getSimpleName();
			final String service = name.endsWith("Request") ? name.substring(0, name.length() - 7) : name;
			final Object[] handler = findHandler("on" + service);
			if (handler.length == 0) {
				if (request instanceof FindServersRequest) {
					req.sendResponse(findServers((FindServersRequest) request));
					return;
				}
				throw new ServiceResultException(StatusCodes.Bad_ServiceUnsupported, "Service not supported: "
						+ service);
			}
			((Method) handler[1]).invoke(handler[0], req);
		} catch (InvocationTargetException e) {
			fail(req, e.getCause());
		} catch (Exception e) {
			fail(req, e);
		}
	}

	private void fail(EndpointServiceRequest<ServiceRequest, ServiceResponse> req, Throwable t) {
		if (t instanceof ServiceFaultException) {
			req.sendFault(((ServiceFaultException) t).getServiceFault());
			return;
		}
		final UnsignedInteger code;
		if (t instanceof ServiceResultException) {
			code = ((ServiceResultException) t).getStatusCode().getValue();
			logger.debug("{} failed: {}", req, t.getMessage());
		} else {
			code = StatusCodes.Bad_InternalError;
			logger.warn(req + " failed", t);
		}
		req.sendFault(new ServiceFault(responseHeader(req.getRequest(), new StatusCode(code))));
	}

	/**
	 * @return {handler, method}, or an empty array if no handler serves the method
	 */
	private Object[] findHandler(String methodName) {
		return handlerCache.computeIfAbsent(methodName, n -> {
			for (Object h : serviceHandlers) {
				for (Method m : h.getClass().getMethods()) {
					if (m.getName().equals(n) && m.getParameterCount() == 1
							&& m.getParameterTypes()[0].isAssignableFrom(EndpointServiceRequest.class)) {
						try {
							m.setAccessible(true);
						} catch (RuntimeException e) {
							// public methods of a public class need no access override
						}
						return new Object[] { h, m };
					}
				}
			}
			return new Object[0];
		});
	}

	private GetEndpointsResponse getEndpoints(GetEndpointsRequest request) {
		final List<String> profiles = request.getProfileUris() == null ? new ArrayList<>() : Arrays.asList(request
				.getProfileUris());
		final List<EndpointDescription> result = new ArrayList<>();
		// a discovery server on the same application hands out the endpoints of the application's server
		for (EndpointDescription d : application.servers.get(0).getEndpointDescriptions()) {
			if (profiles.isEmpty() || profiles.contains(d.getTransportProfileUri())) {
				result.add(d);
			}
		}
		final GetEndpointsResponse response = new GetEndpointsResponse();
		response.setResponseHeader(responseHeader(request, StatusCode.GOOD));
		response.setEndpoints(result.toArray(new EndpointDescription[0]));
		return response;
	}

	private FindServersResponse findServers(FindServersRequest request) {
		final ApplicationDescription d = application.getApplicationDescription();
		final String[] uris = request.getServerUris();
		final FindServersResponse response = new FindServersResponse();
		response.setResponseHeader(responseHeader(request, StatusCode.GOOD));
		response.setServers(uris == null || uris.length == 0 || Arrays.asList(uris).contains(d.getApplicationUri())
				? new ApplicationDescription[] { d } : new ApplicationDescription[0]);
		return response;
	}

	private static ResponseHeader responseHeader(ServiceRequest request, StatusCode code) {
		final ResponseHeader h = new ResponseHeader();
		h.setTimestamp(DateTime.currentTime());
		if (request.getRequestHeader() != null) {
			h.setRequestHandle(request.getRequestHeader().getRequestHandle());
		}
		h.setServiceResult(code);
		return h;
	}

	private static String transportProfileUri(String url) {
		return url.toLowerCase().startsWith("http")
				? "http://opcfoundation.org/UA-Profile/Transport/https-uabinary"
				: "http://opcfoundation.org/UA-Profile/Transport/uatcp-uasc-uabinary";
	}

	/**
	 * @return 0 without security, else 1 to 3 by policy for Sign and 4 to 6 for SignAndEncrypt
	 */
	private static int securityLevel(SecurityMode mode) {
		final SecurityPolicy p = mode.getSecurityPolicy();
		final int rank = p == SecurityPolicy.BASIC128RSA15 ? 1 : p == SecurityPolicy.BASIC256 ? 2
				: p == SecurityPolicy.BASIC256SHA256 ? 3 : 0;
		if (rank == 0 || mode.getMessageSecurityMode() == MessageSecurityMode.None) {
			return 0;
		}
		return mode.getMessageSecurityMode() == MessageSecurityMode.SignAndEncrypt ? rank + 3 : rank;
	}
}
