package com.galbevo.ua.client;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;

/**
 * Follows the status of the server that a {@link UaClient} is connected to.
 * The client reads the status periodically (see
 * {@link UaClient#setStatusCheckInterval(long)}).
 *
 * @see UaClient#addServerStatusListener(ServerStatusListener)
 */
public interface ServerStatusListener {

    /**
     * Called when the server announces that it shuts down.
     *
     * @param uaClient
     *            the client
     * @param secondsTillShutdown
     *            seconds until the server shuts down
     * @param shutdownReason
     *            the reason the server gives
     */
    void onShutdown(UaClient uaClient, long secondsTillShutdown, LocalizedText shutdownReason);

    /**
     * Called when the state of the server changes, also to
     * {@link ServerState#CommunicationFault} when the server cannot be reached.
     *
     * @param uaClient
     *            the client
     * @param oldState
     *            the previous state
     * @param newState
     *            the new state
     */
    void onStateChange(UaClient uaClient, ServerState oldState, ServerState newState);

    /**
     * Called after every status read.
     *
     * @param uaClient
     *            the client
     * @param status
     *            the status read, or null if it could not be read
     */
    void onStatusChange(UaClient uaClient, ServerStatusDataType status);
}
