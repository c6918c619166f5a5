/*
 * Checks which stack SecurityModes come from a set of mode flags combined with a set of policy
 * flags. Each secure mode is crossed with each selected policy, listed mode by mode and then
 * policy by policy, with NONE ahead of them; NONE needs no policy.
 */
package com.tridium.opcUaCore;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.opcfoundation.ua.transport.security.SecurityMode;

/**
 * Host-framework security mode and policy flags to stack SecurityModes.
 */
public class OpcUaSecurityModeTest {

	/**
	 * Builds both flag sets from raw ints through make, so tests can pass bit masks and 0.
	 */
	private static SecurityMode[] make(int modes, int policies) {
		return OpcUaSecurityMode.makeSecurityModes(BOpcTcpSecurityModes.make(modes),
				BOpcTcpSecurityPolicies.make(policies));
	}

	@Test
	public void allFlagsGiveEveryModeInOrder() {
		assertArrayEquals(new SecurityMode[] { SecurityMode.NONE, SecurityMode.BASIC128RSA15_SIGN,
				SecurityMode.BASIC256_SIGN, SecurityMode.BASIC256SHA256_SIGN, SecurityMode.BASIC128RSA15_SIGN_ENCRYPT,
				SecurityMode.BASIC256_SIGN_ENCRYPT, SecurityMode.BASIC256SHA256_SIGN_ENCRYPT },
				OpcUaSecurityMode.makeSecurityModes(BOpcTcpSecurityModes.DEFAULT, BOpcTcpSecurityPolicies.DEFAULT));
	}

	@Test
	public void eachBitSelectsItsModeOrPolicy() {
		// With no mode bits at all, NONE is still returned, even with a policy value of 7.
		assertArrayEquals(new SecurityMode[] { SecurityMode.NONE }, make(0, 7));
		assertArrayEquals(new SecurityMode[] { SecurityMode.NONE }, make(BOpcTcpSecurityModes.NONE, 0));
		assertArrayEquals(new SecurityMode[] { SecurityMode.BASIC256_SIGN },
				make(BOpcTcpSecurityModes.SIGN, BOpcTcpSecurityPolicies.BASIC256));
		// NONE stays first when combined with a secure mode.
		assertArrayEquals(new SecurityMode[] { SecurityMode.NONE, SecurityMode.BASIC256SHA256_SIGN_ENCRYPT },
				make(BOpcTcpSecurityModes.NONE | BOpcTcpSecurityModes.SIGN_AND_ENCRYPT,
						BOpcTcpSecurityPolicies.BASIC256SHA256));
		assertArrayEquals(new SecurityMode[] { SecurityMode.BASIC128RSA15_SIGN_ENCRYPT },
				make(BOpcTcpSecurityModes.SIGN_AND_ENCRYPT, BOpcTcpSecurityPolicies.BASIC128RSA15));
		// secure modes without any policy give no mode at all
		assertArrayEquals(new SecurityMode[0], make(BOpcTcpSecurityModes.SIGN | BOpcTcpSecurityModes.SIGN_AND_ENCRYPT, 0));
	}
}
