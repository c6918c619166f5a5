/*
 * Routes the ExportNamespace method of an address-space file node to one abstract hook. callMethod
 * matches the requested method id against the node id of the ExportNamespace component and, on a
 * match, runs onExportNamespace; all other ids go to the parent file node. exportNamespace() runs
 * the same hook with the internal operation context, so calls from clients and from server code
 * share the one implementation a subclass supplies.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.AddressSpaceFileType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Base class for AddressSpaceFileTypeNode.
 */
public abstract class AddressSpaceFileTypeNodeBase extends FileTypeNode implements AddressSpaceFileType {
	protected AddressSpaceFileTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
	}

	@Override
	public Variant[] callMethod(ServiceContext serviceContext, final NodeId methodId, final Variant[] inputArguments,
			StatusCode[] inputArgumentResults, DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException {
		// The component is looked up again on every call, so a node built without ExportNamespace
		// simply falls through to the parent.
		UaNode n;
		/*
		 * ExportNamespace.
		 */
		if ((n = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ExportNamespace"))) != null
				&& n.getNodeId().equals(methodId)) {
			onExportNamespace(serviceContext);
			// ExportNamespace reads no input arguments and produces no output arguments.
			return null;
		}
		// Ids that do not match are handed to FileTypeNode's callMethod unchanged.
		return super.callMethod(serviceContext, methodId, inputArguments, inputArgumentResults,
				inputArgumentDiagnosticInfos);
	}

	/*
	 * ExportNamespace.
	 */
	@Override
	public void exportNamespace() throws StatusException {
		onExportNamespace(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Called on <a href="#exportNamespace">exportNamespace()</a> to do the actual implementation.
	 * @throws StatusException
	 *             if the method cannot be executed.
	 */
	protected abstract void onExportNamespace(final ServiceContext serviceContext) throws StatusException;
}
