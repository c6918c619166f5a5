/*
 * Service exception for a failed session activation that records the user identity involved, so a
 * handler can tell which identity the failure belongs to; status and diagnostics behave as in
 * ServiceException.
 */
package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;

public class SessionActivationException extends ServiceException {

	/**
	 * Stored exactly as given by each constructor and not checked for null.
	 */
	private final UserIdentity userIdentity;

	public SessionActivationException(String message, UserIdentity userIdentity,
			StatusCode statusCode) {
		super(message, statusCode);
		this.userIdentity = userIdentity;
	}

	public SessionActivationException(String message, UserIdentity userIdentity,
			ServiceFaultException e) {
		super(message, e);
		this.userIdentity = userIdentity;
	}

	public SessionActivationException(String message, UserIdentity userIdentity,
			ServiceResultException e) {
		super(message, e);
		this.userIdentity = userIdentity;
	}

	public UserIdentity getUserIdentity() {
		return this.userIdentity;
	}

}
