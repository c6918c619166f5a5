// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.https;

import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;
import org.opcfoundation.ua.transport.security.KeyPair;

/**
 * Settings of the HTTPS transport: the TLS key pair and the allowed TLS versions.
 */
public class HttpsSettings {
	private KeyPair keyPair;
	private HttpsSecurityPolicy[] httpsSecurityPolicies = HttpsSecurityPolicy.ALL;

	/** @return the allowed TLS versions */
	public HttpsSecurityPolicy[] getHttpsSecurityPolicies() {
		return httpsSecurityPolicies;
	}

	/**
	 * Copies all settings from another object.
	 *
	 * @param other the source
	 */
	public void readFrom(HttpsSettings other) {
		this.keyPair = other.keyPair;
		this.httpsSecurityPolicies = other.httpsSecurityPolicies;
	}

	/** @param httpsSecurityPolicies the allowed TLS versions */
	public void setHttpsSecurityPolicies(HttpsSecurityPolicy[] httpsSecurityPolicies) {
		this.httpsSecurityPolicies = httpsSecurityPolicies;
	}

	/** @param keyPair the TLS key pair */
	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}
}
