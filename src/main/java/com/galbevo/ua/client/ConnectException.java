package com.galbevo.ua.client;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.transport.security.SecurityMode;

/**
 * Connecting to the server failed: no endpoint, or the secure channel or the
 * session could not be created.
 */
public class ConnectException extends ServerConnectionException {

    private static final long serialVersionUID = 1L;

    public ConnectException(String message, String connectionUrl, SecurityMode securityMode) {
        super(message, connectionUrl, securityMode);
    }

    /**
     * Narrows the cause to the stack's ServiceResultException, while the superclass accepts any
     * Throwable.
     */
    public ConnectException(String message, String connectionUrl, SecurityMode securityMode,
            ServiceResultException cause) {
        super(message, connectionUrl, securityMode, cause);
    }
}
