package com.galbevo.ua.server.io;

/**
 * An ordered chain of {@link IoManagerListener}s that acts as one listener: requests are offered
 * to the listeners in order until one of them handles it (or, for the user rights, gives a
 * non-null answer).
 */
public abstract class IoManagerListenerChain implements IoManagerListener {

	/**
	 * Appends listeners to the end of the chain.
	 */
	public abstract void addListeners(IoManagerListener... listeners);

	/**
	 * Removes listeners from the chain.
	 */
	public abstract void removeListeners(IoManagerListener... listeners);

	/**
	 * Replaces all listeners of the chain with the given ones, in the given order.
	 */
	public abstract void setListeners(IoManagerListener... listeners);
}
