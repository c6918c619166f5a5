/*
 * Method node that holds Executable and UserExecutable flags, both true at first, and serves them
 * through attribute reads and writes and the MethodAttributes bundle. Input and output arguments
 * are read from properties browsed as InputArguments and OutputArguments. decodeArguments accepts
 * either Argument arrays or ExtensionObject arrays, and decodes the latter with the encoder
 * context of the node manager table.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.MethodArgumentException;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.MethodAttributes;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.encoding.DecodingException;

public class UaMethodNode extends BaseNode implements UaMethod {

	// --------------------------------------------------------------------------
	// Static fields
	protected static final QualifiedName INPUT_ARGUMENTS = new QualifiedName("InputArguments");
	/**
	 * Browse names of the properties that getInputArguments and getOutputArguments read.
	 */
	protected static final QualifiedName OUTPUT_ARGUMENTS = new QualifiedName("OutputArguments");

	// Instance Fields: --------------------------------------------------------
	private Boolean executable = true;

	/**
	 * Kept separately from executable, and no code here ties the two flags together.
	 */
	private Boolean userExecutable = true;

	public UaMethodNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	public UaMethodNode(NodeManagerUaNode nodeManager, NodeId nodeId, String displayName, Locale locale) {
		super(nodeManager, nodeId, displayName, locale);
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
		// A method without an InputArguments property yields an empty array rather than null.
		return decodeArguments(getProperty(INPUT_ARGUMENTS));
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.Method;
	}

	@Override
	public Argument[] getOutputArguments() throws MethodArgumentException {
		return decodeArguments(getProperty(OUTPUT_ARGUMENTS));
	}

	@Override
	public Boolean getUserExecutable() {
		return userExecutable;
	}

	@Override
	public void setAttributes(NodeAttributes attributes) {
		// The attributes must be MethodAttributes, or the cast throws. Only Executable is taken
		// from the bundle, and UserExecutable keeps its current value.
		setExecutable(((MethodAttributes) attributes).getExecutable());
		super.setAttributes(attributes);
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

	/**
	 * Reads the arguments from an argument property, decoding them from
	 * extension objects when needed.
	 * 
	 * @param property
	 * @return the arguments, or an empty array if the property has no value
	 * @throws MethodArgumentException
	 */
	private Argument[] decodeArguments(UaProperty property) throws MethodArgumentException {
		// A missing property or a null value gives an empty array.
		if ((property == null) || (property.getValue().isNull()))
			return new Argument[0];

		// The raw Java value inside the property's Variant.
		Object argU = property.getValue().getValue().getValue();
		if (argU instanceof Argument[])
			return (Argument[]) argU;
		ExtensionObject[] arguments;
		try {
			// A value that is neither Argument[] nor ExtensionObject[], such as a single
			// ExtensionObject, fails this cast and is reported as MethodArgumentException.
			arguments = (ExtensionObject[]) argU;
		} catch (ClassCastException ex) {
			throw new MethodArgumentException("Property does not contain argument values.");
		}
		// A null array is treated as zero arguments.
		int count = arguments == null ? 0 : arguments.length;
		Argument[] result = new Argument[count];

		for (int i = 0; i < count; i++) {
			try {
				// Each element is decoded separately, and a failure reports its zero-based index,
				// for example #2 for the third argument.
				result[i] = (Argument) arguments[i].decode(nodeManager.getNodeManagerTable().getEncoderContext());
			} catch (DecodingException e) {
				throw new MethodArgumentException("Cannot decode argument value #" + i);
			}
		}

		return result;
	}

	/**
	 * Handles General Method Attributes.
	 * 
	 * @return An object containing all node attributes.
	 */
	protected NodeAttributes getAttributes(MethodAttributes attributes) {
		// The superclass fills the common node attributes first, then the two method flags are
		// added.
		super.getAttributes(attributes);

		// Set the MethodNode attributes and return the attributes object.
		attributes.setExecutable(getExecutable());
		attributes.setUserExecutable(getUserExecutable());

		return attributes;
	}

	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> supportedAttributes) {
		super.initSupportedAttributes(supportedAttributes);
		// Advertises the two flags that readAttributeValue and writeAttributeValue handle
		// themselves.
		supportedAttributes.add(Attributes.Executable);
		supportedAttributes.add(Attributes.UserExecutable);

	}

	@Override
	protected void readAttributeValue(UnsignedInteger attributeId, DataValue value) throws StatusException {
		// Executable and UserExecutable are answered from the fields, and every other attribute is
		// passed to the superclass.
		if (attributeId.equals(Attributes.Executable))
			value.setValue(new Variant(executable));
		else if (attributeId.equals(Attributes.UserExecutable))
			value.setValue(new Variant(userExecutable));
		else
			super.readAttributeValue(attributeId, value);
	}

	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId, Object value, StatusCode status, DateTime timestamp, UnsignedShort picoseconds)
			throws StatusException {
		// The value is cast to Boolean, so a non-Boolean value throws ClassCastException. Status,
		// timestamp and picoseconds are ignored for these two attributes.
		if (attributeId.equals(Attributes.Executable))
			executable = (Boolean) value;
		else if (attributeId.equals(Attributes.UserExecutable))
			userExecutable = (Boolean) value;
		else
			super.writeAttributeValue(attributeId, value, status, timestamp, picoseconds);
	}
}
