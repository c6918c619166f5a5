package com.galbevo.ua.client.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReferenceType;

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
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ReferenceTypeAttributes;

/**
 * ReferenceType nodes.
 */
public class UaReferenceTypeImpl extends UaTypeImpl implements UaReferenceType {
	
	/**
	 * Inverse name of the node.
	 */
	private LocalizedText inverseName = null;

	/**
	 * Is this symmetric reference type.
	 */
	private Boolean symmetric = true;

    /**
     * Construct and initializes a new symmetric ReferenceType.
     * <p>
     * Initial value for the IsAbstract field is set to false.
     * The Symmetric field is set to true.
     * 
     * @param nodeId the node id of the new reference type
     * @param browseName the name of the new reference type
     * @param displayName the display (human readable) name of the 
     * 		new reference type
     * @see #UaReferenceTypeImpl(AddressSpace, NodeId, QualifiedName, LocalizedText, LocalizedText)
     */
    public UaReferenceTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
        // Leaves the field defaults: symmetric is true and the inverse name is null.
        super(addressSpace, nodeId, browseName, displayName);
    }
    
    /**
     * Construct and initializes a new asymmetric ReferenceType.
     * <p>
     * Initial value for the isAbstract field is set to false.
     * The isSymmetric field is set to false.
     * 
     * @param nodeId the node id of the new reference type
     * @param browseName the name of the new reference type
     * @param displayName is the human readable name of the
     * 		new reference type.
     * @param inverseName the inverse name for the reference type used in 
     * 		the inverse direction than displayName
     */
    public UaReferenceTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName, LocalizedText inverseName) {
        super(addressSpace, nodeId, browseName, displayName);
        // An asymmetric type; getInverseName() now returns the stored name, even if it is null.
        this.symmetric = false;
        this.inverseName = inverseName;
    }
    
    /**
     * An Object Constructor that sets internal members from parameters.
     * @param nodeId the nodeId
     * @param browseName the browse name
     * @param displayName the display name
     * @param description the description
     * @param isAbstract this is an abstract node
     * @param isSymmetric true if the reference is symmetric, false if asymmetric
     * @param inverseName if the ReferenceType is asymmetric, this is the inverse name
     */
    public UaReferenceTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName, 
    		LocalizedText description, EnumSet<WriteAccess> writeMask,
			EnumSet<WriteAccess> userWriteMask, UaClientReference[] references, UaProperty[] properties,
			Boolean isAbstract, Boolean isSymmetric, LocalizedText inverseName) {
		super(addressSpace, nodeId, browseName, displayName, description, writeMask, userWriteMask, references, properties, isAbstract);
		// Stored as given; a null here makes getInverseName() and setSymmetric() throw when they
		// unbox it.
		this.symmetric = isSymmetric;
		this.inverseName = inverseName;
    }

    /**
     * Construct and initializes a new symmetric ReferenceType.
     * <p>
     * Initial value for the IsAbstract field is set to false.
     * The Symmetric field is set to true.
     * 
     * @param nodeId the node id of the new reference type
     * @param browseName the name of the new reference type
     * @param locale the locale of the displayName of the 
     * 		new reference type
     */
    public UaReferenceTypeImpl(AddressSpace addressSpace, NodeId nodeId, String browseName, Locale locale) {
        super(addressSpace, nodeId, browseName, locale);
    }

    /**
     * Construct and initializes a new asymmetric ReferenceType.
     * <p>
     * Initial value for the isAbstract field is set to false.
     * The isSymmetric field is set to false.
     * 
     * @param nodeId the node id of the new reference type
     * @param browseName the name of the new reference type
     * @param inverseName the inverse name for the reference type used in 
     * 		the inverse direction than displayName
     * @param locale the locale of the displayName and inverse name of the
     * 		new reference type.
     */
    public UaReferenceTypeImpl(AddressSpace addressSpace, NodeId nodeId, String browseName, String inverseName, Locale locale) {
        super(addressSpace, nodeId, browseName, locale);
        symmetric = false;
        // The inverse name uses the same locale as the display name.
        this.inverseName = new LocalizedText(inverseName, locale);
    }
    
    /**
     * Gets the human readable name for the inverse direction.
     *  
     * @return The inverse name. If the type is symmetric, this method returns
     * 		the name (displayname) of this node.
     */
	@Override
	public LocalizedText getInverseName()
	{
		// For symmetric types the stored inverse name is ignored and the display name is returned.
		if (symmetric)
			return getDisplayName();
		else
			return inverseName;
	}
	
    /** {@inheritDoc} */
    @Override
	public final NodeClass getNodeClass() {
		return NodeClass.ReferenceType;
	}

	/** 
	 * Indicates whether the ReferenceType is symmetric. 
	 * 
	 * @return true, if the same human readable name is used for both
     * 		directions, false otherwise.
	 */
	@Override
	public Boolean getSymmetric() {
		return symmetric;
	}

	/**
	 * Reads the attributes from the given {@link NodeAttributes}-object.
	 * Subclasses should override
	 * {@link #setAttributes(NodeAttributes)} to read their attributes from 
	 * {@link NodeAttributes}-derived classes.
	 *  
	 * @param attributes the attributes from which the values are read and
	 * 		stored in this object.
	 */
	public void setAttributes(final ReferenceTypeAttributes attributes)  {
		// The order matters: setInverseName derives symmetry from whether the name is null, then
		// setSymmetric replaces that with the Symmetric attribute and, when it is true, drops the
		// inverse name. Reversed, the inverse name alone would decide symmetry.
		setInverseName(attributes.getInverseName());
		setSymmetric(attributes.getSymmetric());
		super.setAttributes(attributes);
	}
	

	/** 
	 * Sets the inverse name; the reference type becomes asymmetric with a
	 * non-null name and symmetric with null.
	 * 
	 * @param inverseName The human readable name for the reference in the
	 * 		inverse direction.
	 */
	@Override
	public void setInverseName(LocalizedText inverseName) {
		this.inverseName = inverseName;
		// A null name makes the type symmetric and a non-null one makes it asymmetric.
		this.symmetric = inverseName == null;
	}


	/** 
	 * <p>Sets this reference type to be symmetric or asymmetric.</p>
	 * 
	 * <p>In case isSymmetric is set to true, the inverse name is cleared and
	 * {@link #getInverseName()} returns the same name as {@link #getDisplayName()}.</p>
	 * 
	 * @param isSymmetric
	 */
	@Override
	public void setSymmetric(Boolean isSymmetric) {
		this.symmetric = isSymmetric;
		// isSymmetric must not be null, since it is unboxed here. Setting false keeps whatever
		// inverse name was stored.
		if (isSymmetric)
			inverseName = null;
	}
	
	@Override
	public String toString() {
		return super.toString() + String.format(", Symmetric=%s, InverseName=%s", symmetric, inverseName);
	}


	//- Protected interface --------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> attributes) {
		super.initSupportedAttributes(attributes);
		
		attributes.add(Attributes.Symmetric);
		attributes.add(Attributes.InverseName);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void readAttributeValue(UnsignedInteger attributeId, DataValue target) throws StatusException {
		if (attributeId.equals(Attributes.Symmetric)) {
			target.setValue(new Variant(symmetric));
		} else if (attributeId.equals(Attributes.InverseName)) {
			// Reads the field directly, so a symmetric type returns null here, while
			// getInverseName() returns the display name.
			target.setValue(new Variant(inverseName));
		} else {
			super.readAttributeValue(attributeId, target);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId, Object value, StatusCode statusCode, DateTime timestamp, UnsignedShort sourcePicoseconds)
	throws StatusException {
		if (attributeId.equals(Attributes.Symmetric)) {
			// Direct writes bypass the setters, so writing Symmetric does not clear the inverse
			// name and writing InverseName does not change symmetry. A value of the wrong type
			// throws ClassCastException.
			symmetric = (Boolean) value;
		} else if (attributeId.equals(Attributes.InverseName)) {
			inverseName = (LocalizedText) value;
		} else {
			super.writeAttributeValue(attributeId, value, statusCode, timestamp, sourcePicoseconds);
		}
	}

	/** {@inheritDoc} */
	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new ReferenceTypeAttributes());
	}

	/**
	 * Fills the given attributes with the values of this reference type.
	 */
	protected ReferenceTypeAttributes getAttributes(ReferenceTypeAttributes attributes) {
		super.getAttributes(attributes);
		// Uses getInverseName(), so a symmetric type exports its display name, unlike a read of
		// the InverseName attribute.
		attributes.setInverseName(getInverseName());
		attributes.setIsAbstract(getIsAbstract());
		attributes.setSymmetric(getSymmetric());
		return attributes;
	}
}
