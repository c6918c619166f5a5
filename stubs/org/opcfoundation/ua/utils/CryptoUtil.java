// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.security.SecurityAlgorithm;

/**
 * Asymmetric signatures and encryption with the JCE, nonces and hex text.
 */
public final class CryptoUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoUtil() {
	}

	/**
	 * @param length number of bytes
	 * @return random bytes
	 */
	public static byte[] createNonce(int length) {
		final byte[] nonce = new byte[length];
		RANDOM.nextBytes(nonce);
		return nonce;
	}

	/**
	 * @param algorithm an asymmetric encryption algorithm
	 * @return a new Cipher for it
	 * @throws ServiceResultException Bad_SecurityPolicyRejected if the JCE does not offer it
	 */
	public static Cipher getAsymmetricCipher(SecurityAlgorithm algorithm) throws ServiceResultException {
		try {
			return Cipher.getInstance(algorithm.getTransformation());
		} catch (GeneralSecurityException e) {
			throw new ServiceResultException(StatusCodes.Bad_SecurityPolicyRejected, e);
		}
	}

	/** @return the JCE provider of the RSA signatures */
	public static Provider getCryptoProvider() {
		try {
			return Signature.getInstance(SecurityAlgorithm.RsaSha256.getTransformation()).getProvider();
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/** @return name of {@link #getCryptoProvider()} */
	public static String getSecurityProviderName() {
		final Provider p = getCryptoProvider();
		return p == null ? null : p.getName();
	}

	/**
	 * @param algorithm the asymmetric encryption algorithm
	 * @param key RSA public key
	 * @return the number of plain text bytes that fit in one encrypted block
	 * @throws ServiceResultException if the algorithm is no encryption algorithm
	 */
	public static int getPlainTextBlockSize(SecurityAlgorithm algorithm, PublicKey key) throws ServiceResultException {
		final int keyBytes = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
		if (algorithm == SecurityAlgorithm.Rsa15) {
			return keyBytes - 11;
		}
		if (algorithm == SecurityAlgorithm.RsaOaep) {
			return keyBytes - 42;
		}
		throw new ServiceResultException(StatusCodes.Bad_SecurityPolicyRejected, "Not an encryption algorithm: " + algorithm);
	}

	/**
	 * Signs the data. With a null algorithm (policy None) nothing is signed and the SignatureData is
	 * empty.
	 *
	 * @return SignatureData with the algorithm URI and the signature
	 * @throws ServiceResultException if the signing fails
	 */
	public static SignatureData signAsymm(RSAPrivateKey key, SecurityAlgorithm algorithm, byte[] data)
			throws ServiceResultException {
		final SignatureData result = new SignatureData();
		if (algorithm == null) {
			return result;
		}
		try {
			final Signature s = Signature.getInstance(algorithm.getTransformation());
			s.initSign(key);
			s.update(data);
			result.setAlgorithm(algorithm.getUri());
			result.setSignature(s.sign());
			return result;
		} catch (GeneralSecurityException e) {
			throw new ServiceResultException(StatusCodes.Bad_SecurityPolicyRejected, e);
		}
	}

	/**
	 * Verifies a signature with the public key of the certificate.
	 *
	 * @return true; a wrong signature throws
	 * @throws SignatureException if the signature does not match the data
	 * @throws GeneralSecurityException if the key or algorithm cannot be used
	 * @throws ServiceResultException if no signature algorithm is given
	 */
	public static boolean verifyAsymm(X509Certificate certificate, SecurityAlgorithm algorithm, byte[] data,
			byte[] signature) throws GeneralSecurityException, ServiceResultException {
		if (algorithm == null) {
			throw new ServiceResultException(StatusCodes.Bad_SecurityPolicyRejected, "No signature algorithm");
		}
		if (signature == null) {
			throw new SignatureException("Signature missing");
		}
		final Signature s = Signature.getInstance(algorithm.getTransformation());
		s.initVerify(certificate.getPublicKey());
		s.update(data);
		// A mismatch throws here; the library's verifyAsymm returns false instead.
		if (!s.verify(signature)) {
			throw new SignatureException("Signature invalid");
		}
		return true;
	}

	/**
	 * @param bytes data, may be null
	 * @return upper case hex text, "null" for null
	 */
	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}
}
