package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;

/**
 * Implement this to get notifications from the {@link UaServer} and to take part in its
 * decisions.
 *
 * @see UaServer#setListener(UaServerListener)
 */
public interface UaServerListener {
	/**
	 * Decide whether the client of the context may read the SessionSecurityDiagnostics of the
	 * server. Without a listener nobody may read them.
	 *
	 * @return true to give read access
	 */
	public boolean onAllowReadSecurityDiagnostics(ServiceContext serviceContext);

	/**
	 * Called when a client adds a node in a namespace that has no NodeManager yet.
	 *
	 * @param serviceContext the context of the AddNodes call
	 * @param namespaceUri the namespace of the new node
	 * @return the NodeManager for the namespace, or null to let the server create a
	 *         NodeManagerUaNode
	 * @throws StatusException if the NodeManager cannot be created
	 */
	public NodeManager onCreateNewNodeManager(ServiceContext serviceContext,
			String namespaceUri) throws StatusException;

	/**
	 * Called when the server has been registered to the discovery server.
	 *
	 * @param discoveryServerUrl the URL of the discovery server
	 * @param isOnline whether the server was registered as online or offline
	 */
	public void onRegisterServer(String discoveryServerUrl, boolean isOnline);

	/**
	 * Called when the registration to the discovery server failed.
	 *
	 * @param discoveryServerUrl the URL of the discovery server
	 * @param isOnline whether the server was being registered as online or offline
	 * @param e the cause
	 * @return true if the error was handled; false to let the server log it
	 */
	public boolean onRegisterServerError(String discoveryServerUrl, boolean isOnline,
			UaServerException e);
}
