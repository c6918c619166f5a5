package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.server.Subscription;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.StatusCodes;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2004")
public class ServerTypeNode extends ServerTypeNodeBase {

	protected ServerTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();

		// 255 is the largest value an UnsignedByte holds. Clients may only read ServiceLevel
		// afterwards.
		setServiceLevel(255);
		this.getServiceLevelNode().setAccessLevel(AccessLevel.READONLY);
		setAuditing(Boolean.FALSE);
		// Applied recursively, so the child variables of ServerStatus and Auditing are read-only
		// too.
		setAccessLevelRecursively(getServerStatusNode(), AccessLevel.READONLY);
		setAccessLevelRecursively(getAuditingNode(), AccessLevel.READONLY);
	}

	public void setServiceLevel(int value) {
		setServiceLevel(UnsignedByte.valueOf(value));
	}

	@Override
	public void setServiceLevel(UnsignedByte value) {
		super.setServiceLevel(value);
	}

	/**
	 * Sets the server state to Shutdown and announces the time until
	 * shutdown and its reason.
	 * @param secondsTillShutdown seconds until shutdown
	 * @param shutdownReason reason for shutdown
	 */
	public void shutdown(long secondsTillShutdown, LocalizedText shutdownReason) {
		// The state turns to Shutdown before the countdown and reason are published.
		getServerStatusNode().setState(ServerState.Shutdown);
		getServerStatusNode().announceShutdown(secondsTillShutdown, shutdownReason);
	}

	/**
	 * Updates the namespace array, clears any shutdown announcement and sets
	 * the server state to Running.
	 */
	public void start() {
		// The namespace array is refreshed before the state turns to Running.
		updateNamespaceArray();
		// Clears any countdown and reason left by an earlier shutdown call.
		getServerStatusNode().announceShutdown(0, null);
		getServerStatusNode().setState(ServerState.Running);
	}

	/**
	 * Updates the NamespaceArray Node from the namespace table.
	 */
	public void updateNamespaceArray() {
		try {
			getNamespaceArrayNode().setValue(nodeManager.getNamespaceTable().toArray());
		} catch (StatusException e) {
			// Rethrown unchecked, since this method declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Updates the ServerArray Node from the server table.
	 */
	public void updateServerArray() {
		try {
			getServerArrayNode().setValue(nodeManager.getNodeManagerTable().getServerTable().toArray());
		} catch (StatusException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method is used to determine which monitored items are assigned to the subscription id
	 * provided as a parameter (same parameter as Server.GetMonitoredItems has).
	 */
	@Override
	protected UnsignedInteger[][] onGetMonitoredItems(
			ServiceContext serviceContext, UnsignedInteger subscriptionId) throws StatusException {
		UnsignedInteger[] ids;
		UnsignedInteger[] handles;
		try {
			Subscription s = getNodeManager().getNodeManagerTable().getServer().getSubscriptionManager().getSubscription(subscriptionId);
			// Only permit the same session that owns the Subscription
			if ((s.getSession() == null) || (s.getSession() != serviceContext.getSession()))
				// Subscription does not belong to this session
				throw new StatusException(StatusCodes.Bad_UserAccessDenied);
			// The subscription is listed only when its session is the caller's session. A
			// subscription with no session is refused.
			MonitoredItemBase[] mi = s.getItems();
			// ids and handles are parallel: index i in both belongs to the same item. For example,
			// items 5 and 7 with handles 1 and 2 give {{5,7},{1,2}}. An empty subscription gives
			// two empty arrays.
			ids = new UnsignedInteger[mi.length];
			handles = new UnsignedInteger[mi.length];
			for (int i=0; i<mi.length; i++) {
				ids[i] = mi[i].getMonitoredItemId();
				handles[i] = mi[i].getClientHandle();
			}
			return new UnsignedInteger[][] { ids, handles };
		} catch (ServiceException e) {
			// ServiceException is turned into a StatusException carrying the same service result.
			throw new StatusException(e.getServiceResult());
		}
	}
}
