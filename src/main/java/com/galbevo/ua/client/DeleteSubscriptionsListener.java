package com.galbevo.ua.client;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.DeleteSubscriptionsResponse;
import org.opcfoundation.ua.transport.ResultListener;
import org.opcfoundation.ua.transport.impl.AsyncResultImpl;

/**
 * Used by {@link UaClient} in implementing an asynchronous subscription delete.
 * <p>
 * During a successful completion, it updates the Subscription list and sets the result of a given
 * AsyncResultImpl to the result of the asynch service, which is obtained by using AsyncResultImpl.getResult(
 * ).
 *
 */
final class DeleteSubscriptionsListener implements ResultListener {
    /**
     * All three fields are set once in the constructor and used by a single completion callback.
     */
    private Subscription[] subscriptions;
    private AsyncResultImpl result;
    private UaClient client;

    DeleteSubscriptionsListener(UaClient client, Subscription[] subscriptions, AsyncResultImpl result) {
        this.client = client;
        this.subscriptions = subscriptions;
        this.result = result;
    }

    @Override
    public final void onError(ServiceResultException exception) {
        // On error the subscription list is left as it was; only the result receives the
        // exception.
        result.setError(exception);
    }

    @Override
    public final void onCompleted(Object subResult) {
        // Any response that is not a DeleteSubscriptionsResponse throws ClassCastException here,
        // before a result is set.
        final StatusCode[] statusCodes = ((DeleteSubscriptionsResponse) subResult).getResults();
        // The client state is updated before the result is published, so a caller woken by
        // setResult already sees the updated subscriptions.
        client.resetSubscriptionsAfterRemove(subscriptions, statusCodes);
        result.setResult(statusCodes);
    }
}
