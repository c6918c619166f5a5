package com.galbevo.ua.client;

import org.opcfoundation.ua.application.Session;
import org.opcfoundation.ua.core.PublishRequest;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.RepublishResponse;

/**
 * Hooks into the connection and publishing cycle of a {@link UaClient}.
 *
 * @see UaClient#setListener(UaClientListener)
 */
public interface UaClientListener {

    /**
     * Called when the session has been created, before it is activated.
     *
     * @param client
     *            the client
     * @param session
     *            the new session
     */
    void onAfterCreateSessionChannel(UaClient client, Session session);

    /**
     * Called before every Publish request is sent.
     *
     * @param client
     *            the client
     * @param publishRequest
     *            the request, which may still be changed
     */
    void onBeforePublishRequest(UaClient client, PublishRequest publishRequest);

    /**
     * Checks a Publish response before its notifications are handled.
     *
     * @param client
     *            the client
     * @param response
     *            the response
     * @return false to drop the response
     */
    boolean validatePublishResponse(UaClient client, PublishResponse response);

    /**
     * Checks a Republish response before its notifications are handled.
     *
     * @param client
     *            the client
     * @param response
     *            the response
     * @return false to drop the notifications of the response
     */
    boolean validateRepublishResponse(UaClient client, RepublishResponse response);
}
