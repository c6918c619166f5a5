package com.galbevo.ua.client;

/**
 * The list of servers cannot be retrieved from a discovery server or a GDS.
 */
public class ServerListException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerListException(String message) {
        super(message);
    }

    public ServerListException(String message, Throwable cause) {
        super(message, cause);
    }
}
