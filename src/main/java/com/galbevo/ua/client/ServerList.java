package com.galbevo.ua.client;

import com.galbevo.ua.UaApplication;

import java.util.Arrays;

import org.opcfoundation.ua.application.Client;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses a discovery server to retrieve a list of all servers that registered there.
 */
public class ServerList extends ServerListBase {
    /**
     * Logger for this instance
     */
    private static Logger logger = LoggerFactory.getLogger(ServerList.class);

    /**
     * Create a new {@link ServerList} instance. To retrieve the list from a discovery server, use
     * {@link #discover(String)} after creating the instance.
     */
    public ServerList() {
    }

    /**
     * Create a new {@link ServerList} instance and retrieve the list of servers from the given discovery
     * server.
     *
     * @param hostName
     *            The discovery server
     * @throws ServerListException
     */
    public ServerList(String hostName) throws ServerListException {
        super(hostName);
    }

    /**
     * Retrieve the list of servers from a discovery server on the given host, at port 4840.
     *
     * @param protocol
     * @param hostName
     * @throws ServerListException
     */
    public void discover(UaApplication.Protocol protocol, String hostName) throws ServerListException {
        // 4840 is the registered OPC UA discovery port.
        discover(UaApplication.formatUri(protocol, hostName, 4840, null));
    }

    @Override
    public void discover(String discoveryUrl) throws ServerListException {
        // Each call creates its own Client application.
        Client app = Client.createClientApplication(null);
        ApplicationDescription[] descriptions = null;
        try {
            // Both kinds of failure are rethrown as ServerListException with the cause attached.
            descriptions = app.discoverApplications(discoveryUrl);
        } catch (ServiceFaultException e) {
            logger.debug("ServiceFaultException: ", e);
            throw new ServerListException("Cannot discover applications from " + discoveryUrl.toString(), e);
        } catch (ServiceResultException e) {
            logger.debug("ServiceFaultException: ", e);
            throw new ServerListException("Cannot discover applications from " + discoveryUrl.toString(), e);
        }
        // A null result is treated as a failure rather than as an empty list.
        if (descriptions == null)
            throw new ServerListException("Cannot discover applications from " + discoveryUrl.toString());

        // Results are added to whatever servers already holds, because nothing is cleared first.
        // Repeated calls therefore accumulate.
        servers.addAll(Arrays.<ApplicationDescription> asList(descriptions));
    }

}
