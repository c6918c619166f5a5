package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.core.UserIdentityToken;

/**
 * Implement this to validate the users that activate sessions in the server.
 *
 * @see UaServer#setUserValidator(UserValidator)
 */
public interface UserValidator {
	/**
	 * Validate the user identity of a session being activated.
	 *
	 * @param session the session being activated
	 * @param userIdentity the identity of the user
	 * @return true if the user is valid, false to reject it with Bad_UserAccessDenied
	 * @throws StatusException to reject the user with the status
	 */
	public boolean onValidate(Session session, ServerUserIdentity userIdentity)
			throws StatusException;

	/**
	 * Called when the activation of a session failed.
	 *
	 * @param session the session being activated
	 * @param userToken the token the client used to authenticate the user
	 * @param exception the cause of the failure
	 */
	public void onValidationError(Session session, UserIdentityToken userToken,
			Exception exception);
}
