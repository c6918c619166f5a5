/*
 * Server-side node of the Object node class that adds the EventNotifier attribute to the attribute
 * handling inherited from UaInstanceNode and offers a method-call entry point. The stored notifier
 * set is combined at read time with the node's HasEventSource references. As a result,
 * getEventNotifier, readAttributeValue and getAttributes all report SubscribeToEvents exactly when
 * such a reference exists in either direction. Writes arrive through setEventNotifier,
 * setAttributes or writeAttributeValue, and each replaces the stored set. Attribute ids other than
 * EventNotifier are passed on to the superclass.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaReference;

public class UaObjectNode extends com.galbevo.ua.server.nodes.UaInstanceNode implements com.galbevo.ua.nodes.UaObject, com.galbevo.ua.server.nodes.UaCallable
{
	/**
	 * Copy-on-write list, so listeners can be added or removed while another thread iterates it;
	 * duplicates are kept, and remove drops only the first occurrence.
	 */
	private final java.util.List<com.galbevo.ua.server.CallableListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<com.galbevo.ua.server.CallableListener>();

	/**
	 * Defines for which Events this Object may referenced as notifier.
	 */
	private java.util.EnumSet<com.galbevo.ua.EventNotifierClass> eventNotifier = com.galbevo.ua.EventNotifierClass.NONE;

	public UaObjectNode(com.galbevo.ua.server.NodeManagerUaNode nodeManager, org.opcfoundation.ua.builtintypes.NodeId nodeId, org.opcfoundation.ua.builtintypes.QualifiedName browseName, org.opcfoundation.ua.builtintypes.LocalizedText displayName)
	{
		super(nodeManager, nodeId, browseName, displayName);
	}

	public UaObjectNode(com.galbevo.ua.server.NodeManagerUaNode nodeManager, org.opcfoundation.ua.builtintypes.NodeId nodeId, String browseName, java.util.Locale locale)
	{
		super(nodeManager, nodeId, browseName, locale);
	}

	@Override
	public void addCallListener(com.galbevo.ua.server.CallableListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public Object[] callMethod(org.opcfoundation.ua.builtintypes.NodeId methodId, Object... parameters) throws com.galbevo.ua.StatusException
	{
		// Wraps each plain argument in a Variant and allocates status and diagnostic arrays of the
		// same length, then delegates to the service-level overload with the internal operation
		// context. For example, two arguments give three arrays of length 2, and the returned
		// Variants are unwrapped back to plain values in order.
		final org.opcfoundation.ua.builtintypes.Variant[] params = new org.opcfoundation.ua.builtintypes.Variant[parameters.length];
		final org.opcfoundation.ua.builtintypes.StatusCode[] currentFailed = new org.opcfoundation.ua.builtintypes.StatusCode[parameters.length];
		final org.opcfoundation.ua.builtintypes.DiagnosticInfo[] currentFailedDiagnostics = new org.opcfoundation.ua.builtintypes.DiagnosticInfo[parameters.length];
		for (int i = 0; i < params.length; i++)
			params[i] = new org.opcfoundation.ua.builtintypes.Variant(parameters[i]);
		final org.opcfoundation.ua.builtintypes.Variant[] results = callMethod(com.galbevo.ua.server.ServiceContext.INTERNAL_OPERATION_CONTEXT, methodId, params, currentFailed, currentFailedDiagnostics);
		final Object[] resultObjects = new Object[results.length];
		for (int i = 0; i < results.length; i++)
			resultObjects[i] = results[i].getValue();
		return resultObjects;
	}

	@Override
	public org.opcfoundation.ua.builtintypes.Variant[] callMethod(com.galbevo.ua.server.ServiceContext serviceContext, org.opcfoundation.ua.builtintypes.NodeId methodId, org.opcfoundation.ua.builtintypes.Variant[] parameters, org.opcfoundation.ua.builtintypes.StatusCode[] failed, org.opcfoundation.ua.builtintypes.DiagnosticInfo[] addressSpaceDiags) throws com.galbevo.ua.StatusException
	{
		// No method is supported at this level: a call through either overload ends here with
		// Bad_MethodInvalid unless a subclass overrides this overload.
		throw new com.galbevo.ua.StatusException(org.opcfoundation.ua.core.StatusCodes.Bad_MethodInvalid);
	}

	@Override
	public org.opcfoundation.ua.core.NodeAttributes getAttributes()
	{
		return getAttributes(new org.opcfoundation.ua.core.ObjectAttributes());
	}

	@SuppressWarnings("unchecked")
	@Override
	public java.util.EnumSet<com.galbevo.ua.EventNotifierClass> getEventNotifier()
	{
		// Clones the stored set so the caller may change the result without changing the field.
		final java.util.EnumSet<com.galbevo.ua.EventNotifierClass> currentEventNotifier = eventNotifier.clone();

		final UaReference[] refs = getReferences(org.opcfoundation.ua.core.Identifiers.HasEventSource, false);
		final UaReference[] refsInverse = getReferences(org.opcfoundation.ua.core.Identifiers.HasEventSource, true);

		// SubscribeToEvents is derived, not stored: it is added when any HasEventSource reference
		// exists in either direction and removed otherwise. For example, a stored set that
		// contains SubscribeToEvents but has no such references comes back without it.
		if (refs.length == 0 && refsInverse.length == 0)
			currentEventNotifier.remove(com.galbevo.ua.EventNotifierClass.SubscribeToEvents);
		else
			currentEventNotifier.add(com.galbevo.ua.EventNotifierClass.SubscribeToEvents);

		return currentEventNotifier;
	}

	@Override
	public com.galbevo.ua.nodes.UaProperty getIcon()
	{
		return getProperty(com.galbevo.ua.nodes.UaObjectType.ICON_PROPERTY);
	}

	@Override
	public final org.opcfoundation.ua.core.NodeClass getNodeClass()
	{
		return org.opcfoundation.ua.core.NodeClass.Object;
	}

	@Override
	public void removeCallListener(com.galbevo.ua.server.CallableListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void setAttributes(org.opcfoundation.ua.core.NodeAttributes attributes)
	{
		// The cast requires ObjectAttributes, and any other NodeAttributes subtype fails with
		// ClassCastException. The event notifier is decoded from the attribute mask before the
		// inherited attributes are applied.
		final org.opcfoundation.ua.core.ObjectAttributes attr = (org.opcfoundation.ua.core.ObjectAttributes) attributes;
		final java.util.EnumSet<com.galbevo.ua.EventNotifierClass> set = com.galbevo.ua.EventNotifierClass.getSet(attr.getEventNotifier());
		setEventNotifier(set);
		super.setAttributes(attributes);
	}

	@Override
	public void setEventNotifier(java.util.EnumSet<com.galbevo.ua.EventNotifierClass> eventNotifier)
	{
		// Keeps the given set itself, so later changes the caller makes to that set show up in
		// this node.
		this.eventNotifier = eventNotifier;
	}

	@Override
	public void setIcon(com.galbevo.ua.nodes.UaProperty property) throws com.galbevo.ua.StatusException
	{
		setPropertyValue(com.galbevo.ua.nodes.UaObjectType.ICON_PROPERTY, property);
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	protected void deleteIfNodeExists(org.opcfoundation.ua.builtintypes.NodeId nodeToDelete)
	{
		// Deletes only when the node manager reports the node; a StatusException from the deletion
		// is caught and dropped, so the caller gets no signal either way.
		if (nodeManager.hasNode(nodeToDelete))
			try
			{
				nodeManager.deleteNode(nodeToDelete, true, true);
			}
			catch (final com.galbevo.ua.StatusException e)
			{
			}
	}

	protected org.opcfoundation.ua.core.NodeAttributes getAttributes(org.opcfoundation.ua.core.ObjectAttributes attributes)
	{
		// Fills the inherited attribute fields first, then the EventNotifier mask from
		// getEventNotifier, so the reported mask includes the reference-derived SubscribeToEvents
		// flag.
		super.getAttributes(attributes);
		final java.util.EnumSet<com.galbevo.ua.EventNotifierClass> set = getEventNotifier();
		attributes.setEventNotifier(com.galbevo.ua.EventNotifierClass.getMask(set));
		return attributes;
	}

	@Override
	protected org.opcfoundation.ua.builtintypes.ExpandedNodeId getDefaultTypeDefinition()
	{
		return new org.opcfoundation.ua.builtintypes.ExpandedNodeId(org.opcfoundation.ua.core.Identifiers.BaseObjectType);
	}

	@Override
	protected void initSupportedAttributes(java.util.List<org.opcfoundation.ua.builtintypes.UnsignedInteger> attrs)
	{
		super.initSupportedAttributes(attrs);
		// Adds EventNotifier to the attributes the superclass lists as supported.
		attrs.add(org.opcfoundation.ua.core.Attributes.EventNotifier);
	}

	@Override
	protected void readAttributeValue(org.opcfoundation.ua.builtintypes.UnsignedInteger attributeId, org.opcfoundation.ua.builtintypes.DataValue value) throws com.galbevo.ua.StatusException
	{
		if (attributeId.equals(org.opcfoundation.ua.core.Attributes.EventNotifier))
		{
			// Reports the computed set, not the stored field, encoded as a mask through getMask.
			final java.util.EnumSet<com.galbevo.ua.EventNotifierClass> set = getEventNotifier();
			value.setValue(new org.opcfoundation.ua.builtintypes.Variant(com.galbevo.ua.EventNotifierClass.getMask(set)));
		}
		else
			super.readAttributeValue(attributeId, value);
	}

	@Override
	protected void writeAttributeValue(org.opcfoundation.ua.builtintypes.UnsignedInteger attributeId, Object value, org.opcfoundation.ua.builtintypes.StatusCode statusCode, org.opcfoundation.ua.builtintypes.DateTime timestamp, org.opcfoundation.ua.builtintypes.UnsignedShort indexRange) throws com.galbevo.ua.StatusException
	{
		if (attributeId.equals(org.opcfoundation.ua.core.Attributes.EventNotifier))
		{
			// Three value shapes are accepted. An EnumSet is stored as-is, an UnsignedByte is
			// decoded through getSet, and an UnsignedInteger is first narrowed with byteValue,
			// which keeps the low eight bits (257 becomes 1). Any other value, including null,
			// replaces the set with the one built from a zero mask.
			if (value instanceof java.util.EnumSet<?>)
			{
				@SuppressWarnings("unchecked")
				final java.util.EnumSet<com.galbevo.ua.EventNotifierClass> ev = (java.util.EnumSet<com.galbevo.ua.EventNotifierClass>) value;
				eventNotifier = ev;
			}
			else if (value instanceof org.opcfoundation.ua.builtintypes.UnsignedByte)
			{
				final byte b = ((org.opcfoundation.ua.builtintypes.UnsignedByte) value).byteValue();
				eventNotifier = com.galbevo.ua.EventNotifierClass.getSet(b);
			}
			else if (value instanceof org.opcfoundation.ua.builtintypes.UnsignedInteger)
			{
				final byte b = ((org.opcfoundation.ua.builtintypes.UnsignedInteger) value).byteValue();
				eventNotifier = com.galbevo.ua.EventNotifierClass.getSet(b);
			}
			else
				eventNotifier = com.galbevo.ua.EventNotifierClass.getSet((byte) 0);
		}
		else
			super.writeAttributeValue(attributeId, value, statusCode, timestamp, indexRange);
	}
}
