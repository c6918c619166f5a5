package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.transport.security.CertificateValidator;

/**
 * Validates the certificates of the applications that connect. The
 * application gives it to the stack for the certificates of the secure
 * channels, and asks it about application identities itself.
 *
 * @see UaApplication#setCertificateValidator(UaCertificateValidator)
 */
public interface UaCertificateValidator extends CertificateValidator {

	/**
	 * Validates the certificate of an application.
	 *
	 * @param applicationIdentity
	 *            the identity that holds the certificate
	 * @return {@link StatusCode#GOOD} if the certificate is valid, otherwise
	 *         the status code that tells why not
	 */
	StatusCode validateCertificate(ApplicationIdentity applicationIdentity);
}
