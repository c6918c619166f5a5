// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import java.util.Locale;

/**
 * Helpers for endpoint URLs.
 */
public final class UriUtil {
	private UriUtil() {
	}

	/**
	 * @param scheme a scheme or the start of a URL, e.g. "opc.tcp:" or "https://host"
	 * @return the default port of the scheme: 4840 for opc.tcp, 443 for https, 80 for http, -1 if
	 *         unknown
	 */
	public static int defaultPort(String scheme) {
		final String s = scheme.toLowerCase(Locale.ROOT);
		if (s.startsWith("opc.tcp")) {
			return 4840;
		}
		if (s.startsWith("https")) {
			return 443;
		}
		if (s.startsWith("http")) {
			return 80;
		}
		return -1;
	}

	/**
	 * @param url a URL
	 * @return its scheme, e.g. "opc.tcp" or "https"
	 */
	public static String getTransportProtocol(String url) {
		final int i = url.indexOf(':');
		return i < 0 ? url : url.substring(0, i);
	}
}
