// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.AsyncResult;
import org.opcfoundation.ua.transport.ResultListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link AsyncResult} that is completed by calling one of the setters. Only the first
 * completion counts; later ones are ignored.
 *
 * @param <T> result type
 */
public class AsyncResultImpl<T> implements AsyncResult<T> {
	private static final Logger logger = LoggerFactory.getLogger(AsyncResultImpl.class);
	private static final Executor NOTIFIER = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "AsyncResult-notifier");
		t.setDaemon(true);
		return t;
	});

	private boolean done;
	private T result;
	private ServiceResultException error;
	private ResultListener<T> listener;

	/**
	 * @return true, once a result or an error is set
	 */
	public synchronized boolean isDone() {
		return done;
	}

	@Override
	public synchronized T getResult() throws ServiceResultException {
		if (error != null) {
			throw error;
		}
		return result;
	}

	@Override
	public void setListener(ResultListener<T> listener) {
		synchronized (this) {
			this.listener = listener;
			if (!done) {
				return;
			}
		}
		deliver(listener);
	}

	@Override
	public synchronized T waitForResult(long timeout, TimeUnit unit) throws ServiceResultException {
		final long end = System.nanoTime() + unit.toNanos(timeout);
		while (!done) {
			final long left = end - System.nanoTime();
			if (left <= 0) {
				throw new ServiceResultException(StatusCodes.Bad_Timeout, "No response within " + unit.toMillis(timeout)
						+ " ms");
			}
			try {
				TimeUnit.NANOSECONDS.timedWait(this, left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ServiceResultException(StatusCodes.Bad_Timeout, e);
			}
		}
		return getResult();
	}

	/**
	 * Completes with an error; the listener is notified in another thread.
	 */
	public void setError(ServiceResultException error) {
		final ResultListener<T> l = complete(null, error);
		if (l != null) {
			NOTIFIER.execute(() -> deliver(l));
		}
	}

	/**
	 * Completes with an error; the listener is notified in this thread.
	 */
	public void setErrorSync(ServiceResultException error) {
		final ResultListener<T> l = complete(null, error);
		if (l != null) {
			deliver(l);
		}
	}

	/**
	 * Completes with a result; the listener is notified in another thread.
	 */
	public void setResult(T result) {
		final ResultListener<T> l = complete(result, null);
		if (l != null) {
			NOTIFIER.execute(() -> deliver(l));
		}
	}

	/**
	 * Completes with a result; the listener is notified in this thread.
	 */
	public void setResultSync(T result) {
		final ResultListener<T> l = complete(result, null);
		if (l != null) {
			deliver(l);
		}
	}

	/**
	 * @return the listener to notify, null if there is none or the result was already complete
	 */
	private synchronized ResultListener<T> complete(T result, ServiceResultException error) {
		if (done) {
			return null;
		}
		this.result = result;
		this.error = error;
		this.done = true;
		notifyAll();
		return listener;
	}

	private void deliver(ResultListener<T> l) {
		final T r;
		final ServiceResultException e;
		synchronized (this) {
			r = result;
			e = error;
		}
		try {
			if (e != null) {
				l.onError(e);
			} else {
				l.onCompleted(r);
			}
		} catch (RuntimeException ex) {
			logger.warn("ResultListener failed", ex);
		}
	}
}
