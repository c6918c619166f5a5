package com.galbevo.ua.server;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.SecureIdentityException;
import com.galbevo.ua.UserIdentity;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.IssuedIdentityToken;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserNameIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;
import org.opcfoundation.ua.core.X509IdentityToken;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.SecurityPolicy;

/**
 * Server's implementation of UserIdentity, an identity token for the client,
 * including the identity user name or the X509 certificate.
 * 
 * In addition, there are also algorithms to (decrypt the password and) verify
 * the tokens.
 * 
 * @see UserIdentity
 */
public class ServerUserIdentity extends UserIdentity {
	private final SessionManager sessionManager;
	private final UserIdentityToken userIdentityToken;

	/**
	 * <ul>
	 * <li>If UserIdentityToken is an instance of <b>UserNameIdentityToken</b>,
	 * the UserIdentity is a username/password.</li>
	 * <li>If UserIdentityToken is an instance of <b>IssuedIdentityToken</b>,
	 * the UserIdentity is an issued token.</li>
	 * <li>If UserIdentityToken is an instance of <b>X509IdentityToken</b>, the
	 * UserIdentity is an x509 certificate.</li>
	 * </ul>
	 * 
	 * @param sessionManager
	 *            Session Manager that is containing/providing this Identity to
	 *            application.
	 * @param userIdentityToken
	 *            Token to verify the user identity.
	 * @param userTokenSignature
	 *            Signature of the token
	 * @param applicationIdentity
	 *            Server's application identity used to verify the token
	 * @param serverNonce
	 *            This server's nonce
	 * @param securityPolicy
	 *            Session's security policy.
	 * @throws SecureIdentityException
	 *             If verifying the user identity token fails.
	 */
	public ServerUserIdentity(SessionManager sessionManager,
			UserIdentityToken userIdentityToken,
			SignatureData userTokenSignature,
			ApplicationIdentity applicationIdentity, byte[] serverNonce,
			SecurityPolicy securityPolicy) throws SecureIdentityException {
		// The token policies are indexed by id before the token is read, so the map is filled even
		// when the token is null or of an unhandled type.
		this.sessionManager = sessionManager;

		for (UserTokenPolicy p : this.sessionManager.getServer().getServer()
				.getUserTokenPolicies()) {
			this.policyMap.put(p.getPolicyId(), p);
		}

		this.userIdentityToken = userIdentityToken;

		if (userIdentityToken != null) {
			if (userIdentityToken instanceof UserNameIdentityToken) {
				final UserNameIdentityToken unit = ((UserNameIdentityToken) userIdentityToken);
				this.name = unit.getUserName();
				this.encryptedPassword = unit.getPassword();
				// A null or empty user name is rejected before decryption is attempted, so no
				// password work is done for a nameless token.
				if (this.name == null || (this.name != null && this.name.isEmpty())) {
					throw new SecureIdentityException("UserName not defined for UserNameIdentityToken");
				}
				// Decrypt the password
				decryptPassword(userIdentityToken,
						applicationIdentity, serverNonce,
						unit.getEncryptionAlgorithm());
				type = UserTokenType.UserName;

			} else if (userIdentityToken instanceof IssuedIdentityToken) {
				issuedIdentityToken = ((IssuedIdentityToken) userIdentityToken)
						.getTokenData();
				type = UserTokenType.IssuedToken;
			} else if (userIdentityToken instanceof X509IdentityToken) {
				try {
					final X509IdentityToken token = (X509IdentityToken) userIdentityToken;

					final byte[] certificateData = token.getCertificateData();

					// A null signature algorithm skips the policy search and verification uses the
					// session's policy as passed in.
					final String suri = userTokenSignature.getAlgorithm();
					final String tpuri = securityPolicy.getAsymmetricSignatureAlgorithm().getUri();

					// If the signature algorithm differs from the one of the
					// policy, look for a security policy that matches it
					if (suri != null && !suri.equals(tpuri)) {
						SessionManager.logger.debug("UserTokenSignature.Algorithm does not match the one defined by the userTokenPolicy: "
								+ suri + " vs. " + tpuri);
						boolean found = false;
						for (final SecurityPolicy sp : SecurityPolicy.getAllSecurityPolicies()) {
							if (sp.getAsymmetricSignatureAlgorithm().getUri().equals(suri)) {
								found = true;
								securityPolicy = sp;
								SessionManager.logger.debug("Found a matching security policy: "
										+ sp.getPolicyUri());
								break;
							}
						}
						if (!found) {
							SessionManager.logger.warn("Could not find a matching security policy for the signature algorithm "
									+ suri
									+ " -> Using the Token Policy algorithm "
									+ tpuri);
						}
					}

					// Verification runs before the certificate is stored, so a failed signature
					// leaves no certificate on this identity.
					SessionManager.verifySignature(userTokenSignature,
							applicationIdentity, serverNonce, securityPolicy,
							certificateData);
					this.certificate = new Cert(certificateData);
				} catch (final ServiceResultException e) {
					throw new SecureIdentityException(
							"Failed to create certificate", e);
				}
				// A token of any other subclass leaves the type unset without an error.
				type = UserTokenType.Certificate;
			}
		}
	}

	/**
	 * Equality ignores the flag that the two-argument form accepts, and hashing stays with the
	 * inherited form.
	 */
	@Override
	public boolean equals(Object b) {
		return equals(b, false);
	}

	/**
	 * Getter for the authentication token defined for this identity.
	 * 
	 * @return the userIdentityToken
	 */
	public UserIdentityToken getToken() {
		return userIdentityToken;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
