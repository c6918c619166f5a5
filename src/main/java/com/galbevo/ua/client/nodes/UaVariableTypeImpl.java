package com.galbevo.ua.client.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariableType;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.VariableTypeAttributes;

/**
 * Implementation for a client UA VariableType node.
 *
 * @see UaNode
 * @see UaType
 */
public class UaVariableTypeImpl extends UaTypeImpl implements UaVariableType {

	/**
	 * Set only by setDataType, never looked up from the address space, so it stays null when only
	 * an id was given.
	 */
	private UaType dataType;
	private UnsignedInteger[] arrayDimensions = null;
	/**
	 * BaseDataType until set, although the full constructor overwrites it with its argument even
	 * when that is null.
	 */
	private NodeId dataTypeId = Identifiers.BaseDataType;
	/**
	 * Null unless a constructor or setter supplies it, and the Value read dereferences it without
	 * a check.
	 */
	private DataValue value;
	/**
	 * -2 is the starting rank here, unlike the -1 used by UaVariableImpl.
	 */
	private Integer valueRank = -2;

	/**
	 * <p>
	 * Constructor for UaVariableTypeImpl.
	 * </p>
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param browseName
	 *            a {@link org.opcfoundation.ua.builtintypes.QualifiedName}
	 *            object.
	 * @param displayName
	 *            a {@link org.opcfoundation.ua.builtintypes.LocalizedText}
	 *            object.
	 */
	public UaVariableTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * Constructor for UaVariableTypeImpl.
	 * 
	 * @param addressSpace
	 * @param nodeId
	 * @param browseName
	 * @param displayName
	 * @param description
	 * @param writeMask
	 * @param userWriteMask
	 * @param references
	 * @param properties
	 * @param value
	 * @param dataTypeId
	 * @param valueRank
	 * @param arrayDimensions
	 * @param isAbstract
	 */
	public UaVariableTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName, LocalizedText description, EnumSet<WriteAccess> writeMask,
			EnumSet<WriteAccess> userWriteMask, UaClientReference[] references, UaProperty[] properties, DataValue value,
			NodeId dataTypeId, Integer valueRank, UnsignedInteger[] arrayDimensions, Boolean isAbstract) {
		super(addressSpace, nodeId, browseName, displayName, description, writeMask, userWriteMask, references,
				properties, isAbstract);
		this.value = value;
		this.dataTypeId = dataTypeId;
		// Auto-unboxing of a null valueRank is not an issue here because the field is a boxed
		// Integer.
		this.valueRank = valueRank;
		this.arrayDimensions = arrayDimensions;
	}

	/**
	 * Constructor for UaVariableTypeImpl.
	 * 
	 * @param addressSpace
	 * @param nodeId
	 * @param name
	 * @param locale
	 */
	public UaVariableTypeImpl(AddressSpace addressSpace, NodeId nodeId, String name, Locale locale) {
		// The same name is used for both the browse name and the localized display name.
		this(addressSpace, nodeId, new QualifiedName(name), new LocalizedText(name, locale));
	}

	/**
	 * <p>getArrayDimensions.</p>
	 *
	 * @return an array of {@link org.opcfoundation.ua.builtintypes.UnsignedInteger} objects.
	 */
	@Override
	public UnsignedInteger[] getArrayDimensions() {
		return arrayDimensions;
	}

	/**
	 * <p>
	 * getAttributes.
	 * </p>
	 *
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#getAttributes()
	 * @return a {@link org.opcfoundation.ua.core.NodeAttributes}
	 *         object.
	 */
	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new VariableTypeAttributes());
	}

	/**
	 * Returns the data type, or null if it has not been set.
	 * 
	 * @see com.galbevo.ua.nodes.UaVariable#getDataType()
	 */
	@Override
	public UaType getDataType() {
		return dataType;
	}

	/**
	 * <p>
	 * getDataTypeId.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#getDataTypeId()
	 * @return a {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *         object.
	 */
	@Override
	public NodeId getDataTypeId() {
		return dataTypeId;
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.VariableType;
	}

	/**
	 * <p>
	 * getValue.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#getValue()
	 * @return a {@link org.opcfoundation.ua.builtintypes.DataValue}
	 *         object.
	 */
	@Override
	public DataValue getValue() {
		return value;
	}

	/**
	 * <p>
	 * getValueRank.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#getValueRank()
	 * @return a {@link java.lang.Integer} object.
	 */
	@Override
	public Integer getValueRank() {
		return valueRank;
	}

	/** {@inheritDoc} */
	@Override
	public void setArrayDimensions(UnsignedInteger[] arrayDimensions) {
		this.arrayDimensions = arrayDimensions;
	}

	/**
	 * <p>
	 * setAttribute.
	 * </p>
	 *
	 * @param attributeId
	 *            a {@link org.opcfoundation.ua.builtintypes.UnsignedInteger} object.
	 * @param value
	 *            a {@link org.opcfoundation.ua.builtintypes.DataValue} object.
	 * @throws com.galbevo.ua.StatusException
	 *             if any.
	 */
	@Override
	public void setAttribute(UnsignedInteger attributeId, DataValue value) throws StatusException {
		if (attributeId.equals(Attributes.Value)) {
			setValue(value);
			return;
		}
		super.setAttribute(attributeId, value);
	}

	/**
	 * Set the attributes of this variable type object.
	 * 
	 * @param attributes
	 */
	public void setAttributes(VariableTypeAttributes attributes) {
		// Subclass fields are applied before the base attributes; this is the reverse of the order
		// used in UaVariableImpl.
		setArrayDimensions(attributes.getArrayDimensions());
		setDataTypeId(attributes.getDataType());
		// A missing Variant still yields a non-null DataValue, so supportsAttribute then reports
		// Value as unsupported.
		setValue(new DataValue(attributes.getValue()));
		// Unboxes the rank, so a null ValueRank in the attributes throws NullPointerException.
		setValueRank(attributes.getValueRank());
		setIsAbstract(attributes.getIsAbstract());
		super.setAttributes(attributes);
	}

	/**
	 * <p>
	 * setDataType.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#setDataType(com.galbevo.ua.nodes.UaType)
	 * @param dataType
	 *            a {@link com.galbevo.ua.nodes.UaType} object.
	 */
	@Override
	public void setDataType(UaType dataType) {
		// Throws NullPointerException on a null type. Unlike UaVariableImpl, the type definition
		// is never changed here.
		setDataTypeId(dataType.getNodeId());
		this.dataType = dataType;
	}

	/**
	 * <p>
	 * setDataTypeId.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#setDataTypeId(org.opcfoundation.ua.builtintypes.NodeId)
	 * @param id
	 *            a {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 */
	@Override
	public void setDataTypeId(NodeId id) {
		dataTypeId = id;
	}

	/**
	 * <p>
	 * setValue.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#setValue(org.opcfoundation.ua.builtintypes.DataValue)
	 * @param value
	 *            a {@link org.opcfoundation.ua.builtintypes.DataValue} object.
	 */
	@Override
	public void setValue(DataValue value) {
		// Stored as given, without an equality check; null is accepted.
		this.value = value;
	}

	/**
	 * <p>
	 * setValue.
	 * </p>
	 *
	 * @param newValue
	 *            a {@link java.lang.Object} object.
	 * @throws com.galbevo.ua.StatusException
	 *             if any.
	 */
	@Override
	public void setValue(Object newValue) throws StatusException {
		DataValue dv;
		if (newValue instanceof DataValue) {
			dv = (DataValue) newValue;
		}
		else {
			Variant v;
			if (newValue instanceof Variant) {
				v = (Variant) newValue;
			}
			else {
				v = new Variant(newValue);
			}
			dv = new DataValue(v);
		}
		setValue(dv);
	}

	/**
	 * <p>
	 * setValueRank.
	 * </p>
	 *
	 * @see com.galbevo.ua.nodes.UaVariable#setValueRank(int)
	 * @param rank
	 *            a int.
	 */
	@Override
	public void setValueRank(int rank) {
		this.valueRank = rank;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsAttribute(UnsignedInteger attributeId) {
		if (attributeId.equals(Attributes.Value)) {
			// Value counts as supported only when a DataValue with a non-null Variant is present.
			if (value != null && value.getValue() != null) {
				return true;
			}
			return false;
		}
		if (attributeId.equals(Attributes.ArrayDimensions)) {
			// A null or empty dimensions array is reported as unsupported, matching the read path
			// below.
			if (arrayDimensions == null || arrayDimensions.length == 0) {
				return false;
			}
			return true;
		}
		return super.supportsAttribute(attributeId);
	}

	/**
	 * <p>
	 * toString.
	 * </p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	@Override
	public String toString() {
		return super.toString() + String.format(", DataType=%s, ValueRank=%s, ArrayDimensions=%s, Value=%s", dataTypeId,
				valueRank, arrayDimensions, value);
	}

	/**
	 * <p>
	 * getAttributes.
	 * </p>
	 *
	 * @param attributes
	 *            a {@link org.opcfoundation.ua.core.VariableTypeAttributes}
	 *            object.
	 * @return a {@link org.opcfoundation.ua.core.VariableTypeAttributes}
	 *         object.
	 */
	protected VariableTypeAttributes getAttributes(VariableTypeAttributes attributes) {
		super.getAttributes(attributes);
		attributes.setArrayDimensions(getArrayDimensions());
		attributes.setDataType(getDataTypeId());
		attributes.setIsAbstract(getIsAbstract());
		// Leaves the value null when no value has been set.
		attributes.setValue(getValue() == null ? null : getValue().getValue());
		attributes.setValueRank(getValueRank());
		return attributes;
	}

	/** {@inheritDoc} */
	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> attributes) {
		super.initSupportedAttributes(attributes);
		attributes.add(Attributes.Value);
		attributes.add(Attributes.DataType);
		attributes.add(Attributes.ValueRank);
		attributes.add(Attributes.ArrayDimensions);
	}

	/** {@inheritDoc} */
	@Override
	protected void readAttributeValue(UnsignedInteger attributeId, DataValue value) throws StatusException {
		if (attributeId.equals(Attributes.DataType)) {
			value.setValue(new Variant(dataTypeId));
		}
		else if (attributeId.equals(Attributes.ValueRank)) {
			value.setValue(new Variant(valueRank));
		}
		else if (attributeId.equals(Attributes.Value)) {
			// Uses only the cached value, with no server round trip; throws NullPointerException
			// if value is null.
			value.setValue(getValue().getValue());
			value.setSourceTimestamp(getValue().getSourceTimestamp());
			value.setSourcePicoseconds(getValue().getSourcePicoseconds());
			value.setServerTimestamp(getValue().getServerTimestamp());
			value.setServerPicoseconds(getValue().getServerPicoseconds());
			value.setStatusCode(getValue().getStatusCode());
		}
		else if (attributeId.equals(Attributes.ArrayDimensions)) {
			// Empty or missing dimensions are rejected with Bad_AttributeIdInvalid, matching
			// supportsAttribute.
			if (arrayDimensions == null || arrayDimensions.length == 0) {
				throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
			}
			value.setValue(new Variant(arrayDimensions));
		}
		else {
			super.readAttributeValue(attributeId, value);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId, Object value, StatusCode statusCode,
			DateTime timestamp, UnsignedShort sourcePicoseconds) throws StatusException {
		// Cast failures from wrong value types are reported as Bad_InvalidArgument.
		try {
			if (attributeId.equals(Attributes.DataType)) {
				if (value instanceof NodeId) {
					setDataTypeId((NodeId) value);
				}
				else if (value instanceof ExpandedNodeId) {
					try {
						// ExpandedNodeIds are resolved to local NodeIds through the namespace
						// table.
						setDataTypeId(addressSpace.getNamespaceTable().toNodeId((ExpandedNodeId) value));
					}
					catch (ServiceResultException e) {
						throw new StatusException(e);
					}
				}
				else {
					throw new StatusException("Cannot set NodeId to the specified value", StatusCodes.Bad_InvalidArgument);
				}
			}
			else if (attributeId.equals(Attributes.ValueRank)) {
				valueRank = (Integer) value;
			}
			else if (attributeId.equals(Attributes.ArrayDimensions)) {
				arrayDimensions = (UnsignedInteger[]) value;
			}
			else {
				super.writeAttributeValue(attributeId, value, statusCode, timestamp, sourcePicoseconds);
			}
		}
		catch (final RuntimeException e) {
			throw new StatusException("Cannot write value", StatusCodes.Bad_InvalidArgument, null, e);
		}
	}
}
