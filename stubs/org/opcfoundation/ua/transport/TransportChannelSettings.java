// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;

/**
 * What a client needs to open a secure channel: the endpoint description (URL, security, server
 * certificate) and the channel configuration.
 */
public class TransportChannelSettings {
	private EndpointConfiguration configuration;
	private EndpointDescription description;

	/** @return the configuration, may be null */
	public EndpointConfiguration getConfiguration() {
		return configuration;
	}

	/** @return the endpoint description, may be null */
	public EndpointDescription getDescription() {
		return description;
	}

	/** @param configuration the channel configuration */
	public void setConfiguration(EndpointConfiguration configuration) {
		this.configuration = configuration;
	}

	/** @param description the target endpoint */
	public void setDescription(EndpointDescription description) {
		this.description = description;
	}
}
