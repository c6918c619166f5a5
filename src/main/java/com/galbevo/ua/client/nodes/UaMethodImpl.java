/*
 * Client-side model of a method node. It holds the Executable and UserExecutable flags and derives
 * the input and output argument lists from the node's InputArguments and OutputArguments
 * properties. The two flags are exposed through getters and setters and copied into and out of
 * MethodAttributes. They are also served through the attribute read and write hooks, which handle
 * those two ids here and pass every other id to the superclass. toArguments turns a property value
 * into an Argument array: it accepts values already typed as Arguments, structures that can be
 * cast, or extension objects decoded with the client's encoder context.
 */
package com.galbevo.ua.client.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.MethodArgumentException;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaProperty;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.MethodAttributes;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.encoding.DecodingException;

public class UaMethodImpl extends UaNodeImpl implements UaMethod {
	/**
	 * Browse names passed to getProperty to find the two argument lists.
	 */
	private static final QualifiedName INPUT_ARGUMENTS = new QualifiedName("InputArguments");
	private static final QualifiedName OUTPUT_ARGUMENTS = new QualifiedName("OutputArguments");
	/**
	 * Boxed so that a null coming from attributes or a write can be held; the constructors that
	 * take no flags leave both at true.
	 */
	private Boolean executable = true;
	private Boolean userExecutable = true;

	public UaMethodImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	public UaMethodImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName, LocalizedText description, EnumSet<WriteAccess> writable,
			EnumSet<WriteAccess> userWritable, UaClientReference[] references, UaProperty[] properties,
			Boolean executable, Boolean userExecutable) {
		super(addressSpace, nodeId, browseName, displayName, description, writable, userWritable, references,
				properties);
		this.executable = executable;
		this.userExecutable = userExecutable;
	}

	public UaMethodImpl(AddressSpace addressSpace, NodeId nodeId, String browseName, Locale locale) {
		super(addressSpace, nodeId, browseName, locale);
	}

	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new MethodAttributes());
	}

	@Override
	public Boolean getExecutable() {
		return executable;
	}

	@Override
	public Argument[] getInputArguments() throws MethodArgumentException {
		// A method with no InputArguments property gets an empty array, not null.
		return toArguments(getProperty(INPUT_ARGUMENTS));
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.Method;
	}

	@Override
	public Argument[] getOutputArguments() throws MethodArgumentException {
		return toArguments(getProperty(OUTPUT_ARGUMENTS));
	}

	@Override
	public Boolean getUserExecutable() {
		return userExecutable;
	}

	/**
	 * The base attributes are applied first through the superclass, before the two method-specific
	 * flags.
	 */
	public void setAttributes(MethodAttributes attributes) {
		super.setAttributes(attributes);
		// Executable and UserExecutable are both copied from the attributes.
		setExecutable(attributes.getExecutable());
		setUserExecutable(attributes.getUserExecutable());
	}

	@Override
	public void setExecutable(Boolean executable) {
		this.executable = executable;
	}

	@Override
	public void setUserExecutable(Boolean userExecutable) {
		this.userExecutable = userExecutable;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private Argument[] toArguments(UaProperty property) throws MethodArgumentException {
		// A missing property or a null value gives an empty array, so a method without arguments
		// needs no property at all.
		if (property == null || property.getValue().isNull())
			return new Argument[0];
		// Only array values are accepted; a single scalar value is rejected with the property's
		// browse name.
		if (!property.getValue().getValue().isArray())
			throw new MethodArgumentException("Property is not an array: " + property.getBrowseName());
		final Object value = property.getValue().getValue().getValue();
		// Values already decoded as Arguments are returned as they are, with no per-element
		// conversion.
		if (value instanceof Argument[])
			return (Argument[]) value;
		// The result length comes from the raw array; for example, three ExtensionObjects give a
		// three-element Argument array filled by index.
		final Argument[] arguments = new Argument[((Object[]) value).length];
		if (value instanceof Structure[]) {
			final Structure[] v = (Structure[]) value;
			for (int j = 0; j < arguments.length; j++)
				try {
					// Each element must itself be an Argument; any other structure type fails with
					// its index and value in the message.
					arguments[j] = (Argument) v[j];
				} catch (final ClassCastException e) {
					throw new MethodArgumentException("Cannot cast argument value #" + j + " " + v[j]);
				}
		} else if (value instanceof ExtensionObject[]) {
			final ExtensionObject[] v = (ExtensionObject[]) value;
			for (int j = 0; j < arguments.length; j++)
				try {
					// Decoding goes through the address space's client to get the encoder context;
					// a decoding failure reports the failing index.
					arguments[j] = (Argument) v[j].decode(addressSpace.getClient().getEncoderContext());
				} catch (final DecodingException e) {
					throw new MethodArgumentException("Cannot decode argument value #" + j);
				}
		} else
			throw new MethodArgumentException("Cannot cast arguments from " + value);
		return arguments;
	}

	/**
	 * Fills the base fields through the superclass and then adds both flags; getAttributes() calls
	 * this with a fresh MethodAttributes.
	 */
	protected NodeAttributes getAttributes(MethodAttributes a) {
		super.getAttributes(a);
		a.setExecutable(getExecutable());
		a.setUserExecutable(getUserExecutable());
		return a;
	}

	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> attributes) {
		// Appends to the superclass list, so the two method attribute ids follow the base ones.
		super.initSupportedAttributes(attributes);
		attributes.add(Attributes.Executable);
		attributes.add(Attributes.UserExecutable);
	}

	@Override
	protected void readAttributeValue(UnsignedInteger attributeId, DataValue v) throws StatusException {
		// Each flag is wrapped in a Variant as it is, null included; any other attribute id is
		// read by the superclass.
		if (attributeId.equals(Attributes.Executable))
			v.setValue(new Variant(executable));
		else if (attributeId.equals(Attributes.UserExecutable))
			v.setValue(new Variant(userExecutable));
		else
			super.readAttributeValue(attributeId, v);
	}

	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId, Object value, StatusCode statusCode,
			DateTime sourceTimestamp, UnsignedShort sourcePicoseconds) throws StatusException {
		// The value is cast to Boolean, so a write of another type throws ClassCastException; the
		// status code and timestamps are not used for these two ids.
		if (attributeId.equals(Attributes.Executable))
			executable = (Boolean) value;
		else if (attributeId.equals(Attributes.UserExecutable))
			userExecutable = (Boolean) value;
		else
			super.writeAttributeValue(attributeId, value, statusCode, sourceTimestamp, sourcePicoseconds);
	}

}
