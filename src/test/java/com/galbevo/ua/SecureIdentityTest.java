/*
 * Checks that an application identity encrypts data into whole 256-byte RSA blocks and decrypts it
 * back under several security policies, rejects malformed ciphertext, and can be rebuilt from a
 * PKCS12 key store. One identity, generated once for the class, serves every test.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opcfoundation.ua.transport.security.SecurityPolicy;

/**
 * Encrypt and decrypt data blocks with an identity.
 */
public class SecureIdentityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ApplicationIdentity identity;

	@BeforeClass
	public static void createIdentity() throws Exception {
		// Kept static so every test shares this key pair; no test replaces it.
		identity = ApplicationIdentity.createCertificate("CryptoTest", "Org", null, "urn:test:CryptoTest");
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// 7 and 256 share no factor, so the first 256 bytes all differ (1, 8, 15, ...) and a
			// shifted or lost byte fails the comparison.
			b[i] = (byte) (i * 7 + 1);
		}
		return b;
	}

	@Test
	public void roundTripWithEncryptingPolicies() throws Exception {
		byte[] data = bytes(40);
		for (SecurityPolicy policy : new SecurityPolicy[] { SecurityPolicy.BASIC128RSA15, SecurityPolicy.BASIC256SHA256 }) {
			byte[] encrypted = identity.encrypt(policy, data);
			// Forty bytes fit in one block, and 256 bytes is one block of the 2048-bit key under
			// both policies.
			assertEquals(policy.toString(), 256, encrypted.length);
			assertArrayEquals(policy.toString(), data, identity.decrypt(policy, encrypted));
		}
	}

	@Test
	public void dataSpanningSeveralBlocksAndBlockEdges() throws Exception {
		// OAEP with a 2048 bit key holds 214 bytes a block; 4 of them carry the length
		for (int n : new int[] { 1, 209, 210, 211, 214, 300, 600 }) {
			byte[] data = bytes(n);
			byte[] encrypted = identity.encrypt(SecurityPolicy.BASIC256, data);
			// Each size, including those around the block edge, must give whole 256-byte blocks.
			assertEquals("blocks for " + n, 0, encrypted.length % 256);
			assertArrayEquals("length " + n, data, identity.decrypt(SecurityPolicy.BASIC256, encrypted));
		}
	}

	@Test
	public void emptyInputIsReturnedUnchanged() throws Exception {
		// Null is passed back as null, and an empty ciphertext decrypts to an empty array.
		assertNull(identity.encrypt(SecurityPolicy.BASIC256SHA256, null));
		assertEquals(0, identity.decrypt(SecurityPolicy.BASIC256SHA256, new byte[0]).length);
	}

	@Test
	public void malformedCipherTextIsRejected() throws Exception {
		byte[] encrypted = identity.encrypt(SecurityPolicy.BASIC256SHA256, bytes(10));
		try {
			// 255 bytes is one short of a block, so the block-count check rejects it.
			identity.decrypt(SecurityPolicy.BASIC256SHA256, Arrays.copyOf(encrypted, 255));
			fail("partial block accepted");
		} catch (SecureIdentityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not an even number of encryption blocks"));
		}
		// a block that decrypts to a length larger than the data
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		// The identity's public key with the same OAEP padding makes a block that decrypts, so
		// only the length check inside it can fail.
		cipher.init(Cipher.ENCRYPT_MODE, identity.getCertificate().getCertificate().getPublicKey());
		// The first four bytes are the length field; read in either byte order they can't match
		// the two data bytes after them.
		byte[] block = cipher.doFinal(new byte[] { (byte) 0xFF, 0x7F, 0, 0, 1, 2 });
		try {
			identity.decrypt(SecurityPolicy.BASIC256SHA256, block);
			fail("bad length prefix accepted");
		} catch (SecureIdentityException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid length in the decrypted data"));
		}
	}

	@Test
	public void keyStoreConstructorChecks() throws Exception {
		File store = folder.newFile("empty.pfx");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		try (FileOutputStream out = new FileOutputStream(store)) {
			ks.store(out, "pw".toCharArray());
		}
		try {
			// The store opens with its password but holds no key.
			new SecureIdentity(store, "any", "pw", "pw", "PKCS12");
			fail("empty key store accepted");
		} catch (SecureIdentityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Empty Key Store."));
		}
		try {
			new SecureIdentity(store, "any", "pw", null, "PKCS12");
			fail("null key store password accepted");
		} catch (NullPointerException e) {
			// expected
		}
	}

	@Test
	public void keyStoreConstructorLoadsTheKeyPair() throws Exception {
		File store = new File(folder.getRoot(), "id.pfx");
		identity.getPrivateKey().saveToKeyStore(identity.getCertificate(), store, "kpw", "spw", "PKCS12");
		// The alias matches nothing saved, yet the saved certificate and key are still found.
		SecureIdentity loaded = new SecureIdentity(store, "unknown-alias", "kpw", "spw", "PKCS12");
		assertEquals(identity.getCertificate(), loaded.getCertificate());
		byte[] data = bytes(20);
		// Opening the original identity's ciphertext shows the loaded private key matches.
		assertArrayEquals(data, loaded.decrypt(SecurityPolicy.BASIC256, identity.encrypt(SecurityPolicy.BASIC256, data)));
	}
}
