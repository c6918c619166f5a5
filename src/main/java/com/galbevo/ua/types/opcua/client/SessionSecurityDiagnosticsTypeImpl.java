package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of SessionSecurityDiagnosticsType.
 * <p>
 * This wraps the SessionSecurityDiagnosticsTypeImplBase class, which gives access to the fields of a session's security diagnostics.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2244")
public class SessionSecurityDiagnosticsTypeImpl extends SessionSecurityDiagnosticsTypeImplBase {

	/**
	 * This class adds no behaviour. The annotation makes session security diagnostics nodes be
	 * created as this class rather than its base.
	 */
	public SessionSecurityDiagnosticsTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
