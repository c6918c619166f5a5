/*
 * Tests how ApplicationIdentity creates, loads, renews and rejects certificate files in temporary
 * folders. It covers application, HTTPS and issuer certificates. Each test writes files through
 * loadOrCreate calls, then reads them back or damages them and checks the exact exception message.
 * The default validity in days is a static setting that one helper changes and then restores.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.transport.security.KeyPair;

/**
 * Application instance certificate and identity; HTTPS and issuer certificates.
 */
public class ApplicationIdentityTest {

	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards, so file names can repeat
	 * across tests without clashing.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The application name given here is also the base of the file names, as the checks on
	 * "TestServer.der" show.
	 */
	private static ApplicationDescription description(String name, String uri) {
		ApplicationDescription d = new ApplicationDescription();
		d.setApplicationName(new LocalizedText(name, Locale.ENGLISH));
		d.setApplicationUri(uri);
		d.setProductUri("urn:galbevo:test");
		d.setApplicationType(ApplicationType.Server);
		return d;
	}

	/**
	 * Key size is the bit length of the RSA modulus; a 2048-bit key gives 2048.
	 */
	private static int keySize(KeyPair keys) {
		return ((RSAPublicKey) keys.getCertificate().getCertificate().getPublicKey()).getModulus().bitLength();
	}

	/** Writes an identity whose certificate has already expired. */
	private File expiredFiles(String name) throws Exception {
		File dir = folder.newFolder();
		// A validity of -1 days makes the new certificate expired as soon as it is written.
		ApplicationIdentity.setDefaultCertificateDays(-1);
		try {
			ApplicationIdentity.loadOrCreateCertificate(description(name, "urn:test:" + name), "Org", "pw", dir, true);
		} finally {
			// Restored in finally because the setting is static; without it every later test in
			// the run would create expired certificates.
			ApplicationIdentity.setDefaultCertificateDays(3650);
		}
		return dir;
	}

	@Test
	public void createsThenLoadsTheApplicationCertificate() throws Exception {
		File dir = folder.getRoot();
		ApplicationDescription d = description("TestServer", "urn:localhost:galbevo:TestServer");
		// The true flag lets the call create the missing files in the empty folder.
		ApplicationIdentity created = ApplicationIdentity.loadOrCreateCertificate(d, "Org", "pw", dir, true);

		String host = ApplicationIdentity.getActualHostName();
		// The description passed in is changed in place: "localhost" in its URI is replaced with
		// the actual host name.
		assertEquals("urn:" + host + ":galbevo:TestServer", d.getApplicationUri());
		assertEquals(d, created.getApplicationDescription());
		assertTrue(new File(dir, "TestServer.der").isFile());
		assertTrue(new File(dir, "TestServer.pem").isFile());
		X509Certificate cert = created.getCertificate().getCertificate();
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=TestServer"));
		// The certificate carries the application name as CN and the rewritten URI among its
		// subject alternative names.
		assertTrue(cert.getSubjectAlternativeNames().toString().contains(d.getApplicationUri()));

		// A new description and false now load the files written above, so the certificate and
		// private key must match the created ones.
		ApplicationIdentity loaded = ApplicationIdentity.loadOrCreateCertificate(
				description("TestServer", "urn:localhost:galbevo:TestServer"), "Org", "pw", dir, false);
		assertEquals(created.getCertificate(), loaded.getCertificate());
		assertEquals(created.getPrivateKey().getPrivateKey(), loaded.getPrivateKey().getPrivateKey());
	}

	@Test
	public void oneCertificatePerKeySize() throws Exception {
		// Each key size gives its own pair, with the size added to the file names, e.g.
		// Multi_1024.der. getCertificate returns the first pair's certificate.
		ApplicationIdentity ai = ApplicationIdentity.loadOrCreateCertificate(description("Multi", "urn:test:Multi"),
				"Org", "pw", folder.getRoot(), null, new int[] { 1024, 2048 }, true);
		KeyPair[] pairs = ai.getCertificates();
		assertEquals(2, pairs.length);
		assertEquals(1024, keySize(pairs[0]));
		assertEquals(2048, keySize(pairs[1]));
		assertTrue(new File(folder.getRoot(), "Multi_1024.der").isFile());
		assertTrue(new File(folder.getRoot(), "Multi_2048.pem").isFile());
		assertEquals(pairs[0].getCertificate(), ai.getCertificate());
	}

	@Test
	public void expiredCertificateIsRenewedWithTheOldKey() throws Exception {
		File dir = expiredFiles("Old");
		try {
			// With false an expired certificate is refused with "Certificate expired", not
			// replaced.
			ApplicationIdentity.loadOrCreateCertificate(description("Old", "urn:test:Old"), "Org", "pw", dir, false);
			fail("expired certificate accepted");
		} catch (SecureIdentityException e) {
			assertEquals("Certificate expired", e.getMessage());
		}
		// The old files are read directly before renewal overwrites them, so the two can be
		// compared.
		ApplicationIdentity old = new ApplicationIdentity(new File(dir, "Old.der"), new File(dir, "Old.pem"), "pw");
		// With true the expired certificate is renewed. The new one is valid (checkValidity throws
		// otherwise) and differs from the old one, but the private key is kept.
		ApplicationIdentity renewed = ApplicationIdentity.loadOrCreateCertificate(description("Old", "urn:test:Old"),
				"Org", "pw", dir, true);
		renewed.getCertificate().getCertificate().checkValidity();
		assertNotEquals(old.getCertificate(), renewed.getCertificate());
		assertEquals(old.getPrivateKey().getPrivateKey(), renewed.getPrivateKey().getPrivateKey());
	}

	@Test
	public void applicationCertificateErrors() throws Exception {
		try {
			// createCertificate refuses a URI containing localhost, whereas
			// loadOrCreateCertificate rewrites it with the host name.
			ApplicationIdentity.createCertificate("App", "Org", null, "urn:localhost:App");
			fail("localhost URI accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("ApplicationURI should not contain 'localhost'.", e.getMessage());
		}
		try {
			// A key size of 0 is accepted only as the first entry; {2048, 0} fails.
			ApplicationIdentity.loadOrCreateCertificate(description("Sizes", "urn:test:Sizes"), "Org", "pw",
					folder.getRoot(), null, new int[] { 2048, 0 }, true);
			fail("key size 0 accepted after the first entry");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("KeySize 0 may only be defined as the first entry"));
		}
		try {
			// Both the setter and createCertificate reject a null description with the same
			// message.
			new ApplicationIdentity().setApplicationDescription(null);
			fail("null description accepted");
		} catch (NullPointerException e) {
			assertEquals("Cannot set null to ApplicationDescription", e.getMessage());
		}
		try {
			ApplicationIdentity.createCertificate(null, "Org");
			fail("null description accepted");
		} catch (NullPointerException e) {
			assertEquals("Cannot set null to ApplicationDescription", e.getMessage());
		}
	}

	@Test
	public void unreadableFilesAreReported() throws Exception {
		File dir = folder.getRoot();
		ApplicationIdentity.loadOrCreateCertificate(description("Pw", "urn:test:Pw"), "Org", "secret", dir, true);
		try {
			// A wrong password fails even with true; the existing key is not replaced by a new
			// one.
			ApplicationIdentity.loadOrCreateCertificate(description("Pw", "urn:test:Pw"), "Org", "wrong", dir, true);
			fail("wrong password accepted");
		} catch (SecureIdentityException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Private key cannot be loaded"));
		}
		// The wrong-password case runs first, while the files are still intact; writing three
		// bytes over the .der then makes loading fail earlier, with "Cannot load certificate".
		Files.write(new File(dir, "Pw.der").toPath(), new byte[] { 1, 2, 3 });
		try {
			ApplicationIdentity.loadOrCreateCertificate(description("Pw", "urn:test:Pw"), "Org", "secret", dir, true);
			fail("corrupt certificate accepted");
		} catch (SecureIdentityException e) {
			assertEquals("Cannot load certificate", e.getMessage());
		}
	}

	@Test
	public void createsThenLoadsHttpsCertificate() throws Exception {
		File dir = folder.getRoot();
		ApplicationDescription d = description("Web", "urn:test:Web");
		// HTTPS files get the "_https" suffix, and the CN is the given host name "webhost", not
		// the application name.
		KeyPair created = ApplicationIdentity.loadOrCreateHttpsCertificate(d, "webhost", "pw", null, dir, true);
		assertTrue(new File(dir, "Web_https.der").isFile());
		assertTrue(new File(dir, "Web_https.pem").isFile());
		assertTrue(created.getCertificate().getCertificate().getSubjectX500Principal().getName().contains("CN=webhost"));
		KeyPair loaded = ApplicationIdentity.loadOrCreateHttpsCertificate(d, "webhost", "pw", null, dir, false);
		assertEquals(created.getCertificate(), loaded.getCertificate());
		assertEquals(created.getPrivateKey().getPrivateKey(), loaded.getPrivateKey().getPrivateKey());
	}

	@Test
	public void issuerCertificateSignsApplicationCertificates() throws Exception {
		File dir = folder.getRoot();
		KeyPair ca = ApplicationIdentity.loadOrCreateIssuerCertificate("TestCA", dir, "pw", 1024, true);
		assertTrue(new File(dir, "TestCA.der").isFile());
		// getBasicConstraints returns -1 for a non-CA certificate, so any value of 0 or more means
		// the issuer certificate is a CA.
		assertTrue(ca.getCertificate().getCertificate().getBasicConstraints() >= 0);
		assertEquals(1024, keySize(ca));
		assertEquals(ca.getCertificate(),
				ApplicationIdentity.loadOrCreateIssuerCertificate("TestCA", dir, "pw", 1024, false).getCertificate());

		// A certificate created with the issuer names the CA subject as its issuer. verify throws
		// unless the CA public key checks the signature.
		ApplicationIdentity app = ApplicationIdentity.createCertificate(description("Signed", "urn:test:Signed"), "Org",
				ca);
		X509Certificate cert = app.getCertificate().getCertificate();
		assertEquals(ca.getCertificate().getCertificate().getSubjectX500Principal(), cert.getIssuerX500Principal());
		cert.verify(ca.getCertificate().getCertificate().getPublicKey());
	}

	@Test
	public void httpsAndIssuerErrors() throws Exception {
		// The expired files written as an application identity are read under the same name as an
		// issuer: with false they fail with "Issuer certificate expired", and with true they are
		// renewed.
		File dir = expiredFiles("Exp");
		try {
			ApplicationIdentity.loadOrCreateIssuerCertificate("Exp", dir, "pw", 1024, false);
			fail("expired issuer accepted");
		} catch (SecureIdentityException e) {
			assertEquals("Issuer certificate expired", e.getMessage());
		}
		KeyPair renewed = ApplicationIdentity.loadOrCreateIssuerCertificate("Exp", dir, "pw", 1024, true);
		renewed.getCertificate().getCertificate().checkValidity();

		// Corrupt HTTPS files fail even with true instead of being recreated.
		Files.write(new File(dir, "Bad_https.der").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(dir, "Bad_https.pem").toPath(), new byte[] { 1, 2, 3 });
		try {
			ApplicationIdentity.loadOrCreateHttpsCertificate(description("Bad", "urn:test:Bad"), "h", "pw", null, dir,
					true);
			fail("corrupt HTTPS certificate accepted");
		} catch (SecureIdentityException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to load HTTPS certificate"));
		}
		assertFalse(new File(dir, "Missing.der").exists());
		// With no files, false and a null password, a key pair is still returned.
		assertNotNull(ApplicationIdentity.loadOrCreateIssuerCertificate("Missing", dir, null, 1024, false));
	}
}
