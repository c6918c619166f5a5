package com.galbevo.ua.client;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.transport.security.SecurityMode;

/**
 * The server has no endpoint that matches the requested URI, protocol and
 * security mode, or it rejects the URI.
 */
public class InvalidServerEndpointException extends ConnectException {

    private static final long serialVersionUID = 1L;

    /**
     * Subclass of ConnectException, so a handler for ConnectException also catches this; catch
     * this type first to tell the two apart.
     */
    public InvalidServerEndpointException(String message, String connectionUrl, SecurityMode securityMode) {
        super(message, connectionUrl, securityMode);
    }

    public InvalidServerEndpointException(String message, String connectionUrl, SecurityMode securityMode,
            ServiceResultException cause) {
        super(message, connectionUrl, securityMode, cause);
    }
}
