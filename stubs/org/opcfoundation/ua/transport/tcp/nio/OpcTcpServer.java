// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.tcp.nio;

import org.opcfoundation.ua.application.Server;

/**
 * The opc.tcp listener of an application.
 */
public class OpcTcpServer {
	/** The server that answers the discovery requests of this listener. */
	public Server discoveryServer;
}
