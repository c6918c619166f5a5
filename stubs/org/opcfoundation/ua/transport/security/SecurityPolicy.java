// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.StatusCodes;

/**
 * A security policy: its URI and the asymmetric signature and encryption algorithms it uses. The
 * policies are singletons, so they may be compared by identity.
 */
public final class SecurityPolicy {
	/** No security. */
	public static final SecurityPolicy NONE = new SecurityPolicy(
			"http://opcfoundation.org/UA/SecurityPolicy#None", null, null);
	/** Basic128Rsa15 */
	public static final SecurityPolicy BASIC128RSA15 = new SecurityPolicy(
			"http://opcfoundation.org/UA/SecurityPolicy#Basic128Rsa15", SecurityAlgorithm.RsaSha1,
			SecurityAlgorithm.Rsa15);
	/** Basic256 */
	public static final SecurityPolicy BASIC256 = new SecurityPolicy(
			"http://opcfoundation.org/UA/SecurityPolicy#Basic256", SecurityAlgorithm.RsaSha1,
			SecurityAlgorithm.RsaOaep);
	/** Basic256Sha256 */
	public static final SecurityPolicy BASIC256SHA256 = new SecurityPolicy(
			"http://opcfoundation.org/UA/SecurityPolicy#Basic256Sha256", SecurityAlgorithm.RsaSha256,
			SecurityAlgorithm.RsaOaep);

	private static final SecurityPolicy[] KNOWN = { NONE, BASIC128RSA15, BASIC256, BASIC256SHA256 };

	private final String policyUri;
	private final SecurityAlgorithm asymmetricSignatureAlgorithm;
	private final SecurityAlgorithm asymmetricEncryptionAlgorithm;

	private SecurityPolicy(String policyUri, SecurityAlgorithm signature, SecurityAlgorithm encryption) {
		this.policyUri = policyUri;
		this.asymmetricSignatureAlgorithm = signature;
		this.asymmetricEncryptionAlgorithm = encryption;
	}

	/**
	 * The policies that sign and encrypt, i.e. all but {@link #NONE}, whose algorithms are null.
	 *
	 * @return a new array of the secure policies
	 */
	public static SecurityPolicy[] getAllSecurityPolicies() {
		return new SecurityPolicy[] { BASIC128RSA15, BASIC256, BASIC256SHA256 };
	}

	/**
	 * @param policyUri URI of the policy
	 * @return the policy with this URI
	 * @throws ServiceResultException Bad_SecurityPolicyRejected if the URI is unknown
	 */
	public static SecurityPolicy getSecurityPolicy(String policyUri) throws ServiceResultException {
		for (SecurityPolicy p : KNOWN) {
			if (p.policyUri.equals(policyUri)) {
				return p;
			}
		}
		throw new ServiceResultException(StatusCodes.Bad_SecurityPolicyRejected, "Unknown security policy: " + policyUri);
	}

	/** @return the encryption algorithm, null for NONE */
	public SecurityAlgorithm getAsymmetricEncryptionAlgorithm() {
		return asymmetricEncryptionAlgorithm;
	}

	/** @return the signature algorithm, null for NONE */
	public SecurityAlgorithm getAsymmetricSignatureAlgorithm() {
		return asymmetricSignatureAlgorithm;
	}

	/** @return the policy URI */
	public String getPolicyUri() {
		return policyUri;
	}

	@Override
	public String toString() {
		return policyUri;
	}
}
