package com.galbevo.ua.client;

/**
 * A node of the server address space cannot be read into the client
 * {@link AddressSpace}, or is not of the class that was asked for.
 */
public class AddressSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public AddressSpaceException(String message) {
        super(message);
    }

    /**
     * Keeps the cause of the failed read or class check.
     */
    public AddressSpaceException(String message, Throwable cause) {
        super(message, cause);
    }
}
