// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.tcp.nio;

import org.opcfoundation.ua.transport.security.CertificateValidator;

/**
 * Settings of the opc.tcp transport.
 */
public class OpcTcpSettings {
	private CertificateValidator certificateValidator;

	/** @param certificateValidator the validator of peer certificates */
	public void setCertificateValidator(CertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}
}
