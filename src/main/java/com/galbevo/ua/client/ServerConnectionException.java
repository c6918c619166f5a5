package com.galbevo.ua.client;

import org.opcfoundation.ua.transport.security.SecurityMode;

/**
 * The client is not connected to the server, or the connection cannot be made
 * or changed. Unchecked, so that every service call can report it next to its
 * ServiceException; it carries the security mode of the connection.
 */
public class ServerConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final SecurityMode securityMode;

    public ServerConnectionException(String message, String connectionUrl, SecurityMode securityMode) {
        // Delegates with a null cause, so getCause() returns null for this form.
        this(message, connectionUrl, securityMode, null);
    }

    public ServerConnectionException(String message, String connectionUrl, SecurityMode securityMode, Throwable cause) {
        super(message, cause);
        // Stored as given; null is allowed and is what getSecurityMode then returns.
        this.securityMode = securityMode;
    }

    /**
     * @return the security mode of the connection, or null if none was chosen
     */
    public SecurityMode getSecurityMode() {
        return securityMode;
    }
}
