package com.galbevo.ua.client;

/**
 * Follows whether a {@link Subscription} is alive, i.e. whether the server
 * keeps sending notifications or keep-alive messages for it.
 *
 * @see Subscription#addAliveListener(SubscriptionAliveListener)
 */
public interface SubscriptionAliveListener {

    /**
     * Called when the subscription has been created in the server again, for
     * example after a reconnect.
     *
     * @param subscription
     *            the subscription
     */
    void onAfterCreate(Subscription subscription);

    /**
     * Called when a notification or keep-alive message arrives for the
     * subscription.
     *
     * @param subscription
     *            the subscription
     */
    void onAlive(Subscription subscription);

    /**
     * Called when no message has arrived for the subscription within its
     * keep-alive time.
     *
     * @param subscription
     *            the subscription
     */
    void onTimeout(Subscription subscription);
}
