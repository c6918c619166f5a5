// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.application;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.Endpoint;
import org.opcfoundation.ua.transport.UriUtil;

/**
 * The JVM-wide table of bound endpoints of the in-process transport. An endpoint is found by
 * scheme, port and path of its URL; any local host name or address reaches it. A port belongs to
 * the application whose server bound it first.
 */
final class EndpointRegistry {
	private static final Map<String, List<Binding>> BINDINGS = new HashMap<>();
	private static final Map<String, Application> PORTS = new HashMap<>();

	private EndpointRegistry() {
	}

	/**
	 * An endpoint of a server bound to an address.
	 */
	static final class Binding {
		final String key;
		final String portKey;
		final String bindUri;
		final Server server;
		final Endpoint endpoint;

		Binding(String key, String portKey, String bindUri, Server server, Endpoint endpoint) {
			this.key = key;
			this.portKey = portKey;
			this.bindUri = bindUri;
			this.server = server;
			this.endpoint = endpoint;
		}

		@Override
		public String toString() {
			return bindUri + " -> " + endpoint.getEndpointUrl();
		}
	}

	/**
	 * A URL split into scheme, host, port and path.
	 */
	static final class Address {
		final String scheme;
		final String host;
		final int port;
		final String path;

		private Address(String scheme, String host, int port, String path) {
			this.scheme = scheme;
			this.host = host;
			this.port = port;
			this.path = path;
		}

		/**
		 * @throws ServiceResultException Bad_ServerUriInvalid if the URL cannot be parsed
		 */
		static Address parse(String url) throws ServiceResultException {
			final int i = url == null ? -1 : url.indexOf("://");
			if (i <= 0) {
				throw invalid(url);
			}
			final String scheme = url.substring(0, i).toLowerCase(Locale.ROOT);
			final String rest = url.substring(i + 3);
			final int slash = rest.indexOf('/');
			final String authority = slash < 0 ? rest : rest.substring(0, slash);
			String path = slash < 0 ? "" : rest.substring(slash);
			while (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String host = authority;
			String port = null;
			if (authority.startsWith("[")) {
				final int end = authority.indexOf(']');
				if (end < 0) {
					throw invalid(url);
				}
				host = authority.substring(1, end);
				if (authority.length() > end + 1 && authority.charAt(end + 1) == ':') {
					port = authority.substring(end + 2);
				}
			} else {
				final int colon = authority.lastIndexOf(':');
				if (colon >= 0) {
					host = authority.substring(0, colon);
					port = authority.substring(colon + 1);
				}
			}
			int p;
			try {
				p = port == null || port.isEmpty() ? UriUtil.defaultPort(scheme) : Integer.parseInt(port);
			} catch (NumberFormatException e) {
				throw invalid(url);
			}
			if (p < 0) {
				throw invalid(url);
			}
			return new Address(scheme, host, p, path);
		}

		private static ServiceResultException invalid(String url) {
			return new ServiceResultException(StatusCodes.Bad_ServerUriInvalid, "Invalid URL: " + url);
		}

		String portKey() {
			return scheme + ":" + port;
		}

		/**
		 * @return true if the host is a name or address of this machine
		 */
		boolean isLocal() {
			if (host.isEmpty() || host.equalsIgnoreCase("localhost")) {
				return true;
			}
			try {
				if (host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName())) {
					return true;
				}
			} catch (Exception e) {
				// the name is resolved below
			}
			try {
				final InetAddress a = InetAddress.getByName(host);
				return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Binds the endpoint of the server at the port of the bind address.
	 *
	 * @throws ServiceResultException if the port belongs to another application or the endpoint
	 *             path to another server
	 */
	static synchronized Binding bind(Server server, String bindUri, Endpoint endpoint) throws ServiceResultException {
		final Address bind = Address.parse(bindUri);
		final Address url = Address.parse(endpoint.getEndpointUrl());
		final String key = bind.portKey() + url.path;
		final Application owner = PORTS.get(bind.portKey());
		if (owner != null && owner != server.getApplication()) {
			throw new ServiceResultException(StatusCodes.Bad_ResourceUnavailable, "Address in use: " + bindUri);
		}
		final List<Binding> list = BINDINGS.computeIfAbsent(key, k -> new ArrayList<>());
		for (Binding b : list) {
			if (b.server != server) {
				throw new ServiceResultException(StatusCodes.Bad_ResourceUnavailable, "Endpoint " + endpoint.getEndpointUrl()
						+ " is already bound by another server");
			}
		}
		final Binding binding = new Binding(key, bind.portKey(), bindUri, server, endpoint);
		list.add(binding);
		PORTS.put(bind.portKey(), server.getApplication());
		return binding;
	}

	/**
	 * Removes the bindings; a port is released when no binding uses it any more.
	 */
	static synchronized void unbind(List<Binding> bindings) {
		for (Binding b : bindings) {
			final List<Binding> list = BINDINGS.get(b.key);
			if (list != null) {
				list.remove(b);
				if (list.isEmpty()) {
					BINDINGS.remove(b.key);
				}
			}
		}
		for (Iterator<String> it = PORTS.keySet().iterator(); it.hasNext();) {
			final String portKey = it.next();
			boolean used = false;
			for (List<Binding> list : BINDINGS.values()) {
				for (Binding b : list) {
					used |= b.portKey.equals(portKey);
				}
			}
			if (!used) {
				it.remove();
			}
		}
	}

	/**
	 * Finds the binding that serves the URL; among several of one server the one with the same
	 * endpoint URL is preferred.
	 *
	 * @throws ServiceResultException Bad_ConnectionRejected if nothing is bound there
	 */
	static synchronized Binding lookup(String url) throws ServiceResultException {
		final Address a = Address.parse(url);
		final List<Binding> list = a.isLocal() ? BINDINGS.get(a.portKey() + a.path) : null;
		if (list == null || list.isEmpty()) {
			throw new ServiceResultException(StatusCodes.Bad_ConnectionRejected, "No server endpoint at " + url);
		}
		for (Binding b : list) {
			if (b.endpoint.getEndpointUrl().equalsIgnoreCase(url)) {
				return b;
			}
		}
		return list.get(0);
	}
}
