package com.galbevo.ua.client;

import java.util.ArrayList;
import java.util.List;

import org.opcfoundation.ua.core.ApplicationDescription;

/**
 * Base of the lists of servers found at a discovery server ({@link ServerList})
 * or in a GDS ({@link GlobalServerList}). Every {@link #discover(String)} adds
 * the servers it finds to the list.
 */
public abstract class ServerListBase {

    /**
     * The servers found so far.
     */
    protected final List<ApplicationDescription> servers = new ArrayList<ApplicationDescription>();

    /**
     * Create an empty list. Use {@link #discover(String)} to fill it.
     */
    public ServerListBase() {
    }

    /**
     * Create a list and fill it from the given server.
     *
     * @param url
     *            the URL of the discovery server or GDS
     * @throws ServerListException
     *             if the servers cannot be retrieved
     */
    public ServerListBase(String url) throws ServerListException {
        // discover is abstract and runs from this constructor, before the subclass's fields are
        // initialised; an override must not depend on its own instance fields.
        discover(url);
    }

    /**
     * Retrieve the servers from the given discovery server or GDS and add them
     * to the list.
     *
     * @param url
     *            the URL of the discovery server or GDS
     * @throws ServerListException
     *             if the servers cannot be retrieved
     */
    public abstract void discover(String url) throws ServerListException;

    /**
     * @return the servers found so far
     */
    public List<ApplicationDescription> getServers() {
        // The list itself is returned: the caller's changes show up here, and later discover calls
        // append to the list the caller holds.
        return servers;
    }
}
