package com.galbevo.ua.server;

/**
 * Implement this to get notifications of the state changes of a {@link Session}.
 *
 * @see Session#addSessionListener(SessionListener)
 */
public interface SessionListener {
	/**
	 * Called when the session has been activated.
	 */
	public void onSessionActivated(Session session);

	/**
	 * Called when a property or the diagnostics of the session has changed.
	 */
	public void onSessionChanged(Session session);

	/**
	 * Called when the session has been closed.
	 */
	public void onSessionClosed(Session session);
}
