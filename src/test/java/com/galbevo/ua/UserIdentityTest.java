/*
 * Checks that each constructor of a user identity gives its token type, that certificate
 * identities load from files, that equality follows the token type and credentials, that token
 * policies are found by id, and that names and passwords can't be null.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;

/**
 * Describe a user identity.
 */
public class UserIdentityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachKindOfCredentialGivesItsTokenType() throws Exception {
		assertEquals(UserTokenType.Anonymous, new UserIdentity().getType());
		UserIdentity user = new UserIdentity("operator", "pw");
		assertEquals(UserTokenType.UserName, user.getType());
		assertEquals("operator", user.getName());
		// The issued token bytes come back unchanged.
		UserIdentity issued = new UserIdentity(new byte[] { 1, 2 });
		assertEquals(UserTokenType.IssuedToken, issued.getType());
		assertArrayEquals(new byte[] { 1, 2 }, issued.getIssuedIdentityToken());

		ApplicationIdentity keys = ApplicationIdentity.createCertificate("UserCert", "Org", null, "urn:test:UserCert");
		UserIdentity byKeys = new UserIdentity(keys.getCertificate(), keys.getPrivateKey());
		assertEquals(UserTokenType.Certificate, byKeys.getType());
		File cert = new File(folder.getRoot(), "user.der");
		File key = new File(folder.getRoot(), "user.pem");
		keys.getCertificate().save(cert);
		keys.getPrivateKey().save(key, "pw");
		// The certificate saved as DER and the key saved as password-protected PEM load back into
		// an identity equal to the one built from objects.
		UserIdentity byFiles = new UserIdentity(cert, key, "pw");
		assertEquals(UserTokenType.Certificate, byFiles.getType());
		assertEquals(byKeys, byFiles);
		assertEquals(keys.getPrivateKey().getPrivateKey(), byFiles.getPrivateKey().getPrivateKey());
	}

	@Test
	public void equalityFollowsTheTokenType() {
		UserIdentity a = new UserIdentity("u", "p");
		assertEquals(a, new UserIdentity("u", "p"));
		assertEquals(a.hashCode(), new UserIdentity("u", "p").hashCode());
		// A different password alone makes identities unequal.
		assertNotEquals(a, new UserIdentity("u", "other"));
		assertNotEquals(a, new UserIdentity("v", "p"));
		assertNotEquals(a, new UserIdentity());
		assertEquals(new UserIdentity(), new UserIdentity());
		// Issued-token identities are equal even when their token bytes differ.
		assertEquals(new UserIdentity(new byte[] { 1 }), new UserIdentity(new byte[] { 2 }));
		UserIdentity sub = new UserIdentity("u", "p") {
		};
		// With true, a subclass instance isn't equal; with false, the class is ignored.
		assertFalse(a.equals(sub, true));
		assertTrue(a.equals(sub, false));
	}

	@Test
	public void tokenPoliciesAreFoundByPolicyId() {
		// Looked up by policy id, the shared constant itself is returned.
		assertSame(UserTokenPolicy.ANONYMOUS, UserIdentity.getUserTokenPolicy("anonymous"));
		assertSame(UserTokenPolicy.SECURE_USERNAME_PASSWORD_BASIC256SHA256,
				UserIdentity.getUserTokenPolicy(UserTokenPolicy.SECURE_USERNAME_PASSWORD_BASIC256SHA256.getPolicyId()));
		// An unknown id gives null.
		assertNull(UserIdentity.getUserTokenPolicy("no-such-policy"));
	}

	@Test
	public void userNameAndPasswordAreRequired() {
		try {
			new UserIdentity(null, "pw");
			fail("null name accepted");
		} catch (NullPointerException e) {
			// The exception message names the missing parameter.
			assertEquals("name", e.getMessage());
		}
		try {
			// The cast picks the constructor that takes a String password.
			new UserIdentity("u", (String) null);
			fail("null password accepted");
		} catch (NullPointerException e) {
			assertEquals("password", e.getMessage());
		}
	}
}
