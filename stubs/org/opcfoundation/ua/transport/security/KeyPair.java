// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

/**
 * A certificate with its private key.
 */
public class KeyPair {
	private final Cert certificate;
	private final PrivKey privateKey;

	/**
	 * @param certificate the certificate
	 * @param privateKey its private key
	 */
	public KeyPair(Cert certificate, PrivKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	/** @return the certificate */
	public Cert getCertificate() {
		return certificate;
	}

	/** @return the private key */
	public PrivKey getPrivateKey() {
		return privateKey;
	}

	@Override
	public String toString() {
		return "KeyPair " + certificate;
	}
}
