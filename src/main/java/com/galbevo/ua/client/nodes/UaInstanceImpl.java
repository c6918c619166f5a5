/*
 * Base class for client-side instance nodes, which keeps the node's type definition in one of two
 * forms. When the type node is known, the definition is a HasTypeDefinition reference among the
 * node's references. When it is not, the definition is a bare ExpandedNodeId. getTypeDefinitionId
 * uses the resolved reference target first and falls back to the stored id. Both setters first
 * remove the existing HasTypeDefinition reference, so a new definition replaces the old one
 * instead of adding to it.
 */
package com.galbevo.ua.client.nodes;

import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;

import java.util.EnumSet;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UaInstanceImpl extends UaNodeImpl implements UaInstance {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(UaInstanceImpl.class);
	// The TypeDefinition node id if the referred node is not yet available
	private ExpandedNodeId typeDefinitionId;

	public UaInstanceImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	public UaInstanceImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName, LocalizedText description, EnumSet<WriteAccess> writable,
			EnumSet<WriteAccess> userWritable, UaClientReference[] references, UaProperty[] properties) {
		super(addressSpace, nodeId, browseName, displayName, description, writable, userWritable, references,
				properties);
	}

	public UaInstanceImpl(AddressSpace addressSpace, NodeId nodeId, String browseName, Locale locale) {
		super(addressSpace, nodeId, browseName, locale);
	}

	@Override
	public UaType getTypeDefinition() {
		// Returns the target of the first HasTypeDefinition reference found, or null when there is
		// none; the cast assumes that target is a UaType.
		for (UaReference r : references)
			if (r.getReferenceTypeId().equals(Identifiers.HasTypeDefinition))
				return (UaType) r.getTargetNode();
		return null;
	}

	@Override
	public ExpandedNodeId getTypeDefinitionId() {
		// A resolved type node wins over the stored field, so the field is only reported while no
		// HasTypeDefinition reference is found.
		final UaType td = getTypeDefinition();
		if (td == null)
			return typeDefinitionId;
		else
			return new ExpandedNodeId(td.getNodeId());
	}

	@Override
	public void setTypeDefinition(UaType newTypeDef) {
		// Type support is checked before the old reference is removed, so if the check throws, the
		// current definition stays in place.
		if (newTypeDef != null)
			assertTypeSupport(newTypeDef.getNodeId());

		removeTypeDefinitionReference();

		if (newTypeDef != null) {
			final UaClientReference ref = new UaClientReference(Identifiers.HasTypeDefinition, this, newTypeDef,
					addressSpace);
			// Caches the new target's id next to the reference so the field and the reference
			// agree.
			typeDefinitionId = addReference(ref).getTargetId();
		} else {
			typeDefinitionId = null;
		}
	}

	@Override
	public void setTypeDefinitionId(ExpandedNodeId nodeId) {
		assertTypeSupport(nodeId);

		removeTypeDefinitionReference();

		final UaType td = getTypeDefinition();
		// A remaining reference to a different type is cleared through setTypeDefinition(null),
		// which also sets the field to null.
		if (td != null && !td.getNodeId().equals(nodeId))
			setTypeDefinition(null);

		// Assigned last because the clearing step above would otherwise reset the field to null
		// after it was set.
		typeDefinitionId = nodeId;
	}

	@Override
	public final void setTypeDefinitionId(NodeId nodeId) {
		setTypeDefinitionId(new ExpandedNodeId(nodeId));
	}

	@Override
	public String toString() {
		if (!hasTypeDefinition())
			return super.toString();
		String td;
		// Shows the resolved type node when there is one, otherwise the raw stored id.
		if (getTypeDefinition() != null)
			td = "; Type={" + getTypeDefinition().toString() + "}";
		else
			td = "; TypeDefinition={" + typeDefinitionId.toString() + "}";
		return super.toString() + td;
	}

	/**
	 * Deletes only the first HasTypeDefinition reference found; with none present, nothing
	 * happens.
	 */
	private void removeTypeDefinitionReference() {
		UaReference typeDefinition = null;
		for (final UaReference r : references) {
			if (r.getReferenceTypeId().equals(Identifiers.HasTypeDefinition)) {
				typeDefinition = r;
				break;
			}
		}
		if (typeDefinition != null) {
			typeDefinition.delete();
		}
	}
}
