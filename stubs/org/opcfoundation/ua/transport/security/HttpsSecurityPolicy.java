// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

/**
 * A TLS protocol version allowed for the HTTPS transport.
 */
public final class HttpsSecurityPolicy {
	/** TLS 1.0 */
	public static final HttpsSecurityPolicy TLS_1_0 = new HttpsSecurityPolicy("TLSv1");
	/** TLS 1.1 */
	public static final HttpsSecurityPolicy TLS_1_1 = new HttpsSecurityPolicy("TLSv1.1");
	/** All the policies. */
	public static final HttpsSecurityPolicy[] ALL = { TLS_1_0, TLS_1_1 };

	private final String protocol;

	private HttpsSecurityPolicy(String protocol) {
		this.protocol = protocol;
	}

	@Override
	public String toString() {
		return protocol;
	}
}
