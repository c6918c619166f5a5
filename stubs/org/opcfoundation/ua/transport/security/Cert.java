// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.CryptoUtil;

/**
 * An X.509 certificate with its DER encoding.
 */
public class Cert {
	private final X509Certificate certificate;
	private final byte[] encoded;

	/**
	 * @param encodedCertificate DER encoded certificate
	 * @throws ServiceResultException Bad_CertificateInvalid if the bytes are no certificate
	 */
	public Cert(byte[] encodedCertificate) throws ServiceResultException {
		try {
			this.certificate = decode(new java.io.ByteArrayInputStream(encodedCertificate));
			this.encoded = certificate.getEncoded();
		} catch (CertificateException e) {
			throw new ServiceResultException(StatusCodes.Bad_CertificateInvalid, e);
		}
	}

	/**
	 * @param certificate the certificate
	 */
	public Cert(X509Certificate certificate) {
		this.certificate = certificate;
		try {
			this.encoded = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Reads a DER or PEM certificate file.
	 */
	public static Cert load(File file) throws IOException, CertificateException {
		try (InputStream in = new FileInputStream(file)) {
			return new Cert(decode(in));
		}
	}

	/**
	 * Reads a DER or PEM certificate.
	 */
	public static Cert load(URL url) throws IOException, CertificateException {
		try (InputStream in = url.openStream()) {
			return new Cert(decode(in));
		}
	}

	private static X509Certificate decode(InputStream in) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/** @return the certificate */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/** @return the DER encoding */
	public byte[] getEncoded() {
		return encoded;
	}

	/** @return the SHA-1 thumbprint of the DER encoding */
	public byte[] getEncodedThumbprint() {
		try {
			return MessageDigest.getInstance("SHA-1").digest(encoded);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the certificate in DER form.
	 */
	public void save(File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(encoded);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Cert && Arrays.equals(encoded, ((Cert) obj).encoded);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(encoded);
	}

	@Override
	public String toString() {
		return certificate.getSubjectX500Principal() + " [" + CryptoUtil.toHex(getEncodedThumbprint()) + "]";
	}
}
