/*
 * Server-side ReferenceType node that keeps two coupled attributes, Symmetric and InverseName,
 * next to the inherited type-node attributes. The setters keep the pair consistent: setting an
 * inverse name marks the type non-symmetric, and marking it symmetric clears the name.
 * getInverseName and getAttributes report the display name as the inverse name of a symmetric
 * type. Raw attribute reads and writes go straight to the fields.
 */
package com.galbevo.ua.server.nodes;

public class UaReferenceTypeNode extends com.galbevo.ua.server.nodes.UaTypeNode implements com.galbevo.ua.nodes.UaReferenceType
{
	/**
	 * Used only when symmetric==false.
	 */
	private org.opcfoundation.ua.builtintypes.LocalizedText inverseName = null;
	/**
	 * If true references from the target point back to the source using the same
	 * type - otherwise it has a different inverse ReferenceType, where the
	 * inverse name is given in the {@link #inverseName} attribute.
	 */
	private Boolean symmetric = true;

	public UaReferenceTypeNode(com.galbevo.ua.server.NodeManagerUaNode nodeManager, org.opcfoundation.ua.builtintypes.NodeId nodeId, org.opcfoundation.ua.builtintypes.QualifiedName browseName, org.opcfoundation.ua.builtintypes.LocalizedText displayName)
	{
		super(nodeManager, nodeId, browseName, displayName);
	}

	public UaReferenceTypeNode(com.galbevo.ua.server.NodeManagerUaNode nodeManager, org.opcfoundation.ua.builtintypes.NodeId nodeId, String browseName, java.util.Locale locale)
	{
		super(nodeManager, nodeId, browseName, locale);
	}

	@Override
	public org.opcfoundation.ua.core.NodeAttributes getAttributes()
	{
		return getAttributes(new org.opcfoundation.ua.core.ReferenceTypeAttributes());
	}

	@Override
	public org.opcfoundation.ua.builtintypes.LocalizedText getInverseName()
	{
		// If the link is symmetric, the inverse name is the same as the display
		// name
		if (symmetric)
			return getDisplayName();
		// Reached only when not symmetric; returns the stored name, which is null if symmetric was
		// set false without a name being given.
		return inverseName;
	}

	@Override
	public final org.opcfoundation.ua.core.NodeClass getNodeClass()
	{
		return org.opcfoundation.ua.core.NodeClass.ReferenceType;
	}

	@Override
	public Boolean getSymmetric()
	{
		return symmetric;
	}

	@Override
	public void setAttributes(org.opcfoundation.ua.core.NodeAttributes attributes)
	{
		final org.opcfoundation.ua.core.ReferenceTypeAttributes attr = (org.opcfoundation.ua.core.ReferenceTypeAttributes) attributes;
		// Order matters: the name is applied first and derives symmetric from itself, then the
		// explicit Symmetric attribute overrides that. For example, an inverse name together with
		// Symmetric true ends with the name cleared.
		setInverseName(attr.getInverseName());
		setSymmetric(attr.getSymmetric());
		super.setAttributes(attributes);
	}

	@Override
	public void setInverseName(org.opcfoundation.ua.builtintypes.LocalizedText newInverseName)
	{
		inverseName = newInverseName;
		/**
		 * Set the symmetric property to match the Attribute, Symmetric
		 * definition. The Symmetric property may also be revised using
		 * {@link #setSymmetric(Boolean)}.
		 */
		symmetric = newInverseName == null;
	}

	@Override
	public void setSymmetric(Boolean symmetric)
	{
		// Setting false leaves any existing inverse name in place; setting true discards it.
		this.symmetric = symmetric;
		// If set to true, the inverse name must be null.
		if (symmetric)
			inverseName = null;
	}

	@Override
	public String toString()
	{
		// Prints the stored fields, so a symmetric type shows the stored inverse name, which the
		// setters keep null, rather than its display name.
		return super.toString() + String.format(", Symmetric=%s, InverseName=%s", symmetric, inverseName);
	}

	protected org.opcfoundation.ua.core.ReferenceTypeAttributes getAttributes(org.opcfoundation.ua.core.ReferenceTypeAttributes attributes)
	{
		super.getAttributes(attributes);
		// Goes through getInverseName, so a symmetric type reports its display name here.
		attributes.setInverseName(getInverseName());
		attributes.setIsAbstract(getIsAbstract());
		attributes.setSymmetric(getSymmetric());
		return attributes;
	}

	@Override
	protected void initSupportedAttributes(java.util.List<org.opcfoundation.ua.builtintypes.UnsignedInteger> attrs)
	{
		super.initSupportedAttributes(attrs);
		// Adds Symmetric and InverseName to the attributes the superclass supports.
		attrs.add(org.opcfoundation.ua.core.Attributes.Symmetric);
		attrs.add(org.opcfoundation.ua.core.Attributes.InverseName);
	}

	@Override
	protected void readAttributeValue(org.opcfoundation.ua.builtintypes.UnsignedInteger attributeId, org.opcfoundation.ua.builtintypes.DataValue value) throws com.galbevo.ua.StatusException
	{
		// Reads return the raw fields, unlike getInverseName, so InverseName of a symmetric type
		// is whatever the field currently holds.
		if (attributeId.equals(org.opcfoundation.ua.core.Attributes.Symmetric))
			value.setValue(new org.opcfoundation.ua.builtintypes.Variant(symmetric));
		else if (attributeId.equals(org.opcfoundation.ua.core.Attributes.InverseName))
			value.setValue(new org.opcfoundation.ua.builtintypes.Variant(inverseName));
		else
			super.readAttributeValue(attributeId, value);
	}

	@Override
	protected void writeAttributeValue(org.opcfoundation.ua.builtintypes.UnsignedInteger attributeId, Object value, org.opcfoundation.ua.builtintypes.StatusCode statusCode, org.opcfoundation.ua.builtintypes.DateTime timestamp, org.opcfoundation.ua.builtintypes.UnsignedShort indexRange) throws com.galbevo.ua.StatusException
	{
		// Each write sets one field directly, without the setters' coupling, so writing Symmetric
		// true keeps any stored inverse name. The casts require a Boolean or LocalizedText, and a
		// non-null value of another type throws ClassCastException.
		if (attributeId.equals(org.opcfoundation.ua.core.Attributes.Symmetric))
			symmetric = (Boolean) value;
		else if (attributeId.equals(org.opcfoundation.ua.core.Attributes.InverseName))
			inverseName = (org.opcfoundation.ua.builtintypes.LocalizedText) value;
		else
			super.writeAttributeValue(attributeId, value, statusCode, timestamp, indexRange);
	}
}
