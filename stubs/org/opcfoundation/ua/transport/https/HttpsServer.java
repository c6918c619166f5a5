// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport.https;

/**
 * The HTTPS listener of an application. With the in-process transport it only keeps its
 * settings; the endpoints are served like the opc.tcp ones.
 */
public class HttpsServer {
	private final HttpsSettings httpsSettings = new HttpsSettings();
	private int workerThreadCount = 10;

	/** @return the settings of the listener */
	public HttpsSettings getHttpsSettings() {
		return httpsSettings;
	}

	/** @return the number of worker threads */
	public int getWorkerThreadCount() {
		return workerThreadCount;
	}

	/** @param workerThreadCount the number of worker threads */
	public void setWorkerThreadCount(int workerThreadCount) {
		// Only stored in this stub; the stack's HttpsServer uses the count for the threads that
		// serve its requests.
		this.workerThreadCount = workerThreadCount;
	}
}
