package com.galbevo.ua.client.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;

/**
 * <p>
 * Abstract extension of the UaNode class for those UaNodes (ObjectType, VariableType, DataType, 
 * ReferenceType), which have the isAbstract member variable in the UA address space.
 */
public abstract class UaTypeImpl
		extends UaNodeImpl
		implements UaType {
	
	/**
	 * The class used for the value, if this is type node. 
	 */
	protected Class<?> javaClass = null;
	
	/**
	 * Is this an abstract type.
	 */
	private Boolean isAbstract = false;
	
	
	/**
	 * Construct a ua type node with default attributes.
	 * 
	 * @param nodeId the new node id
	 * @param browseName the browse name for the object
	 * @param displayName the human readable name (with the appropriate locale)
	 */
	protected UaTypeImpl(final AddressSpace addressSpace, final NodeId nodeId, final QualifiedName browseName, final LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
	
	/**
	 * Construct a ua type node
	 * 
	 * @param nodeId
	 *            the node id of this node object
	 * @param browseName
	 * @param displayName
	 * @param description
	 * @param writeMask
	 * @param userWriteMask
	 * @param references
	 * @param isAbstract
	 */
	protected UaTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName,
			LocalizedText description, EnumSet<WriteAccess> writeMask,
			EnumSet<WriteAccess> userWriteMask, UaClientReference[] references,
			UaProperty[] properties,
			Boolean isAbstract) {
		super(addressSpace, nodeId, browseName, displayName, description,
				writeMask, userWriteMask, references, properties);
		this.isAbstract = isAbstract;
	}

	
    /**
     * Construct a ua type node with default attributes
     * @param nodeId 
     */
    public UaTypeImpl(AddressSpace addressSpace, final NodeId nodeId, final String browseName, final Locale locale) {
        // The browse name string is used for both the browse name and the display text.
        this(addressSpace, nodeId, new QualifiedName(browseName),
        		new LocalizedText(browseName, locale));
    }

	/** {@inheritDoc} */
	@Override
	public void addSubType(UaType subType) {
		// A forward HasSubtype reference from this type to the subtype.
		addReference(subType, Identifiers.HasSubtype, false);
	}

	/** {@inheritDoc} */
	@Override
	public Boolean getIsAbstract() {
		return this.isAbstract;
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> getJavaClass() {
		return javaClass;
	}

	/** {@inheritDoc} */
	@Override
	public UaType getSuperType() {
		// The supertype is found through the inverse HasSubtype reference, whose source node is
		// the parent type.
		UaReference supertypeRef = getReference(Identifiers.HasSubtype, true);
		if (supertypeRef == null)
			return null;
		else
			return (UaType) supertypeRef.getSourceNode();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasSuperType() {
		return (getSuperType() != null);
	}

	/** {@inheritDoc} */
	@Override
	public boolean inheritsFrom(NodeId nodeId) {
		// Walks up the supertype chain, and a type counts as inheriting from itself. The chain
		// must be acyclic, or the recursion never ends. A null id gives false.
		if (NodeId.isNull(nodeId))
			return false;
		else if (this.getNodeId().equals(nodeId))
			return true;
		else if (hasSuperType())
			return getSuperType().inheritsFrom(nodeId);
		else
			return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean inheritsFrom(UaType parent) {
		if (parent == null)
			return false;
		else if (this.getNodeId().equals(parent.getNodeId()))
			return true;
		else if (hasSuperType())
			return getSuperType().inheritsFrom(parent);
		else
			return false;
	}


	/** {@inheritDoc} */
	@Override
	public void setIsAbstract(Boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	/** {@inheritDoc} */
	@Override
	public void setJavaClass(Class<?> javaClass) {
		this.javaClass = javaClass;
	}

	/**
	 * Sets the parent of this type.
	 * <p>
	 * Replaces an existing inverse HasSubtype reference with one to the new parent.
	 * </p>
	 * 
	 * @param parent
	 *            the new parent
	 * @throws RuntimeException if parent is null
	 */
	@Override
	public void setSuperType(UaType parent) {
		// A null parent throws before any reference is changed. Otherwise the old supertype
		// reference is deleted before the new one is added, so this method leaves at most one.
		final UaReference supertypeRef = getReference(Identifiers.HasSubtype, true);
		if (parent != null)
		{
			if (supertypeRef != null)
				deleteReference(supertypeRef);
			addReference(parent, Identifiers.HasSubtype, true);
		}
		else
			throw new RuntimeException("null parent given to UaTypeNode.setSuperType()");
	}
	
	@Override
	public String toString()
	{
		return super.toString() + ", IsAbstract=" + isAbstract;
	}

	//- Protected interface --------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	protected void initSupportedAttributes(final List<UnsignedInteger> attributes) {
		super.initSupportedAttributes(attributes);
		
		// Added after the base attributes, so subclasses append their own after this one.
		attributes.add(Attributes.IsAbstract);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void readAttributeValue(final UnsignedInteger attributeId, final DataValue target) throws StatusException {
		if (attributeId.equals(Attributes.IsAbstract)) {
			target.setValue(new Variant(this.isAbstract));
		} else {
			super.readAttributeValue(attributeId, target);
		}
	}
	
	@Override
	protected void writeAttributeValue(final UnsignedInteger attributeId, final Object value, final StatusCode statusCode, final DateTime timestamp, 
			final UnsignedShort sourcePicoseconds)
			throws StatusException {
		if (attributeId.equals(Attributes.IsAbstract)) {
			// Stored as given, so a null value makes getIsAbstract() return null; a non-Boolean
			// value throws ClassCastException.
			this.isAbstract = (Boolean) value;
		} else {
			super.writeAttributeValue(attributeId, value, statusCode, timestamp, sourcePicoseconds);
		}
	}
}
