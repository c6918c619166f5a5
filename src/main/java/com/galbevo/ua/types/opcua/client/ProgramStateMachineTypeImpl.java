package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of ProgramStateMachineType.
 * <p>
 * This wraps the ProgramStateMachineTypeImplBase class, which gives access to the program's states and to its Start, Suspend, Resume, Halt and Reset methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2391")
public class ProgramStateMachineTypeImpl extends ProgramStateMachineTypeImplBase {

	/**
	 * This class adds no behaviour to ProgramStateMachineTypeImplBase. The annotation makes
	 * program state machine nodes be created as this class.
	 */
	public ProgramStateMachineTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
