// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.security;

import org.opcfoundation.ua.core.MessageSecurityMode;

/**
 * A security policy combined with a message security mode.
 */
public final class SecurityMode {
	/** No security. */
	public static final SecurityMode NONE = new SecurityMode(SecurityPolicy.NONE, MessageSecurityMode.None);
	/** Basic128Rsa15, signed. */
	public static final SecurityMode BASIC128RSA15_SIGN = new SecurityMode(SecurityPolicy.BASIC128RSA15,
			MessageSecurityMode.Sign);
	/** Basic128Rsa15, signed and encrypted. */
	public static final SecurityMode BASIC128RSA15_SIGN_ENCRYPT = new SecurityMode(
			SecurityPolicy.BASIC128RSA15, MessageSecurityMode.SignAndEncrypt);
	/** Basic256, signed. */
	public static final SecurityMode BASIC256_SIGN = new SecurityMode(SecurityPolicy.BASIC256,
			MessageSecurityMode.Sign);
	/** Basic256, signed and encrypted. */
	public static final SecurityMode BASIC256_SIGN_ENCRYPT = new SecurityMode(SecurityPolicy.BASIC256,
			MessageSecurityMode.SignAndEncrypt);
	/** Basic256Sha256, signed. */
	public static final SecurityMode BASIC256SHA256_SIGN = new SecurityMode(SecurityPolicy.BASIC256SHA256,
			MessageSecurityMode.Sign);
	/** Basic256Sha256, signed and encrypted. */
	public static final SecurityMode BASIC256SHA256_SIGN_ENCRYPT = new SecurityMode(
			SecurityPolicy.BASIC256SHA256, MessageSecurityMode.SignAndEncrypt);

	/** All supported combinations. */
	public static final SecurityMode[] ALL = { NONE, BASIC128RSA15_SIGN, BASIC128RSA15_SIGN_ENCRYPT,
			BASIC256_SIGN, BASIC256_SIGN_ENCRYPT, BASIC256SHA256_SIGN, BASIC256SHA256_SIGN_ENCRYPT };
	/** The modes without message security. */
	public static final SecurityMode[] NON_SECURE = { NONE };

	private final SecurityPolicy securityPolicy;
	private final MessageSecurityMode messageSecurityMode;

	/**
	 * @param securityPolicy the policy
	 * @param messageSecurityMode the message security mode
	 */
	public SecurityMode(SecurityPolicy securityPolicy, MessageSecurityMode messageSecurityMode) {
		this.securityPolicy = securityPolicy;
		this.messageSecurityMode = messageSecurityMode;
	}

	/** @return the message security mode */
	public MessageSecurityMode getMessageSecurityMode() {
		return messageSecurityMode;
	}

	/** @return the security policy */
	public SecurityPolicy getSecurityPolicy() {
		return securityPolicy;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SecurityMode)) {
			return false;
		}
		final SecurityMode other = (SecurityMode) obj;
		return securityPolicy == other.securityPolicy && messageSecurityMode == other.messageSecurityMode;
	}

	@Override
	public int hashCode() {
		return securityPolicy.hashCode() * 31 + (messageSecurityMode == null ? 0 : messageSecurityMode.hashCode());
	}

	@Override
	public String toString() {
		return "[" + securityPolicy.getPolicyUri() + ", " + messageSecurityMode + "]";
	}
}
