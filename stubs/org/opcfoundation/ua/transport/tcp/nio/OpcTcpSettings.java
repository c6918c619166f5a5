// Part of the stand-in for the OPC UA Java stack.
// The certificate validator set here is kept and never read: the in-process channel opens
// without a certificate check. UaServer checks the client's certificate at CreateSession and
// UaClient the server's on connect (both only when the security mode is not None).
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
