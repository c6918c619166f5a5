package com.galbevo.ua.client.nodes;

import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation for a client UA Property, i.e. a Variable of PropertyType.
 * {@link UaClientNodeFactory} creates it for every node of that type.
 */
public class UaPropertyImpl extends UaVariableImpl implements UaProperty {

	/**
	 * Adds nothing to UaVariableImpl; the class exists so that nodes of PropertyType can be handed
	 * out as UaProperty.
	 */
	public UaPropertyImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
