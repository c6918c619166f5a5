package com.galbevo.ua;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galbevo.ua.UaApplication.Protocol;

/**
 * An OPC UA server address including the protocol, host, port and server name
 * <p>
 * To parse address strings, you may use {@link #validate(String)}
 * <p>
 * The server address is normally of the format,
 * <code>&lt;protocol&gt;://&lt;host&gt;:&lt;#port&gt;/&lt;server-name&gt;</code>
 * , e.g. <code>opc.tcp://localhost:4840/OPCUA/SampleConsoleServer</code>. The
 * protocol may be omitted, in which case
 * {@link UaApplication.Protocol#OpcTcp} is used, or the default protocol may be
 * changed with {@link #setDefaultProtocol(Protocol)}.
 * <p>
 * The Http protocol is rejected by the parser.
 */
public class UaAddress {

	/**
	 * This setting is shared by every UaAddress and is read at parse time, so changing it affects
	 * addresses created afterwards but not those already built.
	 */
	private static Protocol defaultProtocol = Protocol.OpcTcp;

	/*
	 * RFC-3986 only requires domain names be at least 1 character long, but it
	 * recommends names no longer than 63 characters long each
	 */
	private static final String hostNamePattern;
	static {
		// A host label starts with a letter or digit and is followed by up to 62 more letters,
		// digits, '-' or '_', for at most 63 characters per label. The possessive group stops
		// backtracking.
		final String subPattern = "\\p{Alnum}(?>[\\p{Alnum}-_]{0,62})?";
		// The %1$s in the format string reuses the same label pattern for every dot-separated
		// label after the first.
		hostNamePattern = String.format("^(%s)(\\.(%1$s))*$", subPattern);
	}

	private static final Logger logger = LoggerFactory.getLogger(UaAddress.class);

	/**
	 * Gets the default protocol for URLs with no prefix. OpcTcp by default.
	 *
	 * @return the default protocol
	 */
	public static Protocol getDefaultProtocol() {
		return defaultProtocol;
	}

	/**
	 * Sets the default protocol for URLs with no prefix.
	 *
	 * @param defaultProtocol
	 *            the protocol to be used when the URL contains no prefix.
	 */
	public static void setDefaultProtocol(Protocol defaultProtocol) {
		UaAddress.defaultProtocol = defaultProtocol;
	}

	/**
	 * Test that the url provides a valid server address.
	 *
	 * @param s
	 * @throws URISyntaxException
	 */
	public static void validate(String s) throws URISyntaxException {
		new UaAddress(s);
	}

	/**
	 * The OPC UA address of the server, preferably starting with
	 * opc.tcp://hostname
	 */
	private final String address;

	private final String host;

	private final int port;

	private final Protocol protocol;

	private final String serverName;

	/**
	 * Creates an address, initialised with an IP address and port.
	 *
	 * @param protocol
	 *            the protocol type of the address
	 * @param host
	 *            host as an IP address
	 * @param port
	 *            port number to use in the Server URI
	 * @throws URISyntaxException
	 */
	@SuppressWarnings("javadoc")
	public UaAddress(Protocol protocol, String host, int port) throws URISyntaxException {
		this(protocol, host, port, "");
	}

	/**
	 * Creates an address, initialised with an IP address, port and the
	 * servername.
	 *
	 * @param protocol
	 *            the protocol type of the address
	 * @param host
	 *            host as an IP address
	 * @param port
	 *            port number to use in the Server URI
	 * @param serverName
	 * @throws URISyntaxException
	 */
	@SuppressWarnings("javadoc")
	public UaAddress(Protocol protocol, String host, int port, String serverName) throws URISyntaxException {
		this(UaApplication.formatUri(protocol, host, port, serverName));
	}

	/**
	 * @param address
	 *            OPC UA address for the server, usually
	 *            opc.tcp://&lt;hostname&gt;:&lt;port&gt;/&lt;servername&gt;
	 * @throws URISyntaxException
	 *             on errors in parsing the address
	 */
	public UaAddress(String address) throws URISyntaxException {
		if (address == null) {
			throw new URISyntaxException("(null)", "UaAddress requires a valid URI");
		}
		// Surrounding whitespace is removed before the protocol prefix is searched for.
		address = address.trim();
		try {
			Protocol protocol_ = null;
			String hostName = null;
			int portNumber = -1;
			String localServerName = null;

			// The default protocol is used for the parsing, if no
			// prefix is present
			protocol_ = defaultProtocol;

			final int pos = address.indexOf("://");
			String serverAddress;
			if (pos >= 0) {
				// Protocol.parseProtocol() throws for an unknown prefix, and the catch block below
				// turns that into a URISyntaxException.
				protocol_ = Protocol.parseProtocol(address.substring(0, pos));
				if (protocol_ == Protocol.Http) {
					logger.warn("The current Java stack does not support the HTTP (SOAP) protocol!");
					throw new IllegalArgumentException("'http'-protocol is not supported");
				}
				serverAddress = address.substring(pos + 3);
			} else {
				serverAddress = address;
			}
			String serverNameAndParameters;
			// Split with '/' as servername starts with '/'
			final String[] addressParts = serverAddress.split("/");
			// The host and optional port come before the first '/'. Everything after that first
			// slash is rejoined below as the server name.
			String hostNameAndPort = addressParts[0];
			// Support for RFC 2732 IPv6 Literal address requires putting
			// brackets around the address
			String hnp, portSpec;
			// An IPv6 literal keeps its brackets in the host, and a port is read only if ':'
			// directly follows ']'. The literal itself is not matched against any pattern.
			if (hostNameAndPort.startsWith("[")) {
				final int colon = hostNameAndPort.indexOf("]");
				if (colon < 0) {
					throw new IllegalArgumentException("Invalid hostname :");
				}
				hnp = hostNameAndPort.substring(0, colon + 1);
				portSpec = "";
				if (hostNameAndPort.length() > colon + 1) {
					if (hostNameAndPort.charAt(colon + 1) == ':') {
						portSpec = hostNameAndPort.substring(colon + 2);
					}
				}
			} else {
				// More than one ':' outside brackets is rejected, so an unbracketed IPv6 address
				// fails here.
				final String[] hostAndPortParts = hostNameAndPort.split(":");
				if (hostAndPortParts.length > 2) {
					throw new IllegalArgumentException("Invalid hostname: " + hostNameAndPort);
				}
				hnp = hostAndPortParts[0];
				portSpec = "";
				if (hostAndPortParts.length > 1) {
					portSpec = hostAndPortParts[1];
				}
				if (!hnp.matches("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$")
						&& !hnp.matches(hostNamePattern)) {
					throw new IllegalArgumentException("Invalid hostname: " + hnp);
				}
			}
			if (!portSpec.isEmpty()) {
				try {
					portNumber = Integer.parseInt(portSpec);
					if (portNumber <= 0 || portNumber > 65535) {
						throw new IllegalArgumentException("Invalid port - not in valid range (1-65535): " + portSpec);
					}
				} catch (final NumberFormatException e) {
					throw new IllegalArgumentException("Invalid port: " + portSpec);
				} catch (final ArrayIndexOutOfBoundsException e) {
					throw new IllegalArgumentException("Invalid port: " + portSpec);
				}
			}
			if (addressParts.length > 1) {
				serverNameAndParameters = addressParts[1];
				for (int i = 2; i < addressParts.length; i++) {
					serverNameAndParameters += "/" + addressParts[i];
				}
			} else {
				serverNameAndParameters = "";
			}
			localServerName = serverNameAndParameters;
			hostName = hnp;
			// When no port is given, the protocol's default is used: 4840 for opc.tcp, and 4843
			// for https or any other protocol.
			if (portNumber <= 0) {
				portNumber = protocol_ == Protocol.OpcTcp ? 4840 : 4843;
			}

			protocol = protocol_;
			host = hostName;
			port = portNumber;
			serverName = localServerName;
			// Adjust to display with the port, if using the default port
			this.address = UaApplication.formatUri(protocol_, hostName, portNumber, localServerName);

		} catch (final Exception e) {
			logger.debug("Could not parse uri: {}", address, e);
			throw new URISyntaxException(address, "Could not parse URI:" + e.getMessage());
		}
	}

	/**
	 * Creates an address, initialised with a java.net.URI
	 *
	 * @param uri
	 * @throws Exception
	 */
	@SuppressWarnings("javadoc")
	public UaAddress(URI uri) throws Exception {
		this(uri.toString());
	}

	/**
	 * Creates an address, initialised with a java.net.URL
	 *
	 * @param url
	 * @throws Exception
	 */
	@SuppressWarnings("javadoc")
	public UaAddress(URL url) throws Exception {
		this(url.toString());
	}

	/**
	 * Equality uses only the normalised address string, which matches hashCode().
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final UaAddress other = (UaAddress) obj;
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.equals(other.address)) {
			return false;
		}
		return true;
	}

	/**
	 * Equality test to an address string.
	 *
	 * @param adrString
	 *            the address to compare this to.
	 * @return true if the addresses are equal.
	 */
	public boolean equalsAddress(String adrString) {
		// This compares against the normalised form, so an input that omits the default port does
		// not match.
		return address.equals(adrString);
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the protocol
	 */
	public Protocol getProtocol() {
		return protocol;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (address == null ? 0 : address.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return address;
	}
}
