package com.galbevo.ua.client.nodes;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.client.AddressSpaceException;
import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.nodes.UaVariableType;

import java.util.Arrays;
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
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.VariableAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for a client UA Variable node.
 *
 * @see UaNode
 * @see UaType
 */
public class UaVariableImpl extends UaInstanceImpl implements UaVariable {

	/**
	 * Error sink for setAttributes, where a StatusException from setValue is logged and the
	 * remaining attributes are still applied.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(UaVariableImpl.class);

	/**
	 * Starts as the shared AccessLevel.ALL set; setAccessLevel and writeAttributeValue replace the
	 * reference rather than mutating it.
	 */
	private EnumSet<AccessLevel> accessLevel = AccessLevel.ALL;

	/**
	 * Null means no dimensions are known; toString prints nothing for null or an empty array.
	 */
	private UnsignedInteger[] arrayDimensions = null;

	// The datatype is set only when this is actually needed (see getDataType())
	private UaType dataType;
	/**
	 * Defaults to BaseDataType until a constructor or setDataTypeId replaces it; getDataType
	 * resolves it lazily.
	 */
	private NodeId dataTypeId = Identifiers.BaseDataType;
	/**
	 * Like accessLevel, this starts as the shared AccessLevel.ALL set and is replaced, not
	 * mutated.
	 */
	private EnumSet<AccessLevel> userAccessLevel = AccessLevel.ALL;
	/**
	 * Never null after construction unless a caller passes null to setValue, so getAttributes and
	 * readAttributeValue can dereference it.
	 */
	private DataValue value = new DataValue();
	/**
	 * -1 is the starting rank; setAttributes and writeAttributeValue overwrite it from server
	 * data.
	 */
	private int valueRank = -1;
	private boolean historizing = false;

	/**
	 * -1.0 is the starting value until attributes are read from the server.
	 */
	private double minimumSamplingInterval = -1.0;

	/**
	 * Constructor for UaVariableImpl.
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param browseName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.QualifiedName}
	 *            object.
	 * @param displayName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.LocalizedText}
	 *            object.
	 */
	public UaVariableImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * Constructor for UaVariableImpl.
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param browseName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.QualifiedName}
	 *            object.
	 * @param displayName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.LocalizedText}
	 *            object.
	 * @param description
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.LocalizedText}
	 *            object.
	 * @param writeMask
	 *            a {@link java.util.EnumSet} object.
	 * @param userWriteMask
	 *            a {@link java.util.EnumSet} object.
	 * @param references
	 *            an array of
	 *            {@link com.galbevo.ua.client.nodes.UaClientReference}
	 *            objects.
	 * @param properties
	 *            an array of {@link com.galbevo.ua.nodes.UaProperty}
	 *            objects.
	 * @param dataTypeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param valueRank
	 *            a {@link java.lang.Integer} object.
	 * @param arrayDimensions
	 *            an array of
	 *            {@link org.opcfoundation.ua.builtintypes.UnsignedInteger}
	 *            objects.
	 * @param accessLevel
	 *            a {@link java.util.EnumSet} object.
	 * @param userAccessLevel
	 *            a {@link java.util.EnumSet} object.
	 * @param minimumSamplingInterval
	 *            a {@link java.lang.Double} object.
	 * @param historizing
	 *            a {@link java.lang.Boolean} object.
	 */
	public UaVariableImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName,
			LocalizedText description, EnumSet<WriteAccess> writeMask,
			EnumSet<WriteAccess> userWriteMask, UaClientReference[] references,
			UaProperty[] properties, NodeId dataTypeId, Integer valueRank,
			UnsignedInteger[] arrayDimensions, EnumSet<AccessLevel> accessLevel,
			EnumSet<AccessLevel> userAccessLevel, Double minimumSamplingInterval,
			Boolean historizing) {
		// The base class must be initialized first so addressSpace is available to later lookups.
		super(addressSpace, nodeId, browseName, displayName, description,
				writeMask, userWriteMask, references, properties);
		// A null Integer or Double among the boxed arguments below throws NullPointerException
		// when it is unboxed into the primitive fields.
		setDataTypeId(dataTypeId);
		this.valueRank = valueRank;
		this.arrayDimensions = arrayDimensions;
		this.accessLevel = accessLevel;
		this.userAccessLevel = userAccessLevel;
		this.minimumSamplingInterval = minimumSamplingInterval;
		this.historizing = historizing;
	}

	/**
	 * Constructor for UaVariableImpl.
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param browseName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.QualifiedName}
	 *            object.
	 * @param displayName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.LocalizedText}
	 *            object.
	 * @param dataTypeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 */
	public UaVariableImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName,
			NodeId dataTypeId) {
		super(addressSpace, nodeId, browseName, displayName);
		setDataTypeId(dataTypeId);
	}

	/**
	 * Constructor for UaVariableImpl.
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param browseName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.QualifiedName}
	 *            object.
	 * @param displayName
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.LocalizedText}
	 *            object.
	 * @param dataType
	 *            a {@link com.galbevo.ua.nodes.UaType} object.
	 */
	public UaVariableImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName, UaType dataType) {
		super(addressSpace, nodeId, browseName, displayName);
		// This may also replace the type definition, because setDataType treats a UaVariableType
		// argument specially.
		setDataType(dataType);
	}

	/**
	 * Constructor for UaVariableImpl.
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param name
	 *            a {@link java.lang.String} object.
	 * @param locale
	 *            a {@link java.util.Locale} object.
	 * @param dataTypeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 */
	public UaVariableImpl(AddressSpace addressSpace, NodeId nodeId,
			String name, Locale locale, NodeId dataTypeId) {
		super(addressSpace, nodeId, name, locale);
		setDataTypeId(dataTypeId);
	}

	/**
	 * Constructor for UaVariableImpl.
	 *
	 * @param addressSpace
	 *            a {@link com.galbevo.ua.client.AddressSpace} object.
	 * @param nodeId
	 *            a
	 *            {@link org.opcfoundation.ua.builtintypes.NodeId}
	 *            object.
	 * @param name
	 *            a {@link java.lang.String} object.
	 * @param locale
	 *            a {@link java.util.Locale} object.
	 * @param dataType
	 *            a {@link com.galbevo.ua.nodes.UaType} object.
	 */
	public UaVariableImpl(AddressSpace addressSpace, NodeId nodeId,
			String name, Locale locale, UaType dataType) {
		super(addressSpace, nodeId, name, locale);
		setDataType(dataType);
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#addDataChangeListener(com.galbevo.ua.nodes.DataChangeListener)
	 */
	/** {@inheritDoc} */
	@Override
	public void addDataChangeListener(DataChangeListener listener) {
		// Listeners are not supported on this client node; both add and remove always throw.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getAccessLevel()
	 */
	/** {@inheritDoc} */
	@Override
	public EnumSet<AccessLevel> getAccessLevel() {
		return accessLevel;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getArrayDimensions()
	 */
	/** {@inheritDoc} */
	@Override
	public UnsignedInteger[] getArrayDimensions() {
		return arrayDimensions;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#getAttributes()
	 */
	/** {@inheritDoc} */
	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new VariableAttributes());
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getDataType()
	 */
	/** {@inheritDoc} */
	@Override
	public UaType getDataType() {
		// Initialize the dataType field, if dataTypeId has been set
		if ((dataType == null) && !NodeId.isNull(dataTypeId)) {
			// Resolved once and cached; later calls return the cached type until setDataType
			// replaces it.
			try {
				dataType = addressSpace.getType(getDataTypeId());
			} catch (ServiceException e) {
				// Lookup failures are wrapped as unchecked because the interface method declares
				// no checked exceptions.
				throw new RuntimeException(e);
			} catch (AddressSpaceException e) {
				throw new RuntimeException(e);
			}
		}
		return dataType;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getDataTypeId()
	 */
	/** {@inheritDoc} */
	@Override
	public NodeId getDataTypeId() {
		return dataTypeId;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getHistorizing()
	 */
	/** {@inheritDoc} */
	@Override
	public Boolean getHistorizing() {
		return historizing;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getMinimumSamplingInterval()
	 */
	/** {@inheritDoc} */
	@Override
	public Double getMinimumSamplingInterval() {
		return minimumSamplingInterval;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaNode#getNodeClass()
	 */
	/** {@inheritDoc} */
	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.Variable;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getUserAccessLevel()
	 */
	/** {@inheritDoc} */
	@Override
	public EnumSet<AccessLevel> getUserAccessLevel() {
		return userAccessLevel;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getValue()
	 */
	/** {@inheritDoc} */
	@Override
	public DataValue getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#getValueRank()
	 */
	/** {@inheritDoc} */
	@Override
	public Integer getValueRank() {
		return valueRank;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#hasUserWriteAccess(org.opcfoundation.ua.builtintypes.UnsignedInteger)
	 */
	/** {@inheritDoc} */
	@Override
	public boolean hasUserWriteAccess(UnsignedInteger attributeId) {
		// Value writability comes from the user access level bits; every other attribute uses the
		// base write-mask check.
		if (attributeId.equals(Attributes.Value)) {
			return userAccessLevel.contains(AccessLevel.CurrentWrite);
		}
		return super.hasUserWriteAccess(attributeId);
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#hasWriteAccess(org.opcfoundation.ua.builtintypes.UnsignedInteger)
	 */
	/** {@inheritDoc} */
	@Override
	public boolean hasWriteAccess(UnsignedInteger attributeId) {
		// Value writability comes from the access level bits, not from the write mask.
		if (attributeId.equals(Attributes.Value)) {
			return accessLevel.contains(AccessLevel.CurrentWrite);
		}
		return super.hasWriteAccess(attributeId);
	}

	/**
	 * <p>
	 * readValue.
	 * </p>
	 *
	 * @return a
	 *         {@link org.opcfoundation.ua.builtintypes.DataValue}
	 *         object.
	 * @throws com.galbevo.ua.StatusException
	 *             if any.
	 * @throws com.galbevo.ua.ServiceException
	 *             if any.
	 */
	public DataValue readValue() throws StatusException, ServiceException {
		// Reads from the server and also refreshes the cached value, so getValue reflects this
		// read.
		final DataValue dv = addressSpace.getClient().readValue(getNodeId());
		setValue(dv);
		return dv;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#removeDataChangeListener(com.galbevo.ua.nodes.DataChangeListener)
	 */
	/** {@inheritDoc} */
	@Override
	public void removeDataChangeListener(DataChangeListener listener) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setAccessLevel(java.util.EnumSet)
	 */
	/** {@inheritDoc} */
	@Override
	public void setAccessLevel(EnumSet<AccessLevel> accessLevel) {
		this.accessLevel = accessLevel;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setArrayDimensions(org.opcfoundation.ua.builtintypes.UnsignedInteger[])
	 */
	/** {@inheritDoc} */
	@Override
	public void setArrayDimensions(UnsignedInteger[] arrayDimensions) {
		this.arrayDimensions = arrayDimensions;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaNode#setAttribute(org.opcfoundation.ua.builtintypes.UnsignedInteger, org.opcfoundation.ua.builtintypes.DataValue)
	 */
	/** {@inheritDoc} */
	@Override
	public void setAttribute(UnsignedInteger attributeId, DataValue value)
			throws StatusException {
		if (attributeId.equals(Attributes.Value)) {
			setValue(value);
		} else {
			super.setAttribute(attributeId, value);
		}
	}

	/**
	 * <p>
	 * setAttributes.
	 * </p>
	 *
	 * @param attributes
	 *            a
	 *            {@link org.opcfoundation.ua.core.VariableAttributes}
	 *            object.
	 */
	public void setAttributes(VariableAttributes attributes) {
		// The base attributes are applied first, then the variable-specific ones.
		super.setAttributes(attributes);
		setArrayDimensions(attributes.getArrayDimensions());
		// Only the id is replaced here, and the cached dataType is left as it is, so getDataType
		// can still return the earlier type.
		setDataTypeId(attributes.getDataType());
		setHistorizing(attributes.getHistorizing());
		setMinimumSamplingInterval(attributes.getMinimumSamplingInterval());
		if (attributes.getAccessLevel() != null) {
			setAccessLevel(AccessLevel.getSet(toUnsignedInteger(attributes
					.getAccessLevel())));
		}
		if (attributes.getUserAccessLevel() != null) {
			setUserAccessLevel(AccessLevel.getSet(toUnsignedInteger(attributes
					.getUserAccessLevel())));
		}
		try {
			// A failed value update is only logged, so the remaining attributes are still applied.
			setValue(new DataValue(attributes.getValue()));
		} catch (StatusException e) {
			logger.error("StatusException: ", e);
		}
		// Throws NullPointerException if the attributes carry no ValueRank, because the setter
		// takes a primitive int.
		setValueRank(attributes.getValueRank());
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setDataType(com.galbevo.ua.nodes.UaType)
	 */
	/** {@inheritDoc} */
	@Override
	public void setDataType(UaType dataType) {
		// Throws NullPointerException on a null type. The id is set first so that getDataTypeId
		// and the cached type agree.
		setDataTypeId(dataType.getNodeId());
		if (dataType instanceof UaVariableType) {
			// When the argument is a variable type, it also becomes this node's type definition.
			setTypeDefinitionId(new ExpandedNodeId(dataType.getNodeId()));
		}
		this.dataType = dataType;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setDataTypeId(org.opcfoundation.ua.builtintypes.NodeId)
	 */
	/** {@inheritDoc} */
	@Override
	public void setDataTypeId(NodeId nodeId) {
		this.dataTypeId = nodeId;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setHistorizing(java.lang.Boolean)
	 */
	/** {@inheritDoc} */
	@Override
	public void setHistorizing(Boolean historizing) {
		this.historizing = historizing;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setMinimumSamplingInterval(java.lang.Double)
	 */
	/** {@inheritDoc} */
	@Override
	public void setMinimumSamplingInterval(Double minimumSamplingInterval) {
		this.minimumSamplingInterval = minimumSamplingInterval;

	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setUserAccessLevel(java.util.EnumSet)
	 */
	/** {@inheritDoc} */
	@Override
	public void setUserAccessLevel(EnumSet<AccessLevel> userAccessLevel) {
		this.userAccessLevel = userAccessLevel;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setValue(org.opcfoundation.ua.builtintypes.DataValue)
	 */
	/** {@inheritDoc} */
	@Override
	public void setValue(DataValue value) throws StatusException {
		// Throws NullPointerException on a null value. An equal value keeps the existing instance.
		if (!value.equals(this.value)) {
			this.value = value;
		}
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setValue(java.lang.Object)
	 */
	/** {@inheritDoc} */
	@Override
	public void setValue(Object newValue) throws StatusException {
		DataValue dv;
		// A DataValue is stored as is, a Variant is wrapped, and any other object is first wrapped
		// in a Variant.
		if (newValue instanceof DataValue) {
			dv = (DataValue) newValue;
		} else {
			Variant v;
			if (newValue instanceof Variant) {
				v = (Variant) newValue;
			} else {
				v = new Variant(newValue);
			}
			dv = new DataValue(v);
		}
		setValue(dv);
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.nodes.UaVariable#setValueRank(int)
	 */
	/** {@inheritDoc} */
	@Override
	public void setValueRank(int valueRank) {
		this.valueRank = valueRank;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaInstanceImpl#toString()
	 */
	/** {@inheritDoc} */
	@Override
	public String toString() {
		String eth = "";
		// The label is emitted only for a non-empty array; for example, dimensions [3, 4] print as
		// "ArrayDImensions=[3, 4]".
		if (arrayDimensions != null) {
			if (arrayDimensions.length > 0) {
				eth = "ArrayDImensions=" + Arrays.toString(arrayDimensions);
			}
		}
		return String
				.format("%s DataType=%s, ValueRank=%s%s, MinimumSamplingInterval=%f, AccessLevel=%s, UserAccessLevel=%s, Historizing=%s, Value=%s",
						super.toString(), dataTypeId, valueRank, eth,
						minimumSamplingInterval, accessLevel, userAccessLevel,
						historizing, getValue());
	}

	/**
	 * <p>
	 * writeValue.
	 * </p>
	 *
	 * @param value
	 *            a {@link java.lang.Object} object.
	 * @return a boolean.
	 * @throws com.galbevo.ua.StatusException
	 *             if any.
	 * @throws com.galbevo.ua.ServiceException
	 *             if any.
	 */
	public boolean writeValue(Object value) throws StatusException,
	ServiceException {
		// The cache is updated only when the server reports success, so a failed write leaves the
		// old local value.
		final boolean result =
				addressSpace.getClient().writeValue(getNodeId(), value);
		if (result) {
			setValue(value);
		}
		return result;
	}

	/**
	 * Accepts an UnsignedInteger or any Number, and anything else throws ClassCastException.
	 * Numbers are truncated to int first, so 3.7 becomes 3.
	 */
	private static UnsignedInteger toUnsignedInteger(Object v) {
		if (v instanceof UnsignedInteger) {
			return (UnsignedInteger) v;
		}
		if (v instanceof Number) {
			return UnsignedInteger.valueOf(((Number) v).intValue());
		}
		throw new ClassCastException("Cannot cast value toUnsignedInteger: "
				+ v);
	}

	/**
	 * <p>
	 * getAttributes.
	 * </p>
	 *
	 * @param attributes
	 *            a
	 *            {@link org.opcfoundation.ua.core.VariableAttributes}
	 *            object.
	 * @return a {@link org.opcfoundation.ua.core.VariableAttributes}
	 *         object.
	 */
	protected VariableAttributes getAttributes(VariableAttributes attributes) {
		super.getAttributes(attributes);
		// Access level sets are sent as bit masks; readAttributeValue and writeAttributeValue
		// convert between the two forms.
		attributes.setAccessLevel(AccessLevel.getMask(getAccessLevel()));
		attributes.setArrayDimensions(getArrayDimensions());
		attributes.setDataType(getDataTypeId());
		attributes.setHistorizing(getHistorizing());
		attributes.setMinimumSamplingInterval(getMinimumSamplingInterval());
		attributes.setUserAccessLevel(AccessLevel.getMask(getUserAccessLevel()));
		// Only the Variant is copied into the attributes; timestamps and status are dropped.
		attributes.setValue(getValue().getValue());
		attributes.setValueRank(getValueRank());
		return attributes;
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#initSupportedAttributes(java.util.List)
	 */
	/** {@inheritDoc} */
	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> attributes) {
		super.initSupportedAttributes(attributes);
		attributes.add(Attributes.Value);
		attributes.add(Attributes.DataType);
		attributes.add(Attributes.ValueRank);
		attributes.add(Attributes.ArrayDimensions);
		attributes.add(Attributes.AccessLevel);
		attributes.add(Attributes.UserAccessLevel);
		attributes.add(Attributes.MinimumSamplingInterval);
		attributes.add(Attributes.Historizing);
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#readAttributeValue(org.opcfoundation.ua.builtintypes.UnsignedInteger, org.opcfoundation.ua.builtintypes.DataValue)
	 */
	/** {@inheritDoc} */
	@Override
	protected void readAttributeValue(UnsignedInteger attributeId,
			DataValue value) throws StatusException {
		if (attributeId.equals(Attributes.DataType)) {
			value.setValue(new Variant(getDataTypeId()));
		} else if (attributeId.equals(Attributes.AccessLevel)) {
			value.setValue(new Variant(AccessLevel.getMask(getAccessLevel())));
		} else if (attributeId.equals(Attributes.UserAccessLevel)) {
			value.setValue(new Variant(AccessLevel
					.getMask(getUserAccessLevel())));
		} else if (attributeId.equals(Attributes.MinimumSamplingInterval)) {
			value.setValue(new Variant(getMinimumSamplingInterval()));
		} else if (attributeId.equals(Attributes.Historizing)) {
			value.setValue(new Variant(getHistorizing()));
		} else if (attributeId.equals(Attributes.Value)) {
			// Keep the server time stamp from before the read
			final DateTime st = getValue().getServerTimestamp();
			try {
				// Re-reads from the server on every Value attribute read.
				readValue();
			} catch (ServiceException e) {
				// A failed read is only logged; the current value is returned
				logger.debug("readAttribute: Could not update value of node "
						+ this + " Exception=", e);
			}
			// Copies the refreshed, or on failure the previous, cached value field by field into
			// the caller's DataValue.
			value.setValue(getValue().getValue());
			value.setSourceTimestamp(getValue().getSourceTimestamp());
			value.setSourcePicoseconds(getValue().getSourcePicoseconds());
			value.setServerTimestamp(st);
			value.setServerPicoseconds(getValue().getServerPicoseconds());
			value.setStatusCode(getValue().getStatusCode());
		} else if (attributeId.equals(Attributes.ValueRank)) {
			value.setValue(new Variant(getValueRank()));
		} else if (attributeId.equals(Attributes.ArrayDimensions)) {
			value.setValue(new Variant(getArrayDimensions()));
		} else {
			super.readAttributeValue(attributeId, value);
		}
	}

	/* (non-Javadoc)
	 * @see com.galbevo.ua.client.nodes.UaNodeImpl#writeAttributeValue(org.opcfoundation.ua.builtintypes.UnsignedInteger, java.lang.Object, org.opcfoundation.ua.builtintypes.StatusCode, org.opcfoundation.ua.builtintypes.DateTime, org.opcfoundation.ua.builtintypes.UnsignedShort)
	 */
	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId,
			Object value, StatusCode statusCode, DateTime timestamp,
			UnsignedShort sourcePicoseconds) throws StatusException {
		// Wrong value types surface as ClassCastException and are reported as StatusException with
		// Bad_InvalidArgument.
		try {
			if (attributeId.equals(Attributes.AccessLevel)) {
				if (value instanceof EnumSet<?>) {
					// The unchecked cast trusts that any EnumSet passed in holds AccessLevel
					// values.
					accessLevel = (EnumSet<AccessLevel>) value;
				} else {
					// Numeric values are treated as a bit mask and go through toUnsignedInteger
					// before being converted to a set.
					accessLevel =
							AccessLevel.getSet(toUnsignedInteger(value));
				}
			} else if (attributeId.equals(Attributes.UserAccessLevel)) {
				if (value instanceof EnumSet<?>) {
					userAccessLevel = (EnumSet<AccessLevel>) value;
				} else {
					userAccessLevel = AccessLevel
							.getSet(toUnsignedInteger(value));
				}
			} else if (attributeId.equals(Attributes.MinimumSamplingInterval)) {
				minimumSamplingInterval = (Double) value;
			} else if (attributeId.equals(Attributes.Historizing)) {
				historizing = (Boolean) value;
			} else if (attributeId.equals(Attributes.DataType)) {
				if (value instanceof NodeId) {
					setDataTypeId((NodeId) value);
				} else if (value instanceof ExpandedNodeId) {
					try {
						// ExpandedNodeIds are mapped to local NodeIds through the namespace table,
						// and a mapping failure becomes a StatusException.
						setDataTypeId(addressSpace.getNamespaceTable()
								.toNodeId((ExpandedNodeId) value));
					} catch (ServiceResultException e) {
						throw new StatusException(e);
					}
				} else {
					throw new StatusException(
							"Cannot set NodeId to the specified value",
							StatusCodes.Bad_InvalidArgument);
				}
			} else if (attributeId.equals(Attributes.ValueRank)) {
				valueRank = (Integer) value;
			} else if (attributeId.equals(Attributes.ArrayDimensions)) {
				arrayDimensions = (UnsignedInteger[]) value;
			} else {
				super.writeAttributeValue(attributeId, value, statusCode,
						timestamp, sourcePicoseconds);
			}
		} catch (final RuntimeException e) {
			throw new StatusException("Cannot write value",
					StatusCodes.Bad_InvalidArgument, null, e);
		}
	}
}
