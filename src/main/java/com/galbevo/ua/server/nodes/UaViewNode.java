/*
 * Models a view node whose own attributes are a containsNoLoops flag and an event notifier set,
 * both available through typed accessors, generic attribute reads and writes, and the bulk
 * ViewAttributes path. The event notifier is held as an EnumSet of EventNotifierClass and is
 * converted to a numeric mask through EventNotifierClass.getMask whenever it is exported or read,
 * and back through getSet when it is imported. Property nodes are refused in two places: in
 * addProperty, and when any HasProperty reference is about to be added. All other attribute ids
 * are passed on to BaseNode.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.EventNotifierClass;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaView;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ViewAttributes;

public class UaViewNode extends BaseNode implements UaView {
	/**
	 * This is the browse name used both to look up the ViewVersion property and to set its value.
	 */
	private static QualifiedName viewVersionName = new QualifiedName(
			"ViewVersion");

	private boolean containsNoLoops = false;

	/**
	 * The notifier starts out as EventNotifierClass.NONE.
	 */
	private EnumSet<EventNotifierClass> eventNotifier = EventNotifierClass.NONE;

	public UaViewNode(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nm, nodeId, browseName, displayName);
	}

	public UaViewNode(NodeManagerUaNode nm, NodeId nodeId, String browseName, Locale locale) {
		super(nm, nodeId, browseName, locale);
	}

	@Override
	public UaReference addProperty(UaProperty property) {
		// Every call to addProperty throws, whatever property is passed in.
		throw new IllegalArgumentException(
				"Cannot add property nodes to a View node");
	}

	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new ViewAttributes());
	}

	@Override
	public Boolean getContainsNoLoops() {
		return containsNoLoops;
	}

	@Override
	public EnumSet<EventNotifierClass> getEventNotifier() {
		return eventNotifier;
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.View;
	}

	@Override
	public UaProperty getViewVersion() {
		return getProperty(viewVersionName);
	}

	@Override
	public void setAttributes(NodeAttributes attributes) {
		ViewAttributes a = (ViewAttributes) attributes;
		setContainsNoLoops(a.getContainsNoLoops());
		// The numeric notifier from the attributes object is converted into an EnumSet before it
		// is stored.
		setEventNotifier(EventNotifierClass.getSet(a.getEventNotifier()));
		super.setAttributes(a);
	}

	@Override
	public void setContainsNoLoops(Boolean containsNoLoops) {
		// A null argument causes a NullPointerException here when it is unboxed into the primitive
		// field.
		this.containsNoLoops = containsNoLoops;
	}

	@Override
	public void setEventNotifier(EnumSet<EventNotifierClass> eventNotifier) {
		this.eventNotifier = eventNotifier;
	}

	/**
	 * Retrieves a string representation of the object.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected boolean beforeAddReference(UaReference reference) {
		// This check is made before the superclass sees the reference, so a HasProperty reference
		// of any origin is rejected with an exception rather than being added.
		if (reference.getReferenceTypeId().equals(Identifiers.HasProperty))
			throw new IllegalArgumentException(
					"Cannot add property nodes to a View node");
		return super.beforeAddReference(reference);
	}

	protected NodeAttributes getAttributes(ViewAttributes a) {
		super.getAttributes(a);
		a.setContainsNoLoops(getContainsNoLoops());
		// The EnumSet is flattened back into the numeric mask that ViewAttributes carries.
		a.setEventNotifier(EventNotifierClass.getMask(getEventNotifier()));
		return a;
	}

	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> a) {
		super.initSupportedAttributes(a);
		a.add(Attributes.ContainsNoLoops);
		a.add(Attributes.EventNotifier);
	}

	@Override
	protected void readAttributeValue(UnsignedInteger attributeId,
			DataValue value) throws StatusException {
		if (attributeId.equals(Attributes.ContainsNoLoops))
			value.setValue(new Variant(containsNoLoops));
		else if (attributeId.equals(Attributes.EventNotifier))
			value.setValue(new Variant(EventNotifierClass
					.getMask(eventNotifier)));
		else
			super.readAttributeValue(attributeId, value);
	}

	protected void setViewVersion(Integer value) throws StatusException {
		setPropertyValue(viewVersionName, value);
	}

	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId,
			Object value, StatusCode status, DateTime timestamp,
			UnsignedShort picoseconds) throws StatusException {
		// EventNotifier
		if (attributeId.equals(Attributes.EventNotifier)) {
			// An EnumSet is stored as it is, without being copied.
			if (value instanceof EnumSet<?>)
				eventNotifier = (EnumSet<EventNotifierClass>) value;
			else {
				// Any value that is neither an UnsignedByte nor an UnsignedInteger falls back to a
				// mask of 0, so an unrecognised type silently resets the notifier instead of
				// failing.
				byte b = 0;
				if (value instanceof UnsignedByte)
					b = ((UnsignedByte) value).byteValue();
				else if (value instanceof UnsignedInteger)
					b = ((UnsignedInteger) value).byteValue();
				// For an UnsignedInteger, only the byte returned by byteValue() is used to build
				// the set.
				eventNotifier = EventNotifierClass.getSet(b);
			}
		} else
			super.writeAttributeValue(attributeId, value, status, timestamp,
					picoseconds);
	}
}
