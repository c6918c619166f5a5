// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.IPAddress;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.PrivKey;

/**
 * Creation of RSA key pairs with X.509 v3 certificates (self-signed or signed by an issuer), and
 * key pairs in protected key stores.
 */
public final class CertificateUtils {
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static int keySize = 2048;

	private CertificateUtils() {
	}

	/**
	 * Creates a new key pair and an application instance certificate for it, with the application
	 * URI and host names as subject alternative names.
	 *
	 * @param commonName CN of the subject
	 * @param organisation O of the subject, may be null
	 * @param applicationUri the application URI
	 * @param days validity in days
	 * @param issuer the issuer (CA) key pair, null for a self-signed certificate
	 * @param hostNames DNS names or IP addresses
	 * @return the new key pair
	 */
	public static KeyPair createApplicationInstanceCertificate(String commonName, String organisation,
			String applicationUri, int days, KeyPair issuer, String... hostNames) throws IOException,
			GeneralSecurityException {
		final java.security.KeyPair keys = generateKeys(keySize);
		return new KeyPair(applicationCertificate(commonName, organisation, applicationUri, days, issuer,
				keys.getPublic(), keys.getPrivate(), hostNames), new PrivKey((RSAPrivateKey) keys.getPrivate()));
	}

	/**
	 * Creates a new application instance certificate for an existing key pair.
	 *
	 * @param oldKeys the key pair whose keys are kept
	 * @return a key pair with the new certificate and the old private key
	 */
	public static KeyPair renewApplicationInstanceCertificate(String commonName, String organisation,
			String applicationUri, int days, KeyPair oldKeys, KeyPair issuer, String... hostNames)
			throws GeneralSecurityException {
		try {
			return new KeyPair(applicationCertificate(commonName, organisation, applicationUri, days, issuer,
					oldKeys.getCertificate().getCertificate().getPublicKey(), oldKeys.getPrivateKey()
							.getPrivateKey(), hostNames), oldKeys.getPrivateKey());
		} catch (IOException e) {
			throw new GeneralSecurityException("Cannot renew the certificate", e);
		}
	}

	/**
	 * Creates a new key pair and a TLS certificate for the host.
	 */
	public static KeyPair createHttpsCertificate(String hostName, String applicationUri, int days, KeyPair issuer)
			throws IOException, GeneralSecurityException {
		final java.security.KeyPair keys = generateKeys(keySize);
		final List<GeneralName> names = new ArrayList<>();
		names.add(hostName(hostName));
		if (applicationUri != null) {
			names.add(new GeneralName(GeneralName.uniformResourceIdentifier, applicationUri));
		}
		final X509v3CertificateBuilder b = builder(name(hostName, null), days, issuer, keys.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[] {
				KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth }));
		b.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(names.toArray(new GeneralName[0])));
		return new KeyPair(sign(b, issuer, keys.getPrivate()), new PrivKey((RSAPrivateKey) keys.getPrivate()));
	}

	/**
	 * Creates a new key pair and a CA certificate, valid 3650 days.
	 *
	 * @param commonName CN of the CA
	 * @param keySize RSA key size of the new key pair
	 * @param issuer the issuing CA, null for a self-signed root
	 */
	public static KeyPair createIssuerCertificate(String commonName, int keySize, KeyPair issuer)
			throws GeneralSecurityException {
		final java.security.KeyPair keys = generateKeys(keySize);
		try {
			final X509v3CertificateBuilder b = builder(name(commonName, null), 3650, issuer, keys.getPublic());
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign
					| KeyUsage.digitalSignature));
			return new KeyPair(sign(b, issuer, keys.getPrivate()), new PrivKey((RSAPrivateKey) keys.getPrivate()));
		} catch (IOException e) {
			throw new GeneralSecurityException("Cannot create the issuer certificate", e);
		}
	}

	/**
	 * @param encoded DER bytes
	 * @return the certificate
	 * @throws CertificateException if the bytes are null or no certificate
	 */
	public static X509Certificate decodeX509Certificate(byte[] encoded) throws CertificateException {
		if (encoded == null) {
			throw new CertificateException("No certificate");
		}
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(encoded));
	}

	/** @return RSA key size of new key pairs */
	public static int getKeySize() {
		return keySize;
	}

	/** @param size RSA key size of new key pairs */
	public static void setKeySize(int size) {
		keySize = size;
	}

	/**
	 * Reads a key pair from a PKCS#12 key store file.
	 *
	 * @param storeLocation key store file path
	 * @param alias entry alias
	 * @param storePassword password of the store
	 * @param privatePassword password of the key entry
	 */
	public static KeyPair loadKeyPairFromProtectedStore(String storeLocation, String alias, String storePassword,
			String privatePassword) throws IOException, GeneralSecurityException {
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(storeLocation)) {
			ks.load(in, chars(storePassword));
		}
		final X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
		final PrivateKey key = (PrivateKey) ks.getKey(alias, chars(privatePassword));
		if (cert == null || !(key instanceof RSAPrivateKey)) {
			throw new KeyStoreException("No key pair with alias " + alias + " in " + storeLocation);
		}
		return new KeyPair(new Cert(cert), new PrivKey((RSAPrivateKey) key));
	}

	/**
	 * Stores a key pair in a PKCS#12 key store file, which is created if missing.
	 */
	public static void saveKeyPairToProtectedStore(KeyPair keyPair, String storeLocation, String alias,
			String storePassword, String privatePassword) throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException {
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		final File file = new File(storeLocation);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, chars(storePassword));
			}
		} else {
			ks.load(null, null);
		}
		ks.setKeyEntry(alias, keyPair.getPrivateKey().getPrivateKey(), chars(privatePassword),
				new java.security.cert.Certificate[] { keyPair.getCertificate().getCertificate() });
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, chars(storePassword));
		}
	}

	private static char[] chars(String password) {
		return password == null ? new char[0] : password.toCharArray();
	}

	private static java.security.KeyPair generateKeys(int keySize) throws NoSuchAlgorithmException {
		final KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(keySize, RANDOM);
		return g.generateKeyPair();
	}

	private static Cert applicationCertificate(String commonName, String organisation, String applicationUri,
			int days, KeyPair issuer, PublicKey publicKey, PrivateKey privateKey, String... hostNames)
			throws IOException, GeneralSecurityException {
		final List<GeneralName> names = new ArrayList<>();
		if (applicationUri != null) {
			names.add(new GeneralName(GeneralName.uniformResourceIdentifier, applicationUri));
		}
		if (hostNames != null) {
			for (String h : hostNames) {
				if (h != null && !h.isEmpty()) {
					names.add(hostName(h));
				}
			}
		}
		final X509v3CertificateBuilder b = builder(name(commonName, organisation), days, issuer, publicKey);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		int usage = KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment
				| KeyUsage.dataEncipherment;
		if (issuer == null) {
			usage |= KeyUsage.keyCertSign;
		}
		b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[] {
				KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth }));
		b.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(names.toArray(new GeneralName[0])));
		return sign(b, issuer, privateKey);
	}

	private static GeneralName hostName(String host) {
		return IPAddress.isValid(host) ? new GeneralName(GeneralName.iPAddress, host)
				: new GeneralName(GeneralName.dNSName, host);
	}

	private static X500Name name(String commonName, String organisation) {
		final X500NameBuilder nb = new X500NameBuilder(BCStyle.INSTANCE);
		if (organisation != null && !organisation.isEmpty()) {
			nb.addRDN(BCStyle.O, organisation);
		}
		nb.addRDN(BCStyle.CN, commonName);
		return nb.build();
	}

	/**
	 * A builder with validity, names and key identifiers; issuer null means self-signed.
	 */
	private static X509v3CertificateBuilder builder(X500Name subject, int days, KeyPair issuer, PublicKey publicKey)
			throws GeneralSecurityException, CertIOException {
		final long now = System.currentTimeMillis();
		final Date notBefore = new Date(now - 3600L * 1000);
		final Date notAfter = new Date(now + days * 24L * 3600 * 1000);
		final BigInteger serial = new BigInteger(64, RANDOM);
		final JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		final X509v3CertificateBuilder b;
		if (issuer == null) {
			b = new JcaX509v3CertificateBuilder(subject, serial, notBefore, notAfter, subject, publicKey);
			b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(publicKey));
		} else {
			final X509Certificate ca = issuer.getCertificate().getCertificate();
			b = new JcaX509v3CertificateBuilder(ca, serial, notBefore, notAfter, subject, publicKey);
			b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca));
		}
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(publicKey));
		return b;
	}

	private static Cert sign(X509v3CertificateBuilder b, KeyPair issuer, PrivateKey ownKey)
			throws GeneralSecurityException {
		final PrivateKey signingKey = issuer == null ? ownKey : issuer.getPrivateKey().getPrivateKey();
		try {
			return new Cert(new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(
					SIGNATURE_ALGORITHM).build(signingKey))));
		} catch (OperatorCreationException e) {
			throw new GeneralSecurityException("Cannot sign the certificate", e);
		}
	}
}
