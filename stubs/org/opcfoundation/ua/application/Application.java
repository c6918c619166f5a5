// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.SignedSoftwareCertificate;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.https.HttpsServer;
import org.opcfoundation.ua.transport.https.HttpsSettings;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.tcp.nio.OpcTcpServer;
import org.opcfoundation.ua.transport.tcp.nio.OpcTcpSettings;

/**
 * An OPC UA application (client or server): its description, instance certificates, software
 * certificates, locales, transport settings and encoder context.
 */
public class Application {
	private final ApplicationDescription applicationDescription = new ApplicationDescription();
	private final List<KeyPair> applicationInstanceCertificates = new CopyOnWriteArrayList<>();
	private final List<SignedSoftwareCertificate> softwareCertificates = new CopyOnWriteArrayList<>();
	private final List<Locale> locales = new CopyOnWriteArrayList<>();
	private final HttpsSettings httpsSettings = new HttpsSettings();
	private final OpcTcpSettings opctcpSettings = new OpcTcpSettings();
	private final EncoderContext encoderContext = new EncoderContext();
	private HttpsServer httpsServer;
	private OpcTcpServer opcTcpServer;
	/** The servers of this application; GetEndpoints is answered with the endpoints of the first. */
	final List<Server> servers = new CopyOnWriteArrayList<>();

	/**
	 * @param keys an instance certificate with its private key
	 */
	public void addApplicationInstanceCertificate(KeyPair keys) {
		applicationInstanceCertificates.add(keys);
	}

	/** @param locale a supported locale */
	public void addLocale(Locale locale) {
		if (!locales.contains(locale)) {
			locales.add(locale);
		}
	}

	/** @param certificate a software certificate, returned in CreateSession */
	public void addSoftwareCertificate(SignedSoftwareCertificate certificate) {
		softwareCertificates.add(certificate);
	}

	/** @return the first instance certificate, null if there is none */
	public KeyPair getApplicationInstanceCertificate() {
		return applicationInstanceCertificates.isEmpty() ? null : applicationInstanceCertificates.get(0);
	}

	/** @return the description of the application (the live object) */
	public ApplicationDescription getApplicationDescription() {
		return applicationDescription;
	}

	/** @return the encoder context of the application */
	public EncoderContext getEncoderContext() {
		return encoderContext;
	}

	/** @return the HTTPS settings */
	public HttpsSettings getHttpsSettings() {
		return httpsSettings;
	}

	/** @return the ids of the locales, e.g. "en-US" */
	public String[] getLocaleIds() {
		final List<String> ids = new ArrayList<>();
		for (Locale l : locales) {
			ids.add(l.toLanguageTag());
		}
		return ids.toArray(new String[0]);
	}

	/** @return the locales */
	public Locale[] getLocales() {
		return locales.toArray(new Locale[0]);
	}

	/** @return the opc.tcp settings */
	public OpcTcpSettings getOpctcpSettings() {
		return opctcpSettings;
	}

	/**
	 * @return the HTTPS listener of the application, created on first use
	 */
	public synchronized HttpsServer getOrCreateHttpsServer() throws ServiceResultException {
		if (httpsServer == null) {
			httpsServer = new HttpsServer();
		}
		return httpsServer;
	}

	/**
	 * @return the opc.tcp listener of the application, created on first use
	 */
	public synchronized OpcTcpServer getOrCreateOpcTcpServer() throws ServiceResultException {
		if (opcTcpServer == null) {
			opcTcpServer = new OpcTcpServer();
		}
		return opcTcpServer;
	}

	/** @return the software certificates */
	public SignedSoftwareCertificate[] getSoftwareCertificates() {
		return softwareCertificates.toArray(new SignedSoftwareCertificate[0]);
	}

	/** @param locale a locale to remove */
	public void removeLocale(Locale locale) {
		locales.remove(locale);
	}

	/** @param name the application name */
	public void setApplicationName(LocalizedText name) {
		applicationDescription.setApplicationName(name);
	}

	/** @param uri the application URI */
	public void setApplicationUri(String uri) {
		applicationDescription.setApplicationUri(uri);
	}

	/** @param uri the product URI */
	public void setProductUri(String uri) {
		applicationDescription.setProductUri(uri);
	}
}
