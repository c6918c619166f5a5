package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of AddressSpaceFileType.
 * <p>
 * This wraps the AddressSpaceFileTypeImplBase class, which gives access to the file and to its ExportNamespace method.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11595")
public class AddressSpaceFileTypeImpl extends AddressSpaceFileTypeImplBase {

	/**
	 * Passes everything to the base class unchanged. The file methods and ExportNamespace all come
	 * from AddressSpaceFileTypeImplBase.
	 */
	public AddressSpaceFileTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
