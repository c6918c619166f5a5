/*
 * Serves the four OPC UA session requests (create, activate, cancel and close) for a server. Each
 * handler validates the incoming request against its channel, passes parts of it to the shared
 * SessionManager and fills a fresh response. It then validates and sends that response, even when
 * a ServiceException interrupted the work. Create and activate both ask the session for a new
 * server nonce of minServerNonceLength bytes as the minimum. Create also signs the client's
 * certificate and nonce through getServerSignature.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ActivateSessionRequest;
import org.opcfoundation.ua.core.ActivateSessionResponse;
import org.opcfoundation.ua.core.CancelRequest;
import org.opcfoundation.ua.core.CancelResponse;
import org.opcfoundation.ua.core.CloseSessionRequest;
import org.opcfoundation.ua.core.CloseSessionResponse;
import org.opcfoundation.ua.core.CreateSessionRequest;
import org.opcfoundation.ua.core.CreateSessionResponse;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.SessionServiceSetHandler;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implements the OPC UA SessionService Set Service Set. Each method
 * validates the request, calls the corresponding SessionManager method and
 * sends the response.
 */
public class SessionServiceHandler extends ServiceHandler implements
		SessionServiceSetHandler {
	/**
	 * Static and shared by all instances; the static getServerSignature uses it, and getLogger
	 * returns it to the base class.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(SessionServiceHandler.class);

	/**
	 * Minimum length handed to getNewServerNonce on create and activate; 32 unless changed through
	 * the setter, which stores any value as given.
	 */
	private int minServerNonceLength = 32;

	/**
	 * @param manager
	 *            contains server side Session's handling
	 */
	public SessionServiceHandler(SessionManager manager) {
		super(manager);
	}

	/**
	 * @return the minimum length of the server nonce
	 */
	public int getMinServerNonceLength() {
		return minServerNonceLength;
	}

	@Override
	public final void onActivateSession(
			EndpointServiceRequest<ActivateSessionRequest, ActivateSessionResponse> req)
			throws ServiceFaultException {
		ActivateSessionRequest request = req.getRequest();
		ActivateSessionResponse response = new ActivateSessionResponse();

		try {
			// Validate request header, raise exception on something
			// not-ok.
			validateRequest(request, req.getChannel());

			// Perform the activateSession function
			// convert encoded if-token to userIdentityToken

			UserIdentityToken userIdentityToken = null;
			ExtensionObject eo = request.getUserIdentityToken();
			// A request without an identity token passes null on to activateSession, while a token
			// that fails to decode is reported as Bad_IdentityTokenInvalid instead of the
			// DecodingException.
			if (eo != null)
				try {
					userIdentityToken = (UserIdentityToken) eo
							.decode(getEncoderContext());
				} catch (DecodingException e) {
					throw new ServiceException(StatusCodes.Bad_IdentityTokenInvalid);
				}

			// The session is looked up by the authentication token from the request header, and
			// only the new server nonce of the returned session goes into the response.
			response.setServerNonce(getSessionManager()
					.activateSession(
							req.getChannel(),
							request.getRequestHeader().getAuthenticationToken(),
							userIdentityToken,
							request.getClientSignature(),
							request.getClientSoftwareCertificates(),
							request.getUserTokenSignature(), request.getLocaleIds()).getNewServerNonce(minServerNonceLength));
		} catch (ServiceException e) {
			// Records the failure in the response, so the client still gets a response and the
			// exception does not escape the handler.
			handleServiceResultException(response, e);
		}
		validateResponse(request, response, null);
		req.sendResponse(response);
	}

	@Override
	public final void onCancel(
			EndpointServiceRequest<CancelRequest, CancelResponse> req)
			throws ServiceFaultException {
		CancelRequest request = req.getRequest();
		CancelResponse response = new CancelResponse();

		// Only the header's authentication token is passed to cancelSession; nothing else from the
		// request is used.
		try {
			// Validate request header, raise exception on something not-ok.
			validateRequest(request, req.getChannel());

			// Perform the cancel function

			getSessionManager().cancelSession(
					request.getRequestHeader().getAuthenticationToken());

		} catch (ServiceException e) {
			handleServiceResultException(response, e);
		}
		validateResponse(request, response, null);
		req.sendResponse(response);
	}

	@Override
	public final void onCloseSession(
			EndpointServiceRequest<CloseSessionRequest, CloseSessionResponse> req)
			throws ServiceFaultException {
		CloseSessionRequest request = req.getRequest();
		CloseSessionResponse response = new CloseSessionResponse();

		// closeSession gets the authentication token and the client's deleteSubscriptions flag
		// unchanged.
		try {
			// Validate request header, raise exception on something
			// not-ok.
			validateRequest(request, req.getChannel());

			// Perform the closeSession function

			getSessionManager().closeSession(
					request.getRequestHeader().getAuthenticationToken(),
					request.getDeleteSubscriptions());
		} catch (ServiceException e) {
			handleServiceResultException(response, e);
		}

		validateResponse(request, response, null);
		req.sendResponse(response);
	}

	@Override
	public final void onCreateSession(
			EndpointServiceRequest<CreateSessionRequest, CreateSessionResponse> req)
			throws ServiceFaultException {
		CreateSessionRequest request = req.getRequest();
		CreateSessionResponse response = new CreateSessionResponse();

		try {
			// Validate request header, raise exception on something
			// not-ok.
			validateRequest(request, req.getChannel());

			// Perform the createSession function
			Session session = getSessionManager().createSession(
					req.getChannel(),
					request.getClientCertificate(),
					request.getClientDescription(),
					request.getMaxResponseMessageSize(),
					request.getRequestedSessionTimeout(),
					request.getSessionName());

			// Nonce and timeout come from the new session, so the revised timeout is whatever the
			// SessionManager settled on, not necessarily the requested one.
			response.setServerNonce(session.getNewServerNonce(minServerNonceLength));
			response.setRevisedSessionTimeout(session.getSessionTimeout());
			response.setSessionId(session.getSessionId());
			response.setAuthenticationToken(session.getAuthenticationToken());
			// A server-wide value from the SessionManager, not taken from the request.
			response.setMaxRequestMessageSize(getSessionManager().getMaxRequestMessageSize());

			// Set server certificate
			ApplicationIdentity identity = getSessionManager().getServerIdentity();
			response.setServerCertificate(identity.getCertificate().getEncoded());

			// Set server endpoints
			if (logger.isDebugEnabled())
				logger.debug("getEndpoints(): "
						+ getSessionManager().getEndpoints());
			// getEndpoints is called again here, so with debug logging on it runs twice.
			response.setServerEndpoints(getSessionManager().getEndpoints());
			response.setServerSoftwareCertificates(identity.getSoftwareCertificates());
			// Done last; uses the asymmetric algorithm of the channel's security policy, and a
			// null result is stored as the signature as it is.
			response.setServerSignature(getServerSignature(
					request.getClientCertificate(),
					request.getClientNonce(), req.getChannel()
							.getSecurityPolicy(), identity));
		} catch (ServiceException e) {
			handleServiceResultException(response, e);
		}
		validateResponse(request, response, null);
		req.sendResponse(response);
	}

	/**
	 * @param minServerNonceLength the minServerNonceLength to set
	 */
	public void setMinServerNonceLength(int minServerNonceLength) {
		this.minServerNonceLength = minServerNonceLength;
	}

	/**
	 * Checks the client nonce, then signs the client certificate followed by the nonce with the
	 * server's private key. A non-empty nonce shorter than 32 bytes, say 16, gives
	 * Bad_NonceInvalid whatever the policy. A null or empty nonce is rejected unless the policy is
	 * NONE. With NONE, an empty but non-null nonce and a certificate, the certificate bytes alone
	 * are signed.
	 */
	private static SignatureData getServerSignature(byte[] clientCertificate, byte[] clientNonce, SecurityPolicy policy,
			ApplicationIdentity identity) throws ServiceException {

		if ((clientNonce != null) && (clientNonce.length != 0)) {
			if (clientNonce.length < 32) {
				// a client nonce of less than 32 bytes is interpreted as an
				// error too
				logger.debug("getServerSignature(): clientNonce.length less than 32");
				throw new ServiceException(StatusCodes.Bad_NonceInvalid);
			}
		} else {
			// a missing client nonce is an error unless the security policy is NONE
			if(policy != SecurityPolicy.NONE) {
				logger.debug("getServerSignature(): clientNonce null or length 0");
				throw new ServiceException(StatusCodes.Bad_NonceInvalid);
			}
			
		}
		

		// Got clientCertificate and clientNonce, so do signing and return signature
		if (clientCertificate != null && clientNonce != null) {
			// The signed data is the concatenation, for example a 1000-byte certificate and a
			// 32-byte nonce give 1032 bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
					logger.debug("getServerSignature(): clientCertificate={}",
							clientCertificate);
					baos.write(clientCertificate);
			} catch (IOException e) {
				throw new ServiceException(StatusCodes.Bad_SecurityChecksFailed);
			} catch (Exception ex) {
				logger.debug("writing clientCertificate failed", ex);
				throw new ServiceException(StatusCodes.Bad_NonceInvalid);
			}

			try {
					logger.debug("getServerSignature(): clientNonce={}",
							clientNonce);
					baos.write(clientNonce);
			} catch (IOException e) {
				throw new ServiceException(StatusCodes.Bad_NonceInvalid);
			} catch (Exception ex) {
				logger.debug("writing clientNonce failed", ex);
				throw new ServiceException(StatusCodes.Bad_NonceInvalid);
			}

			try {
				logger.trace("getServerSignature(): calling signAsymm method");
				return CryptoUtil
						.signAsymm(
								identity.getPrivateKey().getPrivateKey(),
								policy
										.getAsymmetricSignatureAlgorithm(),
								baos.toByteArray());
			} catch (ServiceResultException e) {
				// A signing failure keeps its status code and is rethrown as a ServiceException,
				// which the caller's catch records in the response.
				logger.debug(
						"getServerSignature(): calling signAsymm method failed",
						e);
				throw new ServiceException(e.getStatusCode());
			}
		}
		
		// Reached when the certificate or the nonce is null; a null nonce gets here only under
		// policy NONE.
		return null;
	}

	@Override
	protected ServiceContext createServiceContext(RequestHeader requestHeader)
			throws ServiceException {
		// The context is built from the request header alone, with null as its first argument.
		return new ServiceContext(null, requestHeader);
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
}
