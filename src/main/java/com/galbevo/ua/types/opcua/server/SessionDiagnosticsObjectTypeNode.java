/*
 * Sets up a session diagnostics object node. After the base creation it makes its whole subtree
 * read-only, then runs afterCreate for its diagnostics children. It reports whether diagnostics
 * are enabled through a SessionManager that must first be given to setsessionManager.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.SessionManager;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.AccessLevel;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2029")
public class SessionDiagnosticsObjectTypeNode extends
		SessionDiagnosticsObjectTypeNodeBase {

	protected SessionDiagnosticsObjectTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
		// Applied recursively, so every node below this object becomes read-only, not only its
		// direct children.
		setAccessLevelRecursively(AccessLevel.READONLY);

		SessionDiagnosticsVariableTypeNode sessionDiagnostics = getSessionDiagnosticsNode();
		callAfterCreateIfExists(sessionDiagnostics);

		SessionSecurityDiagnosticsTypeNode sessionSecurityDiagnostics = getSessionSecurityDiagnosticsNode();
		callAfterCreateIfExists(sessionSecurityDiagnostics);

		// The subscription diagnostics array is passed on without a local variable and, like the
		// other children, may be absent.
		callAfterCreateIfExists(getSubscriptionDiagnosticsArrayNode());
	}
	
	/**
	 * @return true, if the server diagnostics of the session manager are
	 *         enabled; false if they cannot be read
	 */
	public boolean isEnabled() {
		try {
			// Any exception here counts as disabled, including the NullPointerException raised
			// while no SessionManager has been set.
			return this.sessionManager.getServerDiagnostics().isEnabled();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Stays null until setsessionManager is called, and isEnabled returns false until then.
	 */
	private SessionManager sessionManager = null;

	public void setsessionManager(SessionManager s) {
		this.sessionManager = s;
	}
}
