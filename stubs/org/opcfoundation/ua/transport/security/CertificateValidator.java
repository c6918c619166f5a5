// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

/**
 * Marker type of the objects that validate peer certificates for a transport.
 */
public interface CertificateValidator {
}
