package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.core.UserIdentityToken;

/**
 * No-op base implementation of SessionManagerListener, so a subclass overrides only the callbacks
 * it needs. Every method here accepts the operation and changes nothing.
 */
public abstract class SessionManagerAdapter implements SessionManagerListener {

	/**
	 * Returns true, so the user identity is accepted.
	 */
	@Override
	public boolean onActivateSession(Session session, ServerUserIdentity userIdentity)
			throws StatusException {
		return true;
	}

	/**
	 * Activation errors are ignored unless a subclass overrides this.
	 */
	@Override
	public void onActivateSessionError(Session session, UserIdentityToken userToken, Exception e) {
	}

	@Override
	public void onAfterActivateSession(Session session) {
	}

	@Override
	public void onCancelSession(Session session) {
	}

	@Override
	public void onCloseSession(Session session, boolean deleteSubscriptions) {
	}

	/**
	 * Throws nothing, so every session gets created. A subclass rejects one by throwing
	 * StatusException.
	 */
	@Override
	public void onCreateSession(Session session) throws StatusException {
	}
}
