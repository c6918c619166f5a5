// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.util.Enumeration;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * An RSA private key, with loading and saving in PEM (optionally password protected), DER and
 * PKCS#12 form.
 */
public class PrivKey {
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	/** Alias of the key entry in the key stores written by {@link #saveToKeyStore}. */
	private static final String KEY_ALIAS = "key";

	private final RSAPrivateKey privateKey;

	/**
	 * @param privateKey the key
	 */
	public PrivKey(RSAPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * Reads a private key file: PEM (PKCS#8, encrypted PKCS#8 or traditional RSA, possibly
	 * encrypted) or DER PKCS#8.
	 *
	 * @param file key file
	 * @param password password of an encrypted key, may be null for a plain key
	 * @return the key
	 * @throws IOException if the file cannot be read or is no private key file
	 * @throws GeneralSecurityException if the key cannot be decrypted (the message names the
	 *             password) or is no RSA key
	 */
	public static PrivKey load(File file, String password) throws IOException, GeneralSecurityException {
		final byte[] bytes = Files.readAllBytes(file.toPath());
		Object pem;
		try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(bytes),
				StandardCharsets.US_ASCII))) {
			pem = parser.readObject();
		} catch (IOException e) {
			pem = null;
		}
		PrivateKeyInfo info;
		try {
			if (pem == null) {
				// Not PEM: try DER PKCS#8
				try {
					info = PrivateKeyInfo.getInstance(bytes);
				} catch (RuntimeException e) {
					throw new IOException("Not a PEM or DER private key file: " + file.getName(), e);
				}
			} else if (pem instanceof PKCS8EncryptedPrivateKeyInfo) {
				requirePassword(password);
				info = ((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(
						new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()));
			} else if (pem instanceof PEMEncryptedKeyPair) {
				requirePassword(password);
				info = ((PEMEncryptedKeyPair) pem).decryptKeyPair(
						new JcePEMDecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()))
						.getPrivateKeyInfo();
			} else if (pem instanceof PEMKeyPair) {
				info = ((PEMKeyPair) pem).getPrivateKeyInfo();
			} else if (pem instanceof PrivateKeyInfo) {
				info = (PrivateKeyInfo) pem;
			} else {
				throw new IOException("No private key in file " + file.getName());
			}
		} catch (PKCSException | OperatorCreationException | org.bouncycastle.openssl.EncryptionException e) {
			throw new GeneralSecurityException("Cannot decrypt the private key: wrong password?", e);
		}
		final PrivateKey key = new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
		if (!(key instanceof RSAPrivateKey)) {
			throw new GeneralSecurityException("Not an RSA private key: " + file.getName());
		}
		return new PrivKey((RSAPrivateKey) key);
	}

	private static void requirePassword(String password) throws GeneralSecurityException {
		if (password == null) {
			throw new GeneralSecurityException("The private key is encrypted, but no password was given");
		}
	}

	/**
	 * Reads the first private key of a PKCS#12 key store; the password opens both the store and
	 * the key.
	 */
	public static PrivKey loadFromKeyStore(File file, String password) throws IOException,
			UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
		try (InputStream in = new FileInputStream(file)) {
			return loadFromKeyStore(in, password);
		}
	}

	/**
	 * Reads the first private key of a PKCS#12 key store; the password opens both the store and
	 * the key.
	 */
	public static PrivKey loadFromKeyStore(URL url, String password) throws IOException,
			UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
		try (InputStream in = url.openStream()) {
			return loadFromKeyStore(in, password);
		}
	}

	private static PrivKey loadFromKeyStore(InputStream in, String password) throws IOException,
			UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
		final char[] pw = password == null ? new char[0] : password.toCharArray();
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(in, pw);
		for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
			final String alias = aliases.nextElement();
			if (ks.isKeyEntry(alias)) {
				final Key key = ks.getKey(alias, pw);
				if (key instanceof RSAPrivateKey) {
					return new PrivKey((RSAPrivateKey) key);
				}
			}
		}
		throw new KeyStoreException("No RSA private key in the key store");
	}

	/** @return the key */
	public RSAPrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Writes the key as unencrypted PKCS#8 PEM.
	 */
	public void save(File file) throws IOException {
		save(file, null);
	}

	/**
	 * Writes the key as PKCS#8 PEM, encrypted with the password (AES-256-CBC) unless it is null or
	 * empty.
	 */
	public void save(File file, String password) throws IOException {
		OutputEncryptor encryptor = null;
		if (password != null && !password.isEmpty()) {
			try {
				encryptor = new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.AES_256_CBC).setProvider(BC)
						.setPassword(password.toCharArray()).build();
			} catch (OperatorCreationException e) {
				throw new IOException("Cannot create the key encryptor", e);
			}
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.US_ASCII);
				JcaPEMWriter pem = new JcaPEMWriter(w)) {
			pem.writeObject(new JcaPKCS8Generator(privateKey, encryptor));
		}
	}

	/**
	 * Writes the key with its certificate to a key store file.
	 *
	 * @param certificate certificate of the key
	 * @param file key store file
	 * @param privateKeyPassword password of the key entry
	 * @param keyStorePassword password of the store
	 * @param keyStoreType store type, e.g. "PKCS12"
	 */
	public void saveToKeyStore(Cert certificate, File file, String privateKeyPassword, String keyStorePassword,
			String keyStoreType) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
			CertificateException, IOException {
		final KeyStore ks = KeyStore.getInstance(keyStoreType);
		ks.load(null, null);
		ks.setKeyEntry(KEY_ALIAS, privateKey,
				privateKeyPassword == null ? new char[0] : privateKeyPassword.toCharArray(),
				new java.security.cert.Certificate[] { certificate.getCertificate() });
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray());
		}
	}
}
