package com.galbevo.ua;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.SignedSoftwareCertificate;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.PrivKey;
import org.opcfoundation.ua.utils.CertificateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Robust identity for an OPC UA application, including the server & client.
 * <p>
 * ApplicationIdentity holds a hierarchy of X509 Certificate + Private Key pairs
 * for authentication of an OPC UA client or server application, making the
 * identity configuration simple and robust. Apart from ApplicationDescription &
 * SoftwareCertificates, it contains the Certificates and Keys even if you would
 * only use one certificate.
 * </p>
 * <p>
 * NOTE: This class modifies the applicationUri and the applicationName of the
 * ApplicationDescription on creation.
 * <ul>
 * <li>'localhost' is replaced with the actual hostname</li>
 * <li>Text 'hostname' is replaced with the hostname (without domain)</li>
 * <li>Text 'domainname' is replaced with the hostname including the domain
 * name</li>
 * </ul>
 * it is best to use an explicit machine name or IP address in the Uri, if you
 * do not want your applicationUri to match the actual hostname, such as in
 * 'somehost.domain.com' or '192.168.1.150'
 * </p>
 * <p>
 * These changes ensure that two different PCs can use the same application to
 * start a server - as the used applicationURI will always be unique.
 * </p>
 * 
 * @see ApplicationDescription
 * @see SecureIdentity
 */
public class ApplicationIdentity extends SecureIdentity {
	/**
	 * Extension used for every certificate file; getBestFile receives it as a one-element list, so
	 * the certificate is always "<baseName>.der".
	 */
	public final static String CERT_FILE_EXTENSIONS = ".der";
	/**
	 * Validity in days for every certificate created or renewed here. 365 * 10 = 3650, the same
	 * span createHttpsCertificate passes as a literal.
	 */
	private static int defaultCertificateDays = 365 * 10;
	private static Logger logger = LoggerFactory
			.getLogger(ApplicationIdentity.class);
	/**
	 * Candidate private key extensions in order of preference. getBestFile falls back to ".pem"
	 * when none exists, so newly created keys are PEM unless a ".pfx" file is already present.
	 */
	private static final String[] privateKeyFileExtensions = new String[] {
			".pem", ".pfx", ".key" };

	/**
	 * Create a new certificate + private key pair and the identity for the
	 * application.<br>
	 * The certificate is created using the CN field value of the
	 * ApplicationName and the O value of the organisation with issuer being the
	 * certificate itself. Also DC values will be set from machine hostname and
	 * domain name. If the ApplicationUri contains a DNS name, it is added at
	 * the subjectAltName field, if it contains an IP4 address, it is added as
	 * an iPAddress. If names are given in dnsNames, those will be used instead
	 * of the ones extracted from the given ApplicationDescription; iPAdresses
	 * are always taken from the ApplicationDescription.
	 * 
	 * @param applicationDescription
	 *            The application description.
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation fails.
	 */
	public static ApplicationIdentity createCertificate(
			final ApplicationDescription applicationDescription,
			final String organisation, final KeyPair signingIdentity,
			final String... dnsNames) throws SecureIdentityException {
		// The hostname tags must be replaced before the URI reaches createKeyPair, which rejects
		// any URI still containing "localhost".
		applyHostNameTags(applicationDescription);
		final ApplicationIdentity ai = createCertificate(
				applicationDescription.getApplicationName().getText(),
				organisation, signingIdentity,
				applicationDescription.getApplicationUri(), dnsNames);
		// setApplicationDescription runs the tag replacement again; by now no tags remain, so the
		// stored description matches the certificate.
		ai.setApplicationDescription(applicationDescription);
		return ai;
	}

	/**
	 * Create a new certificate + private key pair and the identity for the
	 * application.<br>
	 * The certificate is created using the CN field value of the
	 * ApplicationName and the O value of the organisation with issuer being the
	 * certificate itself. Also DC values will be set from machine hostname and
	 * domain name. If the ApplicationUri contains a DNS name, it is added at
	 * the subjectAltName field, if it contains an IP4 address, it is added as
	 * an iPAddress. If names are given in dnsName, those will be used instead
	 * of the ones extracted from the given ApplicationDescription
	 * 
	 * @param applicationDescription
	 *            The application description.
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation fails.
	 */
	public static ApplicationIdentity createCertificate(
			final ApplicationDescription applicationDescription,
			final String organisation, final String... dnsNames)
			throws SecureIdentityException {
		return createCertificate(applicationDescription, organisation, null,
				dnsNames);
	}

	/**
	 * Create a new certificate + private keypair and the identity for the
	 * application.<br>
	 * The certificate is created using the CN field value of the
	 * applicationName and the O value of the organisation with issuer being the
	 * certificate itself. Also DC values will be set from machine hostname and
	 * domain name. If the applicationUri contains a DNS name, it is added as a
	 * subjectAltName, if it contains an IP4 address, it is added as an
	 * iPAddress. If names are given in dnsName, those will be used instead of
	 * the ones extracted from the given ApplicationDescription
	 * 
	 * @param applicationName
	 * @param organisation
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param applicationUri
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation fails.
	 */
	public static ApplicationIdentity createCertificate(
			final String applicationName, final String organisation,
			final KeyPair signingIdentity, final String applicationUri,
			final String... dnsNames) throws SecureIdentityException {
		// Without a key size argument, the key size comes from whatever CertificateUtils currently
		// holds. A previous loadOrCreateCertificate call with explicit sizes may have changed it.
		final KeyPair keys = createKeyPair(applicationName, organisation,
				defaultCertificateDays, signingIdentity, applicationUri,
				dnsNames);
		final ApplicationIdentity ai = new ApplicationIdentity(
				keys.getCertificate(), keys.getPrivateKey());
		ai.setOrganisation(organisation);
		return ai;
	}

	/**
	 * Creates an X.509v3 RSA Certificate for Https with common name
	 * CN=<i>cn</i>
	 * <p>
	 * Valid 3650 days (10 years).
	 * </p>
	 * 
	 * @param appDescription
	 *            The application description.
	 * @param cn
	 *            Common name of the CN="<i>cn</i>"
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @return The generated KeyPair.
	 * @throws GeneralSecurityException
	 *             - When you do not have cryptography configured
	 * @throws IOException
	 */
	public static KeyPair createHttpsCertificate(
			final ApplicationDescription appDescription, final String cn,
			final KeyPair signingIdentity) throws GeneralSecurityException,
			IOException {
		final KeyPair httpsCertificate = CertificateUtils
				.createHttpsCertificate(cn, appDescription.getApplicationUri(),
						3650, signingIdentity);
		return httpsCertificate;
	}

	/**
	 * Create a new private key and the application instance certificate.
	 * 
	 * @param applicationName
	 * @param organisation
	 * @param numberOfDays
	 *            How long the certificate is valid
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param applicationUri
	 * @param hostNames
	 * @return the new certificate and private key
	 * @throws SecureIdentityException
	 */
	public static KeyPair createKeyPair(final String applicationName,
			final String organisation, final int numberOfDays,
			final KeyPair signingIdentity, final String applicationUri,
			final String... hostNames) throws SecureIdentityException {
		// The application URI ends up in the certificate, so a literal "localhost" would make it
		// the same on every machine. Callers that start from a description substitute the real
		// hostname first.
		if ((applicationUri != null) && applicationUri.contains("localhost")) {
			throw new IllegalArgumentException(
					"ApplicationURI should not contain 'localhost'.");
		}
		try {
			// When signingIdentity is null the certificate is self-signed; otherwise it is issued
			// by that key pair.
			final KeyPair keys = CertificateUtils
					.createApplicationInstanceCertificate(applicationName,
							organisation, applicationUri, numberOfDays,
							signingIdentity, hostNames);
			ApplicationIdentity.logger.info(
					"Created a new Certificate: {}; ApplicationURI={} KeySize={}",
					keys.getCertificate().getCertificate()
							.getSubjectX500Principal().toString(),
					applicationUri, CertificateUtils.getKeySize());

			return keys;
		} catch (final Exception e) {
			// Any failure, including a runtime exception from the library, is wrapped so that
			// callers handle only SecureIdentityException.
			throw new SecureIdentityException(
					"Cannot create certificate for application "
							+ applicationName, e);
		}
	}

	/**
	 * Get the actual hostname with domain
	 * 
	 * @return the hostname, or an IP address if no proper name is available
	 */
	public static String getActualHostName() {
		// Falls back to "localhost" when the local host cannot be resolved, so
		// replaceHostNameTagWithActualHostName may hand back "localhost" unchanged.
		InetAddress address;
		try {
			address = InetAddress.getLocalHost();
		} catch (final UnknownHostException e) {
			ApplicationIdentity.logger.warn(
					"Cannot determine Hostname. Using 'localhost'", e);
			return "localhost";
		}

		String candidateHostName = address.getHostName();
		ApplicationIdentity.logger.debug("hostName={}", candidateHostName);
		final boolean hostIsLocalhost = candidateHostName.toLowerCase()
				.contains("localhost");
		final String ipAddress = address.getHostAddress();
		ApplicationIdentity.logger.debug("ipAddress={}", ipAddress);
		// The plain host name is trusted only when it is not a localhost name, contains a dot
		// (looks fully qualified) and is not just the IP address. Otherwise the canonical name,
		// which may need a reverse lookup, is consulted.
		if (hostIsLocalhost || !candidateHostName.contains(".")
				|| candidateHostName.equals(ipAddress)) {
			final String canonicalHostName = address.getCanonicalHostName();
			ApplicationIdentity.logger.debug("canonicalHostName={}",
					canonicalHostName);
			final boolean canonicalIsLocalhost = canonicalHostName
					.toLowerCase().contains("localhost");
			// For a localhost name, the canonical name is used when it is a real name. When it is
			// localhost as well, the IP address is the only value that differs between machines.
			if (hostIsLocalhost) {
				if (canonicalIsLocalhost) {
					candidateHostName = ipAddress;
				} else {
					candidateHostName = canonicalHostName;
				}
			} else {
				// A dotless name is swapped for the canonical one only when that adds a real name.
				// The canonical name is skipped when it is localhost or just the IP address.
				if (candidateHostName.contains(".") || canonicalIsLocalhost
						|| canonicalHostName.equals(ipAddress)) {
					// Keep the original
				} else {
					candidateHostName = canonicalHostName;
				}
			}
		}
		ApplicationIdentity.logger.debug("bar3");
		return candidateHostName;
	}

	/**
	 * Get Actual Hostname without domain
	 * 
	 * @return the hostname without the domain part
	 */
	public static String getActualHostNameWithoutDomain() {
		final String storename = ApplicationIdentity.getActualHostName();
		if (storename == null) {
			return null;
		}
		int p;
		// A name without a dot has no domain to strip and is returned whole.
		if ((p = storename.indexOf(".")) < 0) {
			return storename;
		}
		final String hostname = storename.substring(0, p);
		return hostname.matches(".*[^0-9].*") ? hostname : storename;
	}

	public static int getDefaultCertificateDays() {
		return ApplicationIdentity.defaultCertificateDays;
	}

	/**
	 * Load a certificate + private key pair and the identity for the
	 * application from files.<br>
	 * If the default files are not found, a new certificate is created using
	 * the CN field value of the applicationName and the given organisation with
	 * issuer being the certificate itself. Also DC values will be set from
	 * machine hostname and domain name.
	 * <p>
	 * Note that this is capable of both loading and saving the certificate +
	 * private key pair immediately, thus some information like passwords &
	 * storage locations will be given as arguments
	 * </p>
	 * 
	 * @param applicationDescription
	 *            The application description.
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param filesPassword
	 *            Password for the private key file.
	 * @param relativePath
	 *            the directory to contain the certification files.
	 * @param createIfNotExist
	 *            If true, will create a new identity, if the application has
	 *            not been configured to use the storage before. If false,
	 *            certificate must exist on file before accessing this method.
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation or loading fails.
	 * @throws IOException
	 */
	public static ApplicationIdentity loadOrCreateCertificate(
			final ApplicationDescription applicationDescription,
			final String organisation, final String filesPassword,
			final File relativePath, final boolean createIfNotExist,
			final String... dnsNames) throws SecureIdentityException,
			IOException {
		// Null signing identity and null key sizes mean a self-signed certificate at the default
		// size, stored as "<applicationName>.der" plus a key file.
		return loadOrCreateCertificate(applicationDescription, organisation,
				filesPassword, relativePath, null, null, createIfNotExist,
				dnsNames);
	}

	/**
	 * Load a certificate + private key pair and the identity for the
	 * application from files.<br>
	 * If the default files are not found, a new certificate is created using
	 * the CN field value of the applicationName + the optional KeySize + the
	 * given organisation with issuer being the certificate itself. Also DC
	 * values will be set from machine hostname and domain name.
	 * <p>
	 * As the keys would be stored in a file with the name of applicationuName +
	 * key size, you may want to use short names, e.g. just "server". The
	 * certificate files will be saved in the filesDirectory, with CERT_FILE
	 * extension (.der) and a private key file extension (.pem, .pfx or .key).
	 * </p>
	 * <p>
	 * Note that this is capable of both loading and saving the certificate +
	 * private key pair immediately, thus some information like passwords &
	 * storage locations will be given as arguments
	 * </p>
	 * 
	 * @param applicationDescription
	 *            The application description.
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param filesPassword
	 *            Password for the private key file.
	 * @param filesDirectory
	 *            the directory to contain the certification files.
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param keySizes
	 *            The key sizes in order to create. In addition to the default,
	 *            if you want to support another key size for a client, put the
	 *            alternate size after the default (e.g. new int [] { 0, 1024
	 *            }). The first key size is also the default for the server
	 *            Endpoints.
	 * @param createIfNotExist
	 *            If true, will create a new identity, if the application has
	 *            not been configured to use the storage before. If false,
	 *            certificate must exist on file before accessing this method.
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation or loading fails.
	 * @throws IOException
	 */
	public static ApplicationIdentity loadOrCreateCertificate(
			final ApplicationDescription applicationDescription,
			final String organisation, final String filesPassword,
			final File filesDirectory, final KeyPair signingIdentity,
			final int[] keySizes, final boolean createIfNotExist,
			final String... dnsNames) throws SecureIdentityException,
			IOException {
		// The tags are replaced first so that the name and URI passed down, and any file names
		// built from the name, hold the actual hostname.
		applyHostNameTags(applicationDescription);
		final ApplicationIdentity ai = loadOrCreateCertificate(
				applicationDescription.getApplicationName().getText(),
				organisation, filesPassword, filesDirectory, signingIdentity,
				keySizes, createIfNotExist,
				applicationDescription.getApplicationUri(), dnsNames);
		ai.setApplicationDescription(applicationDescription);
		return ai;
	}

	/**
	 * Load a certificate and private key pair and the identity for the
	 * application from the given files.<br>
	 * If the files are not found, or the certificate has expired and
	 * createIfNotExist is true, a new certificate is created using the CN
	 * field value of the applicationName and the given organisation with
	 * issuer being the certificate itself. Also DC values will be set from
	 * machine hostname and domain name.
	 * <p>
	 * Note that this is capable of both loading and saving the certificate +
	 * private key pair immediately, thus some information like passwords &
	 * storage locations will be given as arguments
	 * </p>
	 * 
	 * @param applicationName
	 *            The name of the application
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param certFile
	 *            The certificate file to load or create
	 * @param keyFile
	 *            The private key file to load or create
	 * @param keyFilePassword
	 *            the password for the private key file
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param createIfNotExist
	 *            If true, will create a new identity, if the application has
	 *            not been configured to use the storage before. If false,
	 *            certificate must exist on file before accessing this method.
	 * @param applicationUri
	 *            The application URI
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation or loading fails.
	 * @throws IOException
	 */
	public static ApplicationIdentity loadOrCreateCertificate(
			final String applicationName, final String organisation,
			final File certFile, final File keyFile,
			final String keyFilePassword, final KeyPair signingIdentity,
			final boolean createIfNotExist, final String applicationUri,
			final String... dnsNames) throws SecureIdentityException,
			IOException {
		// Unlike the directory-based overloads, this one does not set the organisation or the
		// application description on the result.
		final KeyPair keys = loadOrCreateKeyPair(applicationName, organisation,
				certFile, keyFile, keyFilePassword, signingIdentity,
				createIfNotExist, applicationUri, dnsNames);
		final ApplicationIdentity ai = new ApplicationIdentity(
				keys.getCertificate(), keys.getPrivateKey());
		return ai;
	}

	/**
	 * Load a certificate + private key pair and the identity for the
	 * application from files.<br>
	 * If the default files are not found, or a certificate has expired and
	 * createIfNotExist is true, a new certificate is created using the CN
	 * field value of the applicationName + the optional KeySize + the given
	 * organisation with issuer being the certificate itself. Also DC values
	 * will be set from machine hostname and domain name.
	 * <p>
	 * As the keys would be stored in a file with the name of applicationuName +
	 * key size, you may want to use short names, e.g. just "server". The
	 * certificate files will be saved in the filesDirectory, with CERT_FILE
	 * extension (.der) and a private key file extension (.pem, .pfx or .key).
	 * </p>
	 * <p>
	 * Note that this is capable of both loading and saving the certificate +
	 * private key pair immediately, thus some information like passwords &
	 * storage locations will be given as arguments
	 * </p>
	 * 
	 * @param applicationName
	 *            The name of the application
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param filesPassword
	 *            Password for the private key file.
	 * @param filesDirectory
	 *            the directory to contain the certification files.
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param keySizes
	 *            The key sizes in order to create. In addition to the default,
	 *            if you want to support another key size for a client, put the
	 *            alternate size after the default (e.g. new int [] { 0, 1024
	 *            }). The first key size is also the default for the server
	 *            Endpoints.
	 * @param createIfNotExist
	 *            If true, will create a new identity, if the application has
	 *            not been configured to use the storage before. If false,
	 *            certificate must exist on file before accessing this method.
	 * @param applicationUri
	 *            The application URI
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new ApplicationIdentity with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation or loading fails.
	 * @throws IOException
	 */
	public static ApplicationIdentity loadOrCreateCertificate(
			final String applicationName, final String organisation,
			final String filesPassword, final File filesDirectory,
			final KeyPair signingIdentity, final int[] keySizes,
			final boolean createIfNotExist, final String applicationUri,
			final String... dnsNames) throws SecureIdentityException,
			IOException {
		// handle empty keySizes
		int[] sizes;
		// Null or empty key sizes become a single 0, meaning one certificate at the current
		// default size, with no size suffix in the file name.
		if ((keySizes == null) || (keySizes.length == 0)) {
			sizes = new int[] { 0 };
		} else {
			sizes = keySizes;
		}


		final KeyPair[] certificateKeyPairs = new KeyPair[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			final int keySize = sizes[i];
			String baseName = applicationName;
			// A positive size becomes part of the file name, for example "server_2048.der", and
			// sets the global CertificateUtils key size used by later creation. The setting
			// persists after this method returns.
			if (keySize > 0) {
				baseName = baseName + "_" + keySize;
				CertificateUtils.setKeySize(keySize);
			} else if (i > 0) {
				// A 0 after the first entry would repeat the unsuffixed file name and key size, so
				// it is rejected. Pairs already loaded or created by this point stay on disk.
				throw new IllegalArgumentException(
						"KeySize 0 may only be defined as the first entry to loadOrCreateCertificate");
			}
			final File certFile = ApplicationIdentity.getBestFile(
					filesDirectory, baseName,
					ApplicationIdentity.CERT_FILE_EXTENSIONS);
			final File keyFile = ApplicationIdentity.getBestFile(
					filesDirectory, baseName,
					ApplicationIdentity.privateKeyFileExtensions);
			// Every size gets its own certificate and key file, but all of them use the same
			// application name, URI and DNS names.
			certificateKeyPairs[i] = loadOrCreateKeyPair(applicationName,
					organisation, certFile, keyFile, filesPassword,
					signingIdentity, createIfNotExist, applicationUri, dnsNames);
		}

		// Create the Identity
		final ApplicationIdentity ai = new ApplicationIdentity(
				certificateKeyPairs);
		return ai;
	}

	/**
	 * Load the existing Https certificate, if you have previously stored one.
	 * Alternatively, create a new X.509v3 Certificate for the application, with
	 * the given Common Name, and store it to the given directory. If you set
	 * signingIdentity, it will be used otherwise it will be a self-signed
	 * certificate.
	 * 
	 * @param applicationDescription
	 *            The application description.
	 * @param commonName
	 *            A common name of the certificate owner
	 * @param filesPassword
	 *            Password for the private key file.
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param filesDirectory
	 *            the directory containing the certification files.
	 * @param createIfNotExist
	 *            If true, will create a new Https certificate, if the existing
	 *            one has expired. If false, an expired certificate causes an
	 *            exception.
	 * @return the Https certificate + private key.
	 * @throws IOException
	 *             - When the given file can not be used
	 * @throws SecureIdentityException
	 *             - When you do not have cryptography configured
	 */
	public static KeyPair loadOrCreateHttpsCertificate(
			final ApplicationDescription applicationDescription,
			final String commonName, final String filesPassword,
			final KeyPair signingIdentity, final File filesDirectory,
			final boolean createIfNotExist) throws IOException,
			SecureIdentityException {
		KeyPair httpsCertificate = null;
		final String baseName = applicationDescription.getApplicationName()
				.getText() + "_https";
		final File certFile = ApplicationIdentity.getBestFile(filesDirectory,
				baseName, ApplicationIdentity.CERT_FILE_EXTENSIONS);
		final File keyFile = ApplicationIdentity.getBestFile(filesDirectory,
				baseName, ApplicationIdentity.privateKeyFileExtensions);
		// The key format follows whichever key file getBestFile found. When no file exists it is
		// ".pem", so a new key is written as PEM.
		final boolean isPfx = keyFile.getName().toLowerCase().endsWith(".pfx");
		// A null result means the files are missing, or the certificate expired while creation is
		// allowed. Either way a fresh certificate is created and overwrites the files.
		httpsCertificate = ApplicationIdentity.loadCertificate("HTTPS",
				filesPassword, createIfNotExist, certFile, keyFile, isPfx);
		if (httpsCertificate == null) {
			try {
				httpsCertificate = ApplicationIdentity.createHttpsCertificate(
						applicationDescription, commonName, signingIdentity);
			} catch (final GeneralSecurityException ex) {
				throw new SecureIdentityException(
						"Failed to create HTTPS certificate.", ex);
			}
			try {
				ApplicationIdentity.saveCertificate("HTTPS", httpsCertificate,
						certFile, keyFile, filesPassword, isPfx);
			} catch (final GeneralSecurityException ex) {
				throw new SecureIdentityException(
						"Failed to save HTTPS certificate to PKCS12 store.", ex);
			}
		}
		return httpsCertificate;
	}

	/**
	 * Load the existing Issuer certificate, if you have previously stored one.
	 * Alternatively, create a new X.509v3 Certificate for the issuer, with the
	 * given subject, and store it to the given directory.
	 * 
	 * @param issuerName
	 *            A name of the issuer
	 * @param filesDirectory
	 *            the directory containing the certification files.
	 * @param password
	 *            Password for the private key file.
	 * @param keySize
	 *            the size for a new key.
	 * @param createIfNotExist
	 *            If true, will create a new Issuer certificate, if the existing
	 *            one has expired. If false, an expired certificate causes an
	 *            exception.
	 * @return the Issuer certificate + private key.
	 * @throws IOException
	 *             - When the given file can not be used
	 * @throws SecureIdentityException
	 *             - When you do not have cryptography configured
	 */
	public static KeyPair loadOrCreateIssuerCertificate(final String issuerName,
			final File filesDirectory, final String password,
			final int keySize, final boolean createIfNotExist)
			throws IOException, SecureIdentityException {
		KeyPair issuerCertificate = null;
		final File certFile = ApplicationIdentity.getBestFile(filesDirectory,
				issuerName, ApplicationIdentity.CERT_FILE_EXTENSIONS);
		final File keyFile = ApplicationIdentity.getBestFile(filesDirectory,
				issuerName, ApplicationIdentity.privateKeyFileExtensions);
		final boolean isPfx = keyFile.getName().toLowerCase().endsWith(".pfx");
		issuerCertificate = ApplicationIdentity.loadCertificate("Issuer",
				password, createIfNotExist, certFile, keyFile, isPfx);
		if (issuerCertificate == null) {
			try {
				// A null third argument creates the issuer without a signer of its own.
				issuerCertificate = CertificateUtils.createIssuerCertificate(
						issuerName, keySize, null);
			} catch (final GeneralSecurityException ex) {
				throw new SecureIdentityException(
						"Failed to create Issuer certificate.", ex);
			}
			try {
				ApplicationIdentity.saveCertificate("Issuer", issuerCertificate,
						certFile, keyFile, password, isPfx);
			} catch (final GeneralSecurityException ex) {
				throw new SecureIdentityException(
						"Failed to save Issuer certificate to PKCS12 store.",
						ex);
			}
		}
		return issuerCertificate;
	}

	/**
	 * Load a certificate and private key pair and the identity for the
	 * application from the given files.<br>
	 * If the files are not found, or the certificate has expired and
	 * createIfNotExist is true, a new certificate is created using the CN
	 * field value of the applicationName and the given organisation with
	 * issuer being the certificate itself. Also DC values will be set from
	 * machine hostname and domain name.
	 * 
	 * @param applicationName
	 *            The name of the application
	 * @param organisation
	 *            The organisation the certificate is issued to.
	 * @param certFile
	 *            The certificate file to load or create
	 * @param keyFile
	 *            The private key file to load or create
	 * @param keyFilePassword
	 *            the password for the private key file
	 * @param signingIdentity
	 *            An optional signing issuer KeyPair. If left empty, the
	 *            certificate is self signed with a correct SubjectKeyIdentifier
	 *            and AuthorityKeyIdentifier. If given, the signingIdentity must
	 *            have a CA keyUsage certificate i.e. the Issuer certificate and
	 *            private key.
	 * @param createIfNotExist
	 *            If true, will create a new identity, if the application has
	 *            not been configured to use the storage before. If false,
	 *            certificate must exist on file before accessing this method.
	 * @param applicationUri
	 *            The application URI
	 * @param dnsNames
	 *            List of DNS host names; may be empty. If null, the DNS host
	 *            names will be extracted from the ApplicationDescription
	 * @return new KeyPair with certificate + private key.
	 * @throws SecureIdentityException
	 *             If creation or loading fails.
	 * @throws IOException
	 */
	public static KeyPair loadOrCreateKeyPair(final String applicationName,
			final String organisation, final File certFile,
			final File keyFile, final String keyFilePassword,
			final KeyPair signingIdentity, final boolean createIfNotExist,
			final String applicationUri, final String... dnsNames)
			throws IOException, SecureIdentityException {
		// Try loading the certificate from the file
		PrivKey privateKey = null;
		Cert cert = null;
		boolean loadFailed = false;
		boolean storeAsPfx = false;
		// The stored pair is used only when both files exist. If either is missing, a completely
		// new pair is created and any existing file is overwritten.
		if (certFile.exists() && keyFile.exists()) {
			// certificate file exists
			ApplicationIdentity.logger.info(
					"Reading application certificate from {}",
					certFile.getAbsolutePath());
			try {
				cert = Cert.load(certFile);
			} catch (final java.security.cert.CertificateException e) {
				throw new SecureIdentityException(
						"Cannot load certificate",
						e);
			}
			//Check if the certificate has expired
			if (cert != null) {
				try {
					// Only expiry leads to renewal. A certificate that is not yet valid raises
					// another CertificateException and fails.
					cert.getCertificate().checkValidity();
				} catch (final CertificateExpiredException ce) {
					ApplicationIdentity.logger.info("Certificate expired.");
					// When creation is not allowed, an expired certificate is an error. When it is
					// allowed, the certificate is renewed below, reusing the private key that is
					// loaded next.
					if (!createIfNotExist) {
						throw new SecureIdentityException("Certificate expired",
								ce);
					}
					loadFailed = true;

				} catch (final CertificateException ce) {
					throw new SecureIdentityException(
							"Certificate cannot be loaded from file " + certFile, ce);
				}
			}
			// use private key from file system

			ApplicationIdentity.logger.info("Reading private key from keystore {}",
					keyFile.getAbsolutePath());
			try {
				try {
					privateKey = PrivKey.load(keyFile, keyFilePassword);
					ApplicationIdentity.logger
							.debug("Read private key in PEM format");
				} catch (final Exception pfe) {
					ApplicationIdentity.logger.debug(
							"Failed to read PEM: " + pfe.getMessage(), pfe);
					// Only a password error is final. Other PEM failures leave privateKey null and
					// the keystore reader is tried instead.
					if (pfe.getMessage().contains("password")) {
						throw new SecureIdentityException(
								"Private key cannot be loaded from file "
										+ keyFile,
								pfe);
					}
				}
				if (privateKey == null) {
					privateKey = PrivKey.loadFromKeyStore(keyFile,
							keyFilePassword);
					ApplicationIdentity.logger
							.debug("Read private key in PKCS12 format");
					// A key read from a PKCS12 store is written back as PKCS12 on renewal, so the
					// file keeps the format it was read in.
					storeAsPfx = true;	// Keep the format intact
				}
			} catch (final IOException ioe) {
				throw new SecureIdentityException(
						"Private key cannot be loaded from file " + keyFile,
						ioe);
			} catch (final GeneralSecurityException e) {
				throw new SecureIdentityException(
						"Private key cannot be loaded from file " + keyFile,
						e);
			}
		} else {
			// either certificate or private key is missing
			ApplicationIdentity.logger
					.debug("Application certificate or private key not found");
			loadFailed = true;
		}

		KeyPair keys;
		if (loadFailed) {
			ApplicationIdentity.logger
					.info("Creating a new application certificate & private key");
			// We need to create a new certificate, and have a separate file for
			// the private key.
			// Need to create a directory structure, if it does not exist.
			ApplicationIdentity
					.createParentDirectories(certFile);
			ApplicationIdentity.createParentDirectories(keyFile);

			// A non-null cert means the files loaded but the certificate expired. It is renewed
			// using the existing private key instead of a new key pair being created.
			if (cert != null) {
				try {
					keys = CertificateUtils.renewApplicationInstanceCertificate(
							applicationName, organisation, applicationUri,
							ApplicationIdentity.defaultCertificateDays,
							new KeyPair(cert, privateKey), signingIdentity,
							dnsNames);
				} catch (final GeneralSecurityException e) {
					throw new SecureIdentityException(
							"Failed to renew the application instance certificate",
							e);
				} catch (final IllegalStateException ie) {
					throw new SecureIdentityException(
							"Failed to renew the application instance certificate",
							ie);
				}
			} else {
				keys = ApplicationIdentity.createKeyPair(applicationName,
						organisation,
						ApplicationIdentity.defaultCertificateDays,
						signingIdentity, applicationUri, dnsNames);
			}
			cert = keys.getCertificate();
			privateKey = keys.getPrivateKey();

			// Save the application certificate
			cert.save(certFile);

			if (storeAsPfx) {
				try {
					privateKey.saveToKeyStore(cert, keyFile, keyFilePassword,
							keyFilePassword, "PKCS12");
				} catch (final KeyStoreException e1) {
					throw new SecureIdentityException(
							"Cannot save the private key to file " + keyFile,
							e1);
				} catch (final NoSuchProviderException e1) {
					throw new SecureIdentityException(
							"Cannot save the private key to file " + keyFile,
							e1);
				} catch (final NoSuchAlgorithmException e1) {
					throw new SecureIdentityException(
							"Cannot save the private key to file " + keyFile,
							e1);
				} catch (final java.security.cert.CertificateException e1) {
					throw new SecureIdentityException(
							"Cannot save the private key to file " + keyFile,
							e1);
				}

			} else {
				// Save the application's private key in PEM format
				final String javaVendor = System
						.getProperty("java.runtime.name").toLowerCase();
				// On Android runtimes the PEM key is saved without a password, so keyFilePassword
				// is ignored there.
				if (javaVendor.contains("android")) {
					privateKey.save(keyFile);
				} else {
					privateKey.save(keyFile, keyFilePassword);
				}
			}
		} else {
			// Reached only when both files loaded and the certificate is currently valid.
			keys = new KeyPair(cert, privateKey);
		}
		return keys;
	}

	public static void setDefaultCertificateDays(final int defaultCertificateDays) {
		ApplicationIdentity.defaultCertificateDays = defaultCertificateDays;
	}

	/**
	 * Create directories where the given file should be located, if they do not
	 * exist yet.
	 * 
	 * @param file
	 */
	private static void createParentDirectories(final File file) {
		// A bare file name has no parent, so there is nothing to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
	}

	/**
	 * Fix ApplicationDescription hostnames.
	 * 
	 * @param description
	 * @throws NullPointerException
	 *             if description is null
	 */
	private static void applyHostNameTags(
			final ApplicationDescription description)
			throws NullPointerException {
		if (description == null) {
			throw new NullPointerException(
					"Cannot set null to ApplicationDescription");
		}
		// The replacement also runs when a description is set, so calling it more than once is
		// harmless once the tags are gone.
		description.setApplicationUri(ApplicationIdentity
				.replaceHostNameTagWithActualHostName(description
						.getApplicationUri()));
		final String newApplicationName = ApplicationIdentity
				.replaceHostNameTagWithActualHostName(description
						.getApplicationName().getText());
		// The locale is kept and only the text is rewritten.
		final Locale locale = description.getApplicationName().getLocale();
		description.setApplicationName(new LocalizedText(newApplicationName,
				locale));
	}

	/**
	 * Get the best matching file
	 * 
	 * @param dir
	 *            The directory where to check the file
	 * @param baseName
	 *            The base name of the file (normally the app name)
	 * @param exts
	 *            The file extension, or an array of possible extensions, where
	 *            we want to get the file that exists
	 * @return The first file with a listed extension, or the one that we should
	 *        save to
	 */
	protected static File getBestFile(final File dir, final String baseName,
			final String... exts) {
		// exts[0] is the preferred name and is returned when no candidate exists. This makes the
		// result a location for a new file as well as for an existing one. The array must not be
		// empty.
		File result = new File(dir, baseName + exts[0]);
		if (!result.exists()) {
			for (int i = 1; i < exts.length; i++) {
				final File alt = new File(dir, baseName + exts[i]);
				if (alt.exists()) {
					return alt;
				}
			}
		}
		return result;
	}

	/**
	 * Tries to load a Certificate and Private key from keystore
	 */
	protected static KeyPair loadCertificate(final String certType,
			final String password, final boolean createIfNotExist,
			final File certFile, final File keyFile, final boolean isPfx)
					throws SecureIdentityException {
		boolean loadFailed = false;
		Cert cert = null;
		if (certFile.exists() && keyFile.exists()) {
			// We have certificate and key file
			try {
				cert = Cert.load(certFile);
				logger.info("{} certificate loaded from {}", certType, certFile);
			} catch (final java.security.cert.CertificateException e) {
				throw new SecureIdentityException(
						"Failed to load " + certType + " certificate from " + certFile, e);
			} catch (final IOException e) {
				throw new SecureIdentityException(
						"Failed to load " + certType + " certificate from " + certFile, e);
			}
			// Expiry with creation allowed falls through to return null, so the caller creates and
			// saves a new pair. Any other validity error is thrown.
			try {
				cert.getCertificate().checkValidity();
			} catch (final CertificateExpiredException ce) {
				logger.info("{} certificate expired.", certType);
				if (!createIfNotExist) {
					throw new SecureIdentityException(certType +" certificate expired",
							ce);
				}
				loadFailed = true;

			} catch (final CertificateException ce) {
				throw new SecureIdentityException(
						"Failed to load " + certType + " certificate from " + certFile, ce);
			}
		} else {
			// either certificate or private key is missing; the caller creates
			// a new certificate.
			return null;
		}
		PrivKey privateKey = null;
		if (!loadFailed) {
			try {
				if (isPfx)
				{
					logger.debug("Reading private key in PKCS12 format");
					privateKey = PrivKey.loadFromKeyStore(keyFile, password);
				} else
				{
					logger.debug("Reading private key in PEM format");
					privateKey = PrivKey.load(keyFile, password);
				}
				logger.info("{} private key loaded from {}", certType, keyFile);
			} catch (final Exception e) {
				throw new SecureIdentityException(
						"Failed to load " + certType + " private key from " + keyFile, e);
			}
			return new KeyPair(cert, privateKey);
		}
		return null;
	}

	protected static ApplicationIdentity loadOrCreateFromProtectedStore(
			final ApplicationDescription description,
			final String organisation, final String password,
			final String keyStoreType, final String alias,
			final KeyPair signingIdentity, final String... dnsNames)
					throws IOException, SecureIdentityException {
		applyHostNameTags(description);
		final String applicationName = description.getApplicationName()
				.getText();
		KeyPair keys;
		// Any load failure, not only a missing entry, leads to a new key pair being created and
		// stored under the alias.
		try {
			// Try to load it
			keys = CertificateUtils.loadKeyPairFromProtectedStore(keyStoreType,
					applicationName, alias, password);
		} catch (final Exception e) {
			// Create new one
			keys = ApplicationIdentity.createKeyPair(applicationName,
					organisation, ApplicationIdentity.defaultCertificateDays,
					signingIdentity, description.getApplicationUri(), dnsNames);
			try {
				// Save it
				CertificateUtils.saveKeyPairToProtectedStore(keys, keyStoreType,
						applicationName, alias, password);
			} catch (final KeyStoreException e1) {
				throw new SecureIdentityException(
						"Cannot save key pair to key store " + keyStoreType, e);
			} catch (final NoSuchAlgorithmException e1) {
				throw new SecureIdentityException(
						"Cannot save key pair to key store " + keyStoreType, e);
			} catch (final java.security.cert.CertificateException e1) {
				throw new SecureIdentityException(
						"Cannot save key pair to key store " + keyStoreType, e);
			}
		}
		final ApplicationIdentity ai = new ApplicationIdentity(
				keys.getCertificate(), keys.getPrivateKey());
		ai.setApplicationDescription(description);
		ai.setOrganisation(organisation);
		return ai;
	}

	/**
	 * Replace tag sets with the actual hostname
	 * 
	 * @param input
	 * @return the input with the first found tag replaced
	 */
	protected static String replaceHostNameTagWithActualHostName(
			final String input) {
		String output = input;
		if (input != null) {
			// Only the first matching tag kind is replaced, checked in the order localhost,
			// domainname, hostname. For example "urn:hostname:localhost" gets only its "localhost"
			// replaced.
			if (input.contains("localhost")) {
				// The tags are used as regular expressions; these literals contain no special
				// characters. The hostname is passed as the replacement string, where "$" or "\"
				// would be treated specially.
				output = input.replaceAll("localhost",
						ApplicationIdentity.getActualHostName());
			} else if (input.contains("domainname")) {
				output = input.replaceAll("domainname",
						ApplicationIdentity.getActualHostName());
			} else if (input.contains("hostname")) {
				output = input.replaceAll("hostname",
						ApplicationIdentity.getActualHostNameWithoutDomain());
			}
		}
		return output;
	}

	/**
	 * Saves a certificate + private key pair to a file
	 */
	protected static void saveCertificate(final String certType,
			final KeyPair keyPair, final File certFile, final File keyFile,
			final String password, final boolean isPfx) throws IOException,
					GeneralSecurityException {
		ApplicationIdentity.createParentDirectories(certFile);
		ApplicationIdentity.createParentDirectories(keyFile);
		// Save the certificate
		keyPair.getCertificate().save(certFile);
		logger.info("{} certificate saved to {}", certType, certFile);
		// Save the private key in PKCS12 or PEM format
		if (isPfx) {
			// PKCS12 output stores the certificate alongside the key and uses the same password
			// for both the store and the key entry.
			keyPair.getPrivateKey().saveToKeyStore(keyPair.getCertificate(),
					keyFile, password, password, "PKCS12");
		} else {
			keyPair.getPrivateKey().save(keyFile, password);
		}
		logger.info("{} private key saved to {}", certType, keyFile);
	}

	/**
	 * Create ApplicationIdentity
	 * 
	 */
	public ApplicationIdentity() {
		super();
	}

	/**
	 * Create ApplicationIdentity
	 * 
	 * @param cert
	 * @param key
	 */
	public ApplicationIdentity(final Cert cert, final PrivKey key) {
		super(cert, key);
	}

	/**
	 * Create the ApplicationIdentity from the given files
	 * 
	 * @param certificate
	 *            the DER formatted certificate file
	 * @param privateKey
	 *            the private key file
	 * @param password
	 *            the password for the key
	 * @throws IOException
	 * @throws SecureIdentityException
	 */
	public ApplicationIdentity(final File certificate, final File privateKey,
			final String password) throws IOException, SecureIdentityException {
		super(certificate, privateKey, password);
	}

	/**
	 * Create an application identity with the given certificate & private key
	 * and default KeySizes.
	 * 
	 * @param filesDirectory
	 *            - the directory containing the files
	 * @param name
	 *            - Name of the certificate (also used as the first part of the
	 *            filename)
	 * @param organization
	 *            - the organization of the certificate
	 * @param password
	 *            - the password of the ApplicationIdentity
	 * @param type
	 *            - The type of the ApplicationIdentity
	 */
	public ApplicationIdentity(final File filesDirectory, final String name,
			final String organization, final String password,
			final String type) throws IOException, SecureIdentityException {
		super(filesDirectory, name, organization, password, type);
	}

	/**
	 * Create ApplicationIdentity with the given array of certificates + private
	 * keys.
	 * 
	 * @param keysPairs
	 *            The first will be used also as the mandatory certificate
	 *            and should be matched with the default key size for the
	 *            server.
	 */
	public ApplicationIdentity(final KeyPair... keysPairs) {
		// The first pair also becomes the single certificate and key of the base identity. An
		// empty or null array leaves both null.
		super(keysPairs != null && keysPairs.length > 0 ? keysPairs[0]
				.getCertificate() : null, keysPairs != null
				&& keysPairs.length > 0 ? keysPairs[0].getPrivateKey() : null);
		this.certificateKeyPairs = keysPairs;
	}

	/**
	 * Create the ApplicationIdentity from the given URLs
	 * 
	 * @param certificate
	 *            the URL of the DER formatted certificate
	 * @param privateKey
	 *            the URL of the private key
	 * @param password
	 *            the password for the key
	 * @throws IOException
	 * @throws SecureIdentityException
	 */
	public ApplicationIdentity(final URL certificate, final URL privateKey,
			final String password) throws IOException, SecureIdentityException {
		super(certificate, privateKey, password);
	}

	/**
	 * Add Software Certificates to the ApplicationIdentity
	 * 
	 * @param softwareCertificates
	 *            Certificates
	 */
	public void addSoftwareCertificates(
			final SignedSoftwareCertificate[] softwareCertificates) {
		if (softwareCertificates != null) {
			this.softwareCertificates.addAll(Arrays
					.asList(softwareCertificates));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ApplicationIdentity other = (ApplicationIdentity) obj;
		// This list is final and never null, so only the equals branch applies in practice.
		if (softwareCertificates == null) {
			if (other.softwareCertificates != null) {
				return false;
			}
		} else if (!softwareCertificates.equals(other.softwareCertificates)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the applicationDescription
	 */
	public ApplicationDescription getApplicationDescription() {
		return applicationDescription;
	}

	public KeyPair[] getCertificates() {
		if (certificateKeyPairs != null) {
			return certificateKeyPairs;
		}
		// An identity made from one certificate and one key is presented as a one-element array,
		// so callers always see at least one pair.
		return new KeyPair[] { new KeyPair(getCertificate(), getPrivateKey()) };
	}

	/**
	 * @return the httpsCertificate
	 */
	public KeyPair getHttpsCertificate() {
		return httpsCertificate;
	}

	/**
	 * @return the organisation
	 */
	public String getOrganisation() {
		return organisation;
	}

	public SignedSoftwareCertificate[] getSoftwareCertificates() {
		return softwareCertificates
				.toArray(new SignedSoftwareCertificate[softwareCertificates
						.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ (softwareCertificates == null ? 0 : softwareCertificates
						.hashCode());
		return result;
	}

	/**
	 * Set the Application description
	 * 
	 * @param applicationDescription
	 *            The applicationDescription to set
	 */
	public void setApplicationDescription(
			final ApplicationDescription applicationDescription) {
		// The description passed in is itself modified, not copied, and a null argument throws
		// NullPointerException.
		ApplicationIdentity.applyHostNameTags(applicationDescription);
		this.applicationDescription = applicationDescription;
	}

	/**
	 * @param httpsCertificate
	 *            the httpsCertificate to set
	 */
	public void setHttpsCertificate(final KeyPair httpsCertificate) {
		this.httpsCertificate = httpsCertificate;
	}

	/**
	 * @param organisation
	 *            the organisation to set
	 */
	public void setOrganisation(final String organisation) {
		this.organisation = organisation;
	}

	private ApplicationDescription applicationDescription = new ApplicationDescription();
	/**
	 * Array of certificate and key pairs. The first is used for the
	 * application instance certificate.
	 */
	private KeyPair[] certificateKeyPairs;
	private KeyPair httpsCertificate;
	private String organisation;

	private final List<SignedSoftwareCertificate> softwareCertificates = new ArrayList<SignedSoftwareCertificate>();
}
