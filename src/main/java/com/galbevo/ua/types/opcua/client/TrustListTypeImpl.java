package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of TrustListType.
 * <p>
 * This wraps the TrustListTypeImplBase class, which gives access to the trust list file and to its OpenWithMasks, CloseAndUpdate, AddCertificate and RemoveCertificate methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=12522")
public class TrustListTypeImpl extends TrustListTypeImplBase {

	/**
	 * This class adds nothing to TrustListTypeImplBase. The annotation makes trust list nodes of
	 * this type be created as this class.
	 */
	public TrustListTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
