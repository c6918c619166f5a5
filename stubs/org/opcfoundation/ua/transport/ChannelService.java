// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.FindServersRequest;
import org.opcfoundation.ua.core.FindServersResponse;
import org.opcfoundation.ua.core.GetEndpointsRequest;
import org.opcfoundation.ua.core.GetEndpointsResponse;

/**
 * The discovery services over a secure channel, without a session.
 */
public class ChannelService {
	private final SecureChannel channel;

	/**
	 * @param channel the channel to use
	 */
	public ChannelService(SecureChannel channel) {
		this.channel = channel;
	}

	/**
	 * @return the servers known to the server
	 */
	public FindServersResponse FindServers(FindServersRequest request) throws ServiceFaultException,
			ServiceResultException {
		return (FindServersResponse) channel.serviceRequest(request);
	}

	/**
	 * @return the endpoints of the server
	 */
	public GetEndpointsResponse GetEndpoints(GetEndpointsRequest request) throws ServiceFaultException,
			ServiceResultException {
		return (GetEndpointsResponse) channel.serviceRequest(request);
	}
}
