/*
 * Checks how a set of TLS-version flags becomes the stack's list of HTTPS policies, that make
 * hands back one shared instance for equal flags, and that the string and binary encodings read
 * back to that same instance.
 */
package com.tridium.opcUaCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;

/**
 * HTTPS TLS-version flags and their stack HttpsSecurityPolicies.
 */
public class BOpcHttpsSecurityPoliciesTest {

	@Test
	public void flagsMapToSupportedPolicies() {
		assertArrayEquals(HttpsSecurityPolicy.ALL, BOpcHttpsSecurityPolicies.DEFAULT.getSupportedPolicies());
		assertArrayEquals(new HttpsSecurityPolicy[] { HttpsSecurityPolicy.TLS_1_0 },
				BOpcHttpsSecurityPolicies.make(BOpcHttpsSecurityPolicies.TLS1_0).getSupportedPolicies());
		// OR-ing in 8 must not change the result: only TLS 1.1 is expected back.
		assertArrayEquals(new HttpsSecurityPolicy[] { HttpsSecurityPolicy.TLS_1_1 },
				BOpcHttpsSecurityPolicies.make(BOpcHttpsSecurityPolicies.TLS1_1 | 8).getSupportedPolicies());
		// make(false) must give an empty policy array, not null, since length is read directly.
		assertEquals(0, BOpcHttpsSecurityPolicies.make(false).getSupportedPolicies().length);
	}

	@Test
	public void makeInternsTheFlags() {
		assertSame(BOpcHttpsSecurityPolicies.EMPTY, BOpcHttpsSecurityPolicies.make(0));
		// assertSame, not assertEquals: make must return the shared constant, so make(0) and
		// make(2) compare with == to EMPTY and tls1_1.
		assertSame(BOpcHttpsSecurityPolicies.tls1_1, BOpcHttpsSecurityPolicies.make(2));
	}

	@Test
	public void encodedFormsDecodeToTheSameFlags() throws IOException {
		BOpcHttpsSecurityPolicies p = BOpcHttpsSecurityPolicies.make(2);
		assertEquals("2", p.encodeToString());
		// Decoding the text must also return the interned instance, not an equal copy.
		assertSame(p, p.decodeFromString("2"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BOpcHttpsSecurityPolicies.ALL.encode(new DataOutputStream(bytes));
		// decode is called on p, which holds 2, yet must return ALL, so the result comes from the
		// stream and not from the receiver.
		assertSame(BOpcHttpsSecurityPolicies.ALL,
				p.decode(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		try {
			p.decodeFromString("zz");
			fail("non-hex bits accepted");
		} catch (IOException e) {
			// The exact message is checked, so rewording it breaks this test.
			assertEquals("Invalid bits: zz", e.getMessage());
		}
	}
}
