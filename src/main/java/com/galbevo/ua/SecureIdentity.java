package com.galbevo.ua;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.PrivKey;
import org.opcfoundation.ua.transport.security.SecurityAlgorithm;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a certificate and, optionally, its RSA private key, and encrypts or decrypts
 * length-prefixed data blocks with them. Equality and hash code depend on the certificate only.
 */
public class SecureIdentity {

	private static Logger logger = LoggerFactory
			.getLogger(SecureIdentity.class);

	/**
	 * Decrypt a data block block by block with an RSA private key.
	 *
	 * @param data
	 *            the encrypted data.
	 * @param buffer
	 *            the buffer that receives the decrypted data.
	 * @param key
	 *            the RSA private key used for decryption.
	 * @param algorithm
	 *            Which transformation algorithm to use; null copies the data
	 *            as is
	 * @return the buffer that contains the decrypted data.
	 * @throws SecureIdentityException
	 */
	private static byte[] rsa_Decrypt(byte[] data, byte[] buffer,
			RSAPrivateKey key, SecurityAlgorithm algorithm)
			throws SecureIdentityException {
		if (logger.isDebugEnabled())
			logger.debug("rsa_Decrypt: {}", CryptoUtil.toHex(data));
		// A null algorithm means no encryption: the data is copied unchanged, so the buffer must
		// be at least data.length long. The key is not read on this path.
		if (algorithm == null) {
			System.arraycopy(data, 0, buffer, 0, data.length);
			return buffer;
		}
		logger.debug("rsa_Decrypt: algorithm={} transformation={}", algorithm,
				algorithm.getTransformation());
		Cipher cipher;
		try {
			cipher = CryptoUtil.getAsymmetricCipher(algorithm);
		} catch (ServiceResultException e) {
			logger.info(
					"rsa_Decrypt: Failed to get asymmetric cipher for algorithm {}",
					algorithm);
			throw new SecureIdentityException(
					"Error in asymmetric decrypt: failed to get asymmtric cipher for algorithm"
							+ algorithm, e);
		}
		// Each ciphertext block is as long as the modulus. For example, a 2048-bit key gives 256
		// bytes and a 1024-bit key gives 128.
		int blockSize = key.getModulus().bitLength() / 8;
		logger.debug("rsa_Decrypt: {}", blockSize);
		// Any partial trailing block is rejected before the cipher is initialised.
		if (data.length % blockSize != 0) {
			logger.debug("rsa_Decrypt: Wrong blockSize!!!");
			throw new SecureIdentityException(
					"Error in asymmetric decrypt: Input data is not an even number of encryption blocks.");
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
			int outputOffset = 0;

			int inputBytesToProcess = data.length;
			int inputOffset = 0;
			// Cipher basic decryption loop.
			int outputSize = cipher.getOutputSize(data.length);
			int encryptionBlockSize = cipher.getBlockSize();
			// Each block gets its own doFinal call because the RSA cipher handles one block per
			// call. Output is appended at outputOffset by the byte count each call returns, so the
			// buffer must hold the combined plain text of all blocks.
			for (int i = 0; i < inputBytesToProcess; i += blockSize) {
				int count = cipher.doFinal(data, inputOffset, blockSize,
						buffer, outputOffset);
				inputOffset += blockSize;
				outputOffset += count;
			}
			if (logger.isDebugEnabled())
				logger.debug("rsa_Decrypt: output={}",
						CryptoUtil.toHex(buffer));
			return buffer;
		} catch (GeneralSecurityException e) {
			logger.info("rsa_Decrypt: Error in asymmetric decrypt: ", e);
			throw new SecureIdentityException("Error in asymmetric decrypt", e);
		}
	}

	/**
	 * Encrypt a data block block by block with the public key of a
	 * certificate.
	 *
	 * @param data
	 *            the plain data, an even number of blocks.
	 * @param buffer
	 *            the buffer that receives the encrypted data.
	 * @param blockSize
	 *            the plain text block size.
	 * @param certificate
	 *            the certificate whose RSA public key is used.
	 * @param algorithm
	 *            Which transformation algorithm to use; null copies the data
	 *            as is
	 * @throws SecureIdentityException
	 */
	private static void rsa_Encrypt(byte[] data, byte[] buffer, int blockSize,
			Certificate certificate, SecurityAlgorithm algorithm)
			throws SecureIdentityException {
		// A null algorithm copies the data unchanged, as rsa_Decrypt does. The certificate is not
		// read on this path.
		if (algorithm == null) {
			System.arraycopy(data, 0, buffer, 0, data.length);
			return;
		}
		RSAPublicKey key = (RSAPublicKey) certificate.getPublicKey();
		Cipher cipher;
		try {
			// blockSize is the plain text block size, so the input must be an exact multiple of
			// it. This exception is not caught by the handlers below and reaches the caller as is.
			if (data.length % blockSize != 0) {
				System.out.println("Wrong block size in asym encryption");
				throw new SecureIdentityException(
						"Error in asymmetric encrypt: Input data is not an even number of encryption blocks.");
			}
			cipher = Cipher.getInstance(algorithm.getTransformation());
		} catch (NoSuchAlgorithmException e) {
			logger.debug("NoSuchAlgorithmException: ", e);
			throw new SecureIdentityException(
					"Error in asymmetric encrypt: no such algorithm ", e);
		} catch (NoSuchPaddingException e) {
			logger.debug("NoSuchPaddingException: ", e);
			throw new SecureIdentityException(
					"Error in asymmetric encrypt: failed to get asymmetric cipher",
					e);
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int outputOffset = 0;

			int inputBytesToProcess = data.length;
			int inputOffset = 0;
			// Cipher basic encryption loop.
			for (int i = 0; i < inputBytesToProcess; i += blockSize) {
				int count = cipher.doFinal(data, inputOffset, blockSize,
						buffer, outputOffset);
				inputOffset += blockSize;
				outputOffset += count;
			}
		} catch (InvalidKeyException e) {
			logger.debug("InvalidKeyException: ", e);
			throw new SecureIdentityException("Error in asymmetric encrypt", e);
		} catch (IllegalBlockSizeException e) {
			logger.debug("IllegalBlockSizeException: ", e);
			throw new SecureIdentityException("Error in asymmetric encrypt", e);
		} catch (BadPaddingException e) {
			logger.debug("BadPaddingException: ", e);
			throw new SecureIdentityException("Error in asymmetric encrypt", e);
		} catch (ShortBufferException e) {
			logger.debug("ShortBufferException: ", e);
			throw new SecureIdentityException("Error in asymmetric encrypt", e);
		}
	}

	/**
	 * Data certificate that is generally comprised from public key, subject
	 * info, algorithm info, etc. See {@link Cert}.
	 */
	protected Cert certificate;

	/**
	 * Private key of this identity, if known. See {@link PrivKey}
	 */
	protected final PrivKey privateKey;

	/**
	 * Create a SecureIdentity
	 * @param certificate
	 * @param privateKey
	 */
	public SecureIdentity(Cert certificate, PrivKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	/**
	 * Open the Self Identity. Loads the certificate from a certificate file
	 * and the Private Key from a key store or, failing that, from a private
	 * key file.
	 *
	 * @param certificateFile
	 *            X.509 Certificate file
	 * @param privateKeyFile
	 *            Private Key file
	 * @param privateKeyPassword
	 *            Password to decrypt the private key
	 * @throws IOException
	 * @throws SecureIdentityException
	 *             if loading the certificate or the private key fails
	 */
	public SecureIdentity(File certificateFile, File privateKeyFile,
			String privateKeyPassword) throws IOException,
			SecureIdentityException {
		try {
			this.certificate = Cert.load(certificateFile);
		} catch (CertificateException e) {
			throw new SecureIdentityException("Cannot load certificate from "
					+ certificateFile, e);
		}
		// The private key file is tried first as a key store and then as a plain key file; see
		// loadPrivateKey.
		this.privateKey = loadPrivateKey(privateKeyFile, privateKeyPassword);
	}

	/**
	 * Open a Self Identity from a Password-protected binary KeyStore. Load
	 * Certificate and Private Key material from KeyStore with given password.
	 *
	 * @param keyStoreFile
	 *            Binary KeyStore File
	 * @param alias
	 *            KeyStore Entry Alias; if not found, the last alias in the
	 *            store is used
	 * @param privateKeyPassword
	 *            Password for the KeyStore Private Key pointed by alias (may be
	 *            null if password-less)
	 * @param keyStorePassword
	 *            Password for the KeyStore itself
	 * @param keyStoreType
	 *            KeyStore type to use
	 * @throws IOException
	 * @throws SecureIdentityException
	 *             if loading the certificate or the private key fails
	 */
	public SecureIdentity(File keyStoreFile, String alias,
			String privateKeyPassword, String keyStorePassword,
			String keyStoreType) throws IOException, SecureIdentityException {
		// The stream is opened before the try block, so a missing file propagates as an
		// IOException and finally only runs once the stream exists.
		FileInputStream in = new FileInputStream(keyStoreFile);
		try {
			KeyStore ks = java.security.KeyStore.getInstance(keyStoreType);
			// keyStorePassword must not be null, because toCharArray is called on it.
			ks.load(in, keyStorePassword.toCharArray());

			// An alias that is not in the store is handled like a null alias.
			if (alias != null && !ks.containsAlias(alias))
				alias = null;
			if (alias == null) {
				// The loop leaves alias set to the last entry. An empty store leaves it null, and
				// the resulting KeyStoreException is wrapped below.
				for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
					// Pick the last alias in the store.
					alias = e.nextElement();
				}
				if (alias == null)
					throw new KeyStoreException("Empty Key Store.");
			}

			// The entry must hold an X509Certificate and an RSAPrivateKey. A ClassCastException is
			// unchecked and is not wrapped.
			this.certificate = new Cert((X509Certificate) ks.getCertificate(alias));
			// A null password is passed to getKey as a null char array for entries stored without
			// a password.
			if (privateKeyPassword != null)
				this.privateKey = new PrivKey((RSAPrivateKey) ks.getKey(alias,
						privateKeyPassword.toCharArray()));
			else
				this.privateKey = new PrivKey((RSAPrivateKey) ks.getKey(alias,
						null));
		} catch (KeyStoreException e) {
			throw new SecureIdentityException(
					"Cannot load key from PKCS12 KeyStore: " + e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecureIdentityException(
					"Cannot load key from PKCS12 KeyStore: " + e.getMessage(), e);
		} catch (CertificateException e) {
			throw new SecureIdentityException(
					"Cannot load key from PKCS12 KeyStore: " + e.getMessage(), e);
		} catch (UnrecoverableKeyException e) {
			throw new SecureIdentityException(
					"Cannot load key from PKCS12 KeyStore: " + e.getMessage(), e);
		} finally {
			// The stream is closed on success and on every failure.
			in.close();
		}
	}

	/**
	 * Open a Self Identity from a certificate and a KeyStore. Load the
	 * Certificate and the Private Key from the KeyStore with given password.
	 *
	 * @param certificateUrl
	 *            Certificate location
	 * @param keyStoreUrl
	 *            KeyStore location
	 * @param password
	 *            Password for the KeyStore entry
	 * @throws IOException
	 * @throws SecureIdentityException
	 *             if loading the certificate or the private key fails
	 */
	public SecureIdentity(URL certificateUrl, URL keyStoreUrl, String password)
			throws IOException, SecureIdentityException {
		try {
			this.certificate = Cert.load(certificateUrl);
		} catch (CertificateException e) {
			throw new SecureIdentityException("Cannot load certificate from "
					+ certificateUrl, e);
		}
		try {
			// The same password is used for the key store and for its entry.
			this.privateKey = PrivKey.loadFromKeyStore(keyStoreUrl, password);
		} catch (UnrecoverableKeyException e) {
			throw new SecureIdentityException(
					"Cannot load private key from " + keyStoreUrl, e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecureIdentityException(
					"Cannot load private key from " + keyStoreUrl, e);
		} catch (CertificateException e) {
			throw new SecureIdentityException(
					"Cannot load private key from " + keyStoreUrl, e);
		} catch (KeyStoreException e) {
			throw new SecureIdentityException(
					"Cannot load private key from " + keyStoreUrl, e);
		}
	}

	/**
	 * Create an identity that has no private key and no certificate.
	 */
	protected SecureIdentity() {
		// With no certificate, getKeys returns null, and equals matches only other identities that
		// also have no certificate.
		certificate = null;
		privateKey = null;

	}

	/**
	 * Decrypt a data block with the private key of this identity.
	 *
	 * @param policy
	 *            Security Policy to be used (specifies asymmetric encryption
	 *            settings)
	 * @param data
	 *            Data to decrypt
	 * @return Decrypted data in new buffer or the same buffer
	 * @throws SecureIdentityException
	 */
	public byte[] decrypt(SecurityPolicy policy, byte[] data)
			throws SecureIdentityException {
		// This uses this identity's private key. It throws a NullPointerException if the key is
		// null and the data is not empty.
		return decrypt(policy.getAsymmetricEncryptionAlgorithm(), data,
				this.privateKey);
	}

	/**
	 * Decrypt a data block with the given private key.
	 *
	 * @param encryptionAlgorithm
	 *            Asymmetric encryption algorithm to be used
	 * @param data
	 *            Data to decrypt
	 * @param myPrivateKey
	 *            Private key used for decryption
	 * @return Decrypted data in new buffer or the same buffer
	 * @throws SecureIdentityException
	 */
	protected byte[] decrypt(SecurityAlgorithm encryptionAlgorithm,
			byte[] data, PrivKey myPrivateKey) throws SecureIdentityException {
		// A Null buffer is accepted as well.
		if ((data == null) || (data.length == 0))
			return data;

		RSAPrivateKey key = myPrivateKey.getPrivateKey();
		// The plain text of all blocks fits in the length of the cipher text
		byte[] decryptBuffer = new byte[data.length];
		rsa_Decrypt(data, decryptBuffer, key, encryptionAlgorithm);

		// Evaluate the size of the actual content in the decrypted data block.
		int msgLength = 0 + (decryptBuffer[0] & 0xFF)
				+ ((decryptBuffer[1] & 0xFF) << 8)
				+ ((decryptBuffer[2] & 0xFF) << 16)
				+ ((decryptBuffer[3] & 0xFF) << 24);
		// The first four bytes hold the content length in little-endian order, as written by
		// encrypt. For example, 2C 01 00 00 is 300.
		logger.debug("decrypt: length={}", msgLength);

		// A length with the top bit set reads as negative and is rejected. The length also cannot
		// exceed the input minus the 4-byte prefix.
		if ((msgLength < 0) || (msgLength > data.length - 4))
			throw new SecureIdentityException(
					"Invalid length in the decrypted data: " + msgLength
							+ " vs. original length=" + data.length);

		// Copy the rest of the data as the result.
		byte[] result = new byte[msgLength];
		// Bytes after the length are the zero padding added by encrypt, and they are dropped here.
		System.arraycopy(decryptBuffer, 4, result, 0, msgLength);

		return result;
	}

	/**
	 * Encrypt a data block with the public key of this identity's
	 * certificate.
	 *
	 * @param policy
	 *            Security policy to be used
	 * @param data
	 *            Data to encrypt
	 * @return Encrypted data in a new buffer, or the given data if it is null
	 *         or empty.
	 * @throws SecureIdentityException
	 */
	public byte[] encrypt(SecurityPolicy policy, byte[] data)
			throws SecureIdentityException {
		// Null or empty input is returned as is, without a length prefix, and decrypt mirrors
		// this.
		if ((data == null) || (data.length == 0))
			return data;

		SecurityAlgorithm encryptionAlgorithm = policy
				.getAsymmetricEncryptionAlgorithm();
		logger.debug("encrypt: algorithm={}", encryptionAlgorithm);

		int plainTextBlockSize;
		try {
			plainTextBlockSize = CryptoUtil.getPlainTextBlockSize(
					encryptionAlgorithm, certificate.getCertificate()
							.getPublicKey());
		} catch (ServiceResultException e) {
			throw new SecureIdentityException(
					"Error in asymmetric encrypt: failed to get plain text block size",
					e);
		}

		// embed the original length in the first 4 bytes of the buffer;

		int encryptBufferSize = ((((data.length + 4) / plainTextBlockSize) + 1) * plainTextBlockSize);
		// The room needed for the prefix and data is rounded up to whole plain text blocks, with a
		// full extra block when it is already an exact multiple. For example, 10 bytes with a
		// 214-byte block give 214, and 210 bytes give 428.
		// Each plain text block becomes one cipher block of the key's modulus size.
		int compressedBufferSize = (encryptBufferSize / plainTextBlockSize)
				* (((RSAPublicKey) certificate.getCertificate().getPublicKey()).getModulus().bitLength() / 8);

		byte[] encryptBuffer = new byte[encryptBufferSize];

		// The length is written little-endian to match decrypt's reader. For example, 300 (0x12C)
		// is stored as 2C 01 00 00.
		encryptBuffer[0] = (byte) (0xFF & data.length);
		encryptBuffer[1] = (byte) ((0xFF00 & data.length) >> 8);
		encryptBuffer[2] = (byte) ((0xFF0000 & data.length) >> 16);
		encryptBuffer[3] = (byte) ((0xFF000000 & data.length) >> 24);

		// Copy data to the correct offest of the encryption buffer.
		System.arraycopy(data, 0, encryptBuffer, 4, data.length);

		// encrypt into the final buffer
		byte[] compressedBuffer = new byte[compressedBufferSize];
		// The whole buffer is encrypted, including the zero padding after the data. Decrypt uses
		// the length prefix to drop that padding.
		rsa_Encrypt(encryptBuffer, compressedBuffer, plainTextBlockSize,
				certificate.getCertificate(), encryptionAlgorithm);

		return compressedBuffer;
	}

	@Override
	public boolean equals(Object obj) {
		// The private key is ignored, so two identities with the same certificate but different
		// keys are equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SecureIdentity))
			return false;
		SecureIdentity other = (SecureIdentity) obj;
		if (this.certificate == null) {
			if (other.certificate != null)
				return false;
		} else if (!this.certificate.equals(other.certificate))
			return false;
		return true;
	}

	/**
	 * @return the certificate
	 */
	public Cert getCertificate() {
		return this.certificate;
	}

	/**
	 * @return the keys - possibly null, if certificate is null
	 */
	public KeyPair getKeys() {
		if (this.certificate == null)
			return null;
		// The private key inside the pair may still be null.
		return new KeyPair(this.certificate, this.privateKey);
	}

	/**
	 * @return the privateKey
	 */
	public PrivKey getPrivateKey() {
		return this.privateKey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the certificate is hashed, which keeps the hash code consistent with equals.
		result = prime * result
				+ ((this.certificate == null) ? 0 : this.certificate.hashCode());
		return result;
	}

	/**
	 * Loads the file as a key store first. Any other IOException makes it fall back to reading the
	 * file as a plain private key file.
	 */
	private static PrivKey loadPrivateKey(File privateKey, String password)
			throws IOException, SecureIdentityException {
		PrivKey privKey;
		try {
			try {
				privKey = PrivKey.loadFromKeyStore(privateKey, password);
			} catch (IOException e) {
				if (e.getCause() instanceof UnrecoverableKeyException)
					// Wrong password: do not fall back to loading the key file
					// directly
					throw new SecureIdentityException(
							"Wrong password for key store " + privateKey, e);
				// An IOException from this fallback propagates as is, while security errors are
				// wrapped.
				try {
					privKey = PrivKey.load(privateKey, password);
				} catch (GeneralSecurityException e1) {
					throw new SecureIdentityException(
							"Cannot load private key from " + privateKey, e1);
				}
			}
		} catch (UnrecoverableKeyException e) {
			throw new SecureIdentityException(
					"Cannot load private key from key store " + privateKey, e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecureIdentityException(
					"Cannot load private key from key store " + privateKey, e);
		} catch (CertificateException e) {
			throw new SecureIdentityException(
					"Cannot load private key from key store " + privateKey, e);
		} catch (KeyStoreException e) {
			throw new SecureIdentityException(
					"Cannot load private key from key store " + privateKey, e);
		}
		return privKey;
	}

}
