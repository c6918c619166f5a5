// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

/**
 * The asymmetric algorithms of the security policies, with their URIs and JCE names.
 */
public enum SecurityAlgorithm {
	/** RSA signature with SHA-1. */
	RsaSha1("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA"),
	/** RSA signature with SHA-256. */
	RsaSha256("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA"),
	/** RSA encryption with PKCS#1 v1.5 padding. */
	Rsa15("http://www.w3.org/2001/04/xmlenc#rsa-1_5", "RSA/ECB/PKCS1Padding"),
	/** RSA encryption with OAEP (SHA-1) padding. */
	RsaOaep("http://www.w3.org/2001/04/xmlenc#rsa-oaep", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding");

	private final String uri;
	private final String transformation;

	SecurityAlgorithm(String uri, String transformation) {
		this.uri = uri;
		this.transformation = transformation;
	}

	/**
	 * @param uri algorithm URI
	 * @return the algorithm with this URI, null if unknown
	 */
	public static SecurityAlgorithm valueOfUri(String uri) {
		for (SecurityAlgorithm a : values()) {
			if (a.uri.equals(uri)) {
				return a;
			}
		}
		return null;
	}

	/** @return the JCE algorithm or transformation name */
	public String getTransformation() {
		return transformation;
	}

	/** @return the algorithm URI */
	public String getUri() {
		return uri;
	}
}
