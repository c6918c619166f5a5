// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import java.util.Arrays;

import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.transport.security.SecurityMode;

/**
 * A server endpoint: its URL, the security modes it offers and its limits.
 */
public class Endpoint {
	private final String endpointUrl;
	private final SecurityMode[] securityModes;
	private EndpointConfiguration endpointConfiguration;

	/**
	 * @param endpointUrl URL of the endpoint
	 * @param securityModes the offered security modes
	 */
	public Endpoint(String endpointUrl, SecurityMode... securityModes) {
		this.endpointUrl = endpointUrl;
		this.securityModes = securityModes.clone();
	}

	/** @return the URL */
	public String getEndpointUrl() {
		return endpointUrl;
	}

	/** @return the offered security modes */
	public SecurityMode[] getSecurityModes() {
		return securityModes.clone();
	}

	/** @param endpointConfiguration limits and timeouts of the channels of this endpoint */
	public void setEndpointConfiguration(EndpointConfiguration endpointConfiguration) {
		this.endpointConfiguration = endpointConfiguration;
	}

	/**
	 * @param mode a policy and message security mode
	 * @return true if the endpoint offers it
	 */
	public boolean supportsSecurityMode(SecurityMode mode) {
		for (SecurityMode m : securityModes) {
			if (m.equals(mode)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return endpointUrl + " " + Arrays.toString(securityModes);
	}
}
