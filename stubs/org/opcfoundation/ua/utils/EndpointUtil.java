// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.io.ByteArrayOutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AnonymousIdentityToken;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.IssuedIdentityToken;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserNameIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;
import org.opcfoundation.ua.core.X509IdentityToken;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.SecurityAlgorithm;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.bytebuffer.ByteBufferUtils;

/**
 * Selection of endpoints, user identity tokens for an endpoint, and the local addresses.
 */
public final class EndpointUtil {
	private EndpointUtil() {
	}

	/**
	 * @return an anonymous token with the id of the endpoint's anonymous user token policy
	 * @throws ServiceResultException Bad_IdentityTokenRejected if the endpoint has no such policy
	 */
	public static UserIdentityToken createAnonymousIdentityToken(EndpointDescription endpoint)
			throws ServiceResultException {
		return new AnonymousIdentityToken(findPolicy(endpoint, UserTokenType.Anonymous).getPolicyId());
	}

	/**
	 * An issued token, passed on as given.
	 *
	 * @throws ServiceResultException Bad_IdentityTokenRejected if the endpoint has no such policy
	 */
	public static UserIdentityToken createIssuedIdentityToken(EndpointDescription endpoint, byte[] serverNonce,
			byte[] tokenData) throws ServiceResultException {
		final IssuedIdentityToken token = new IssuedIdentityToken();
		token.setPolicyId(findPolicy(endpoint, UserTokenType.IssuedToken).getPolicyId());
		token.setTokenData(tokenData);
		return token;
	}

	/**
	 * A user name token. Unless the security policy of the token policy (or else of the endpoint)
	 * is None, the password is encrypted with the server certificate as
	 * {@code [length, 4 bytes little endian][password UTF-8][server nonce]}, where length counts
	 * password and nonce; with None the password is sent as UTF-8 bytes.
	 *
	 * @throws ServiceResultException if the endpoint has no such policy or the encryption fails
	 */
	public static UserIdentityToken createUserNameIdentityToken(EndpointDescription endpoint, byte[] serverNonce,
			String userName, String password) throws ServiceResultException {
		final UserTokenPolicy policy = findPolicy(endpoint, UserTokenType.UserName);
		final UserNameIdentityToken token = new UserNameIdentityToken();
		token.setPolicyId(policy.getPolicyId());
		token.setUserName(userName);
		final byte[] pw = password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
		final SecurityAlgorithm algorithm = securityPolicy(endpoint, policy).getAsymmetricEncryptionAlgorithm();
		if (algorithm == null) {
			token.setPassword(pw);
			return token;
		}
		final byte[] nonce = serverNonce == null ? new byte[0] : serverNonce;
		final int length = pw.length + nonce.length;
		final ByteArrayOutputStream plain = new ByteArrayOutputStream();
		plain.write(length & 0xFF);
		plain.write((length >> 8) & 0xFF);
		plain.write((length >> 16) & 0xFF);
		plain.write((length >> 24) & 0xFF);
		plain.write(pw, 0, pw.length);
		plain.write(nonce, 0, nonce.length);
		token.setPassword(encrypt(endpoint, algorithm, plain.toByteArray()));
		token.setEncryptionAlgorithm(algorithm.getUri());
		return token;
	}

	/**
	 * An X.509 token with the certificate; the signature of the server certificate and nonce with
	 * the user's private key is written to userTokenSignature (left empty for policy None).
	 *
	 * @throws ServiceResultException if the endpoint has no such policy or the signing fails
	 */
	public static UserIdentityToken createX509IdentityToken(EndpointDescription endpoint, byte[] serverNonce,
			Cert certificate, RSAPrivateKey privateKey, SignatureData userTokenSignature) throws ServiceResultException {
		final UserTokenPolicy policy = findPolicy(endpoint, UserTokenType.Certificate);
		final X509IdentityToken token = new X509IdentityToken();
		token.setPolicyId(policy.getPolicyId());
		token.setCertificateData(certificate.getEncoded());
		final SecurityAlgorithm algorithm = securityPolicy(endpoint, policy).getAsymmetricSignatureAlgorithm();
		if (algorithm != null && userTokenSignature != null) {
			final byte[] serverCert = endpoint.getServerCertificate() == null ? new byte[0] : endpoint
					.getServerCertificate();
			final byte[] nonce = serverNonce == null ? new byte[0] : serverNonce;
			final SignatureData s = CryptoUtil.signAsymm(privateKey, algorithm,
					ByteBufferUtils.concatenate(serverCert, nonce));
			userTokenSignature.setAlgorithm(s.getAlgorithm());
			userTokenSignature.setSignature(s.getSignature());
		}
		return token;
	}

	/**
	 * @param ipv6 include IPv6 addresses
	 * @return the addresses of the network interfaces that are up
	 */
	public static Set<InetAddress> getInetAddresses(boolean ipv6) throws SocketException {
		final Set<InetAddress> result = new LinkedHashSet<>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!ni.isUp()) {
				continue;
			}
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (ipv6 || !(a instanceof Inet6Address)) {
					result.add(a);
				}
			}
		}
		return result;
	}

	/**
	 * Selects the endpoints that match all given criteria; a null criterion matches any value.
	 *
	 * @param endpoints the endpoints
	 * @param url endpoint URL (compared ignoring case and a trailing slash)
	 * @param protocol URL scheme, e.g. "opc.tcp"
	 * @param mode message security mode
	 * @param policy security policy
	 * @param thumbprint SHA-1 thumbprint of the server certificate
	 * @return the matching endpoints, in the given order
	 */
	public static EndpointDescription[] select(EndpointDescription[] endpoints, String url, String protocol,
			MessageSecurityMode mode, SecurityPolicy policy, byte[] thumbprint) {
		final List<EndpointDescription> result = new ArrayList<>();
		for (EndpointDescription e : endpoints) {
			final String eUrl = e.getEndpointUrl() == null ? "" : e.getEndpointUrl();
			if (url != null && !trimSlash(eUrl).equalsIgnoreCase(trimSlash(url))) {
				continue;
			}
			if (protocol != null && !eUrl.toLowerCase(Locale.ROOT).startsWith(protocol.toLowerCase(Locale.ROOT) + ":")) {
				continue;
			}
			if (mode != null && mode != e.getSecurityMode()) {
				continue;
			}
			if (policy != null && !policy.getPolicyUri().equals(e.getSecurityPolicyUri())) {
				continue;
			}
			if (thumbprint != null) {
				try {
					if (e.getServerCertificate() == null
							|| !Arrays.equals(thumbprint, new Cert(e.getServerCertificate()).getEncodedThumbprint())) {
						continue;
					}
				} catch (ServiceResultException ex) {
					continue;
				}
			}
			result.add(e);
		}
		return result.toArray(new EndpointDescription[0]);
	}

	/**
	 * @return a copy of the endpoints, sorted by increasing security level
	 */
	public static EndpointDescription[] sortBySecurityLevel(EndpointDescription[] endpoints) {
		final EndpointDescription[] result = endpoints.clone();
		Arrays.sort(result, Comparator.comparingInt(e -> e.getSecurityLevel() == null ? 0 : e.getSecurityLevel()
				.intValue()));
		return result;
	}

	private static String trimSlash(String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	private static UserTokenPolicy findPolicy(EndpointDescription endpoint, UserTokenType type)
			throws ServiceResultException {
		if (endpoint.getUserIdentityTokens() != null) {
			for (UserTokenPolicy p : endpoint.getUserIdentityTokens()) {
				if (type.equals(p.getTokenType())) {
					return p;
				}
			}
		}
		throw new ServiceResultException(StatusCodes.Bad_IdentityTokenRejected, "The endpoint has no " + type
				+ " user token policy");
	}

	/**
	 * @return the policy of the user token policy, or of the endpoint when the former has none
	 */
	private static SecurityPolicy securityPolicy(EndpointDescription endpoint, UserTokenPolicy policy)
			throws ServiceResultException {
		final String uri = policy.getSecurityPolicyUri() == null || policy.getSecurityPolicyUri().isEmpty() ? endpoint
				.getSecurityPolicyUri() : policy.getSecurityPolicyUri();
		return SecurityPolicy.getSecurityPolicy(uri);
	}

	/**
	 * RSA-encrypts the data block by block with the public key of the endpoint's certificate.
	 */
	private static byte[] encrypt(EndpointDescription endpoint, SecurityAlgorithm algorithm, byte[] data)
			throws ServiceResultException {
		if (endpoint.getServerCertificate() == null || endpoint.getServerCertificate().length == 0) {
			throw new ServiceResultException(StatusCodes.Bad_CertificateInvalid, "The endpoint has no server certificate");
		}
		final PublicKey key = new Cert(endpoint.getServerCertificate()).getCertificate().getPublicKey();
		final int block = CryptoUtil.getPlainTextBlockSize(algorithm, key);
		final Cipher cipher = CryptoUtil.getAsymmetricCipher(algorithm);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				final byte[] c = cipher.doFinal(data, i, Math.min(block, data.length - i));
				out.write(c, 0, c.length);
			}
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new ServiceResultException(StatusCodes.Bad_IdentityTokenInvalid, e);
		}
	}
}
