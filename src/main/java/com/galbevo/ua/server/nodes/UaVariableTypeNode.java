/*
 * Models a variable type node whose type-specific attributes (data type, value rank, array
 * dimensions and default value) live in fields and are reached in two ways: through typed getters
 * and setters, and through generic attribute reads and writes keyed by attribute id. The bulk
 * NodeAttributes path (getAttributes and setAttributes) copies all of these fields to and from a
 * VariableTypeAttributes object, then hands the common fields to the superclass. The value is kept
 * as a Variant, and every setter turns a missing value into Variant.NULL. Array dimensions can be
 * stored explicitly; if none are stored, they are derived from the value rank.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariableType;
import com.galbevo.ua.server.NodeManagerUaNode;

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
import org.opcfoundation.ua.utils.AttributesUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UaVariableTypeNode extends UaTypeNode implements
		UaVariableType {

	private static final Logger logger = LoggerFactory
			.getLogger(UaVariableTypeNode.class);

	/**
	 * Builds one dimension per rank for positive ranks only; for example, rank 2 gives [0, 0],
	 * while the default rank -2 or any rank of 0 or below gives null.
	 */
	static UnsignedInteger[] createArrayDimensions(Integer valueRank) {
		if (valueRank > 0) {
			final UnsignedInteger[] arrayDimensions = new UnsignedInteger[valueRank];
			// Every dimension is given as 0, i.e. of unknown length.
			for (int i = 0; i < arrayDimensions.length; i++) {
				arrayDimensions[i] = UnsignedInteger.ZERO;
			}
			return arrayDimensions;
		}
		return null;
	}

	private UaType dataType;
	private UnsignedInteger[] arrayDimensions = null;
	/**
	 * Until a data type is set, the data type id is BaseDataType.
	 */
	private NodeId dataTypeId = Identifiers.BaseDataType;
	private Variant value = Variant.NULL;
	private Integer valueRank = -2;

	public UaVariableTypeNode(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nm, nodeId, browseName, displayName);
	}

	public UaVariableTypeNode(NodeManagerUaNode nm, NodeId nodeId, String browseName, Locale locale) {
		super(nm,nodeId, browseName, locale);
	}

	@Override
	public UnsignedInteger[] getArrayDimensions() {
		// Dimensions that were stored explicitly take precedence over dimensions derived from the
		// value rank.
		if (arrayDimensions != null)
			return arrayDimensions;
		return UaVariableTypeNode.createArrayDimensions(getValueRank());
	}

	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new VariableTypeAttributes());
	}

	@Override
	public UaType getDataType() {
		return dataType;
	}

	@Override
	public NodeId getDataTypeId() {
		return dataTypeId;
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.VariableType;
	}

	@Override
	public DataValue getValue() {
		if (value == null)
			return new DataValue(new StatusCode(StatusCodes.Bad_AttributeIdInvalid));
		// The source timestamp is the fixed INITIALIZATION_TIME and the server timestamp is the
		// current time, so each read gets a fresh DataValue.
		return new DataValue(value, StatusCode.GOOD, INITIALIZATION_TIME, DateTime.currentTime());
	}

	@Override
	public Integer getValueRank() {
		return valueRank;
	}

	@Override
	public void setArrayDimensions(UnsignedInteger[] arrayDimensions) {
		this.arrayDimensions = arrayDimensions;
	}

	@Override
	public void setAttributes(NodeAttributes attributes) {
		// The cast means the caller must pass VariableTypeAttributes, otherwise a
		// ClassCastException is thrown; the value is wrapped in a DataValue so the null handling
		// in setValue(DataValue) applies.
		VariableTypeAttributes a = (VariableTypeAttributes) attributes;
		setArrayDimensions(a.getArrayDimensions());
		setDataTypeId(a.getDataType());
		setValue(new DataValue(a.getValue()));
		setValueRank(a.getValueRank());
		setIsAbstract(a.getIsAbstract());
		super.setAttributes(a);
	}

	@Override
	public void setDataType(UaType dataType) {
		// The id is taken from the given type, so a null dataType fails here before the field
		// changes.
		setDataTypeId(dataType.getNodeId());
		this.dataType = dataType;
	}

	@Override
	public void setDataTypeId(NodeId dataType) {
		this.dataTypeId = dataType;
	}

	/**
	 * Sets the value; a null DataValue or value is stored as Variant.NULL.
	 *
	 * @param value
	 *            the value to set
	 */
	@Override
	public void setValue(final DataValue value) {
		// Only the Variant is kept, so the status and timestamps of the given DataValue are
		// dropped.
		this.value = (value != null && value.getValue() != null)? value
				.getValue() : Variant.NULL;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	@Override
	public void setValue(Object value) throws StatusException {
		// A DataValue is used as given, a Variant is wrapped once, and any other object is first
		// wrapped in a new Variant, so every path ends in setValue(DataValue).
		DataValue v = (value instanceof DataValue) ? (DataValue) value
				: new DataValue(value instanceof Variant ? (Variant) value
						: new Variant(value));
		setValue(v);
	}

	@Override
	public void setValueRank(int valueRank) {
		this.valueRank = valueRank;
	}

	/**
	 * Retrieves a string representation of the object.
	 */
	@Override
	public String toString() {
		return super.toString()
				+ String.format(
						", DataType=%s, ValueRank=%s, ArrayDimensions=%s, Value=%s",
						dataTypeId, valueRank, arrayDimensions, value);
	}

	protected VariableTypeAttributes getAttributes(
			VariableTypeAttributes attrs) {
		// The superclass fills the common node attributes first, and then the type-specific fields
		// are added on top.
		super.getAttributes(attrs);
		attrs.setArrayDimensions(getArrayDimensions());
		attrs.setDataType(getDataTypeId());
		attrs.setIsAbstract(getIsAbstract());
		// The value is taken from getValue() rather than from the field, so the derived
		// DataValue's Variant is what gets exported.
		attrs.setValue(getValue().getValue());
		attrs.setValueRank(getValueRank());
		return attrs;
	}

	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> a) {
		super.initSupportedAttributes(a);
		a.add(Attributes.Value);
		a.add(Attributes.DataType);
		a.add(Attributes.ValueRank);
		a.add(Attributes.ArrayDimensions);
	}

	@Override
	protected void readAttributeValue(UnsignedInteger attributeId,
			DataValue value) throws StatusException {
		// DataType
		if (attributeId.equals(Attributes.DataType))
			value.setValue(new Variant(dataTypeId));
		// ValueRank
		else if (attributeId.equals(Attributes.ValueRank))
			value.setValue(new Variant(valueRank));
		// Value
		else if (attributeId.equals(Attributes.Value)) {
			value.setValue(this.value);
			// A Value read reports the fixed initialization time with zero picoseconds as its
			// source time.
			value.setSourceTimestamp(INITIALIZATION_TIME);
			value.setSourcePicoseconds(UnsignedShort.ZERO);
		}
		// ArrayDimensions
		else if (attributeId.equals(Attributes.ArrayDimensions))
			value.setValue(new Variant(arrayDimensions));
		else
			super.readAttributeValue(attributeId, value);
	}

	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId,
			Object value, StatusCode status, DateTime timestamp,
			UnsignedShort picoseconds) throws StatusException {
		try {
			// Value
			if (attributeId.equals(Attributes.Value)) {
				// A written value is wrapped in a new Variant, and null becomes Variant.NULL,
				// matching setValue.
				this.value = value == null ? Variant.NULL : new Variant(value);
			}
			else if (attributeId.equals(Attributes.DataType)) {
				if (value instanceof NodeId)
					setDataTypeId((NodeId) value);
				else if (value instanceof ExpandedNodeId)
					try {
						// An ExpandedNodeId is resolved to a local NodeId through the node
						// manager's namespace table; if that resolution fails, the failure is
						// reported as Bad_InvalidArgument.
						setDataTypeId(getNodeManager().getNamespaceTable()
								.toNodeId((ExpandedNodeId) value));
					} catch (ServiceResultException e) {
						throw new StatusException(
								StatusCodes.Bad_InvalidArgument, e);
					}
				else
					throw new StatusException(
							"Cannot set NodeId to the specified value",
							StatusCodes.Bad_InvalidArgument);
			}
			else if (attributeId.equals(Attributes.ValueRank))
				valueRank = (Integer) value;
			else if (attributeId.equals(Attributes.ArrayDimensions))
				arrayDimensions = (UnsignedInteger[]) value;
			else
				super.writeAttributeValue(attributeId, value, status,
					timestamp, picoseconds);
		} catch (RuntimeException e) {
			// Runtime failures, such as a ClassCastException when ValueRank is written with a
			// non-Integer, are logged only at debug level and then rethrown as a StatusException
			// with Bad_InvalidArgument.
			if (logger.isDebugEnabled()) {
				logger.debug("Cannot write attribute "
						+ AttributesUtil.toString(attributeId) + " Variable="
						+ getBrowseName() + " Value=" + value, e);
			}
			throw new StatusException("Cannot write value",
					StatusCodes.Bad_InvalidArgument, null, e);
		}
	}

}
