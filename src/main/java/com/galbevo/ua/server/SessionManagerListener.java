package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.core.UserIdentityToken;

/**
 * Implement this to get notifications of the sessions that the
 * {@link SessionManager} creates, activates, cancels and closes.
 *
 * @see SessionManager#addListener(SessionManagerListener)
 * @see SessionManagerAdapter
 */
public interface SessionManagerListener {
	/**
	 * Called when a session is being activated. Return false to reject the user identity, which
	 * answers the activation with Bad_UserAccessDenied.
	 *
	 * @throws StatusException to reject the activation with the status
	 */
	public boolean onActivateSession(Session session, ServerUserIdentity userIdentity)
			throws StatusException;

	/**
	 * Called when the activation of a session has failed.
	 */
	public void onActivateSessionError(Session session, UserIdentityToken userToken, Exception e);

	/**
	 * Called after a session has been activated.
	 */
	public void onAfterActivateSession(Session session);

	/**
	 * Called when the outstanding requests of a session are cancelled.
	 */
	public void onCancelSession(Session session);

	/**
	 * Called when a session is closed.
	 *
	 * @param deleteSubscriptions whether the subscriptions of the session are to be deleted
	 */
	public void onCloseSession(Session session, boolean deleteSubscriptions);

	/**
	 * Called when a new session is created.
	 *
	 * @throws StatusException to reject the session with the status
	 */
	public void onCreateSession(Session session) throws StatusException;
}
