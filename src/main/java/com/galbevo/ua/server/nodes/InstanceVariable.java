/*
 * Implements a variable node that gets its names, description, data type, value rank, properties,
 * components and most read attributes from a base variable, while the access level, the value, the
 * parent reference and the type-definition reference are held or computed here. readAttribute
 * answers NodeId, NodeClass, AccessLevel and Value locally and passes every other attribute id to
 * the base variable. Writes go from setValue(Object), which builds a DataValue with status and
 * timestamps, to setValue(DataValue), which calls the subclass's doSetValue only when the value
 * differs and then reports a data change. beforeAddReference intercepts type-definition and first
 * parent references, and getReference and getReferencesAsList add them back.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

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
import org.opcfoundation.ua.core.VariableTypeAttributes;
import org.opcfoundation.ua.utils.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server-side variable node that takes most of its attributes from a base
 * variable, while the value is stored by the subclasses, such as
 * {@link PlainInstanceVariable}.
 */
public abstract class InstanceVariable extends ServerNode implements UaVariable {
	private static final Logger logger = LoggerFactory
			.getLogger(InstanceVariable.class);
	/**
	 * Static, so it is shared by every instance; getPropertyTypeNode fills it on first use from
	 * the node manager of whichever instance calls first.
	 */
	private static UaNode propertyTypeNode;

	/**
	 * Only this field, not the base variable's level, is reported for the AccessLevel attribute;
	 * it starts as AccessLevel.READONLY until setAccessLevel replaces it.
	 */
	private EnumSet<AccessLevel> accessLevel = AccessLevel.READONLY;
	private final UaVariable baseVariable;

	/**
	 * Filled by beforeAddReference with the first reference whose type inherits from Aggregates
	 * and whose target is this node; later such references go to the superclass instead.
	 */
	private UaReference parentReference;

	public InstanceVariable(NodeManagerUaNode nodeManager, NodeId nodeId,
			NodeId baseVariableId) throws StatusException {
		// A StatusException from getNode propagates, and a node that is not a UaVariable fails the
		// cast with ClassCastException.
		this(nodeManager, nodeId, (UaVariable) nodeManager
				.getNode(baseVariableId));
	}

	/**
	 * Tells the base class the proper NodeId for the node
	 * 
	 * @param nodeManager
	 *            the NodeManager that manages this node
	 * @param nodeId
	 *            the NodeId of the node
	 * @param baseVariable
	 *            UaVariable used as a base for this variable
	 */
	public InstanceVariable(NodeManagerUaNode nodeManager, NodeId nodeId,
			UaVariable baseVariable) {
		super(nodeManager, nodeId);
		this.baseVariable = baseVariable;
	}

	@Override
	public UaReference addReference(UaNode node, NodeId referenceType,
			boolean inverse) {
		return super.addReference(node, referenceType, inverse);
	}

	@Override
	public UaReference deleteReference(ExpandedNodeId targetNodeId,
			NodeId referenceTypeId, boolean isInverse) {
		return super.deleteReference(targetNodeId, referenceTypeId, isInverse);
	}

	@Override
	public EnumSet<AccessLevel> getAccessLevel() {
		return accessLevel;
	}

	@Override
	public UnsignedInteger[] getArrayDimensions() {
		return baseVariable.getArrayDimensions();
	}

	@Override
	public NodeAttributes getAttributes() {
		return baseVariable.getAttributes();
	}

	@Override
	public QualifiedName getBrowseName() {
		return baseVariable.getBrowseName();
	}

	@Override
	public UaNode getComponent(QualifiedName browseName) {
		return baseVariable.getComponent(browseName);
	}

	@Override
	public UaNode[] getComponents() {
		return baseVariable.getComponents();
	}

	@Override
	public UaType getDataType() {
		return baseVariable.getDataType();
	}

	@Override
	public NodeId getDataTypeId() {
		return baseVariable.getDataTypeId();
	}

	@Override
	public LocalizedText getDescription() {
		return baseVariable.getDescription();
	}

	@Override
	public LocalizedText getDisplayName() {
		return baseVariable.getDisplayName();
	}

	@Override
	public Boolean getHistorizing() {
		return false;
	}

	@Override
	public UaMethod getMethod(QualifiedName browseName)
			throws ClassCastException {
		return null;
	}

	@Override
	public Double getMinimumSamplingInterval() {
		return null;
	}

	@Override
	public NodeClass getNodeClass() {
		return NodeClass.Variable;
	}

	@Override
	public UaProperty getNodeVersion() {
		return null;
	}

	@Override
	public UaProperty[] getProperties() {
		return baseVariable.getProperties();
	}

	@Override
	public UaProperty getProperty(QualifiedName browseName) {
		return baseVariable.getProperty(browseName);
	}

	@Override
	public UaReference getReference(NodeId referenceType, boolean isInverse) {
		// A forward HasTypeDefinition lookup gets a fresh reference built from getTypeDefinition;
		// an inverse lookup returns the stored parent only when its type id equals the requested
		// one exactly, not by inheritance; everything else goes to ServerNode.
		if (!isInverse && referenceType.equals(Identifiers.HasTypeDefinition))
			return getTypeDefinitionReference();
		else if (isInverse && parentReference != null
				&& parentReference.getReferenceTypeId().equals(referenceType))
			return parentReference;
		return super.getReference(referenceType, isInverse);
	}

	/**
	 * Returns the StatusCode associated with the current value. StatusCode can
	 * be BAD, GOOD or UNCERTAIN.
	 * 
	 * @see #getValue()
	 */
	public StatusCode getStatus() {
		// Requires getValue to return a non-null DataValue.
		return getValue().getStatusCode();
	}

	@Override
	public UaType getTypeDefinition() {
		// Nodes that also implement UaProperty always report PropertyType, whatever the base
		// variable's type definition is.
		if (this instanceof UaProperty)
			return getPropertyTypeNode();
		return baseVariable.getTypeDefinition();
	}

	@Override
	public ExpandedNodeId getTypeDefinitionId() {
		if (this instanceof UaProperty)
			return new ExpandedNodeId(Identifiers.PropertyType);
		return baseVariable.getTypeDefinitionId();
	}

	@Override
	public EnumSet<AccessLevel> getUserAccessLevel() {
		return baseVariable.getUserAccessLevel();
	}

	@Override
	public EnumSet<WriteAccess> getUserWriteMask() {
		return baseVariable.getUserWriteMask();
	}

	@Override
	public Integer getValueRank() {
		return baseVariable.getValueRank();
	}

	@Override
	public EnumSet<WriteAccess> getWriteMask() {
		return WriteAccess.NONE;
	}

	@Override
	public boolean hasUserWriteAccess(UnsignedInteger attributeId) {
		return false;
	}

	@Override
	public boolean hasWriteAccess(UnsignedInteger attributeId) {
		return false;
	}

	@Override
	public DataValue readAttribute(UnsignedInteger attributeId) {
		DataValue dv = new DataValue();
		readAttribute(attributeId, dv, null);
		return dv;
	}

	@Override
	public void readAttribute(UnsignedInteger attributeId, DataValue value,
			Locale locale) {
		// The locale is used only in the final branch, where the base variable answers the read.
		if (attributeId.equals(Attributes.NodeId))
			value.setValue(new Variant(this.getNodeId()));
		else if (attributeId.equals(Attributes.NodeClass)) {
			final Integer _nodeClassValue = this.getNodeClass().getValue();
			value.setValue(new Variant(_nodeClassValue));
		} else if (attributeId.equals(Attributes.AccessLevel)) {
			value.setValue(new Variant(AccessLevel.getMask(this
					.getAccessLevel())));
		} else if (attributeId.equals(Attributes.Value)) {
			// Each field of the current value is copied into the caller's DataValue, so the object
			// passed in is filled in place rather than replaced.
			value.setValue(this.getValue().getValue());
			value.setSourceTimestamp(this.getValue().getSourceTimestamp());
			value.setSourcePicoseconds(this.getValue().getSourcePicoseconds());
			value.setServerTimestamp(this.getValue().getServerTimestamp());
			value.setServerPicoseconds(this.getValue().getServerPicoseconds());
			value.setStatusCode(this.getValue().getStatusCode());
		} else
			baseVariable.readAttribute(attributeId, value, locale);
	}

	@Override
	public UaNode removeComponent(UaNode component) {
		return null;
	}

	@Override
	public UaProperty removeProperty(QualifiedName browseName) {
		return null;
	}

	@Override
	public void setAccessLevel(EnumSet<AccessLevel> accessLevel) {
		this.accessLevel = accessLevel;
	}

	@Override
	public void setArrayDimensions(UnsignedInteger[] arrayDimensions) {
		throw new IllegalArgumentException("Cannot set ArrayDimensions");
	}

	@Override
	public void setAttribute(UnsignedInteger attributeId, DataValue value)
			throws StatusException {
		// Only the Value attribute is accepted; any other id fails with Bad_NotWritable.
		if (attributeId.equals(Attributes.Value))
			setValue(value);
		else
			throw new StatusException(StatusCodes.Bad_NotWritable);
	}

	@Override
	public void setAttributes(NodeAttributes attributes) {
		// Only the Value field of the given attributes is used; VariableTypeAttributes is tested
		// first, and a failing setValue is logged rather than thrown.
		if (attributes instanceof VariableTypeAttributes) {
			try {
				this.setValue(new DataValue(
						((VariableTypeAttributes) attributes).getValue()));
			} catch (StatusException e) {
				logger.warn("Could not set Value Attribute from NodeAttributes");
			}
		} else if (attributes instanceof VariableAttributes) {
			try {
				this.setValue(new DataValue(
						((VariableAttributes) attributes).getValue()));
			} catch (StatusException e) {
				logger.warn("Could not set Value Attribute from NodeAttributes");
			}
		} else
			logger.error("Given NodeAttributes are not instanceof Variable(Type)Attributes");

	}

	@Override
	public void setBrowseName(QualifiedName browseName) {
		throw new IllegalArgumentException("Cannot set BrowseName");
	}

	@Override
	public void setDataType(UaType dataType) {
		// Ignored
	}

	@Override
	public void setDataTypeId(NodeId dataTypeId) {
		// Ignored
	}

	@Override
	public void setDescription(LocalizedText description) {
		throw new IllegalArgumentException("Cannot set Description");
	}

	@Override
	public void setDisplayName(LocalizedText displayName) {
		throw new IllegalArgumentException("Cannot set DisplayName");
	}

	@Override
	public void setHistorizing(Boolean historizing) {
		throw new IllegalArgumentException("Cannot set Historizing");
	}

	@Override
	public void setMinimumSamplingInterval(Double minimumSamplingInterval) {
		// Ignored
	}

	@Override
	public void setReferences(UaReference[] references) {
		logger.error("Cannot set References");
	}

	/**
	 * Changes the StatusCode associated with the current value. StatusCode can
	 * be BAD, GOOD or UNCERTAIN.
	 * 
	 * @see #getValue()
	 */
	public void setStatus(StatusCode status) {
		// Returns early when the status is unchanged. Example: a GOOD value of 5 set to BAD gives
		// a DataValue with status BAD and no value, the server timestamp set to now and the
		// previous source timestamp and picoseconds kept; set to UNCERTAIN instead, the 5 is kept.
		// With no previous value, only the status is stored.
		DataValue value = getValue();
		if (value != null && value.getStatusCode().equals(status))
			return;

		DataValue prev = value;
		value = new DataValue(status);
		if (prev != null) {
			if (!status.isBad())
				value.setValue(prev.getValue());

			value.setServerTimestamp(DateTime.currentTime());
			value.setSourcePicoseconds(prev.getSourcePicoseconds());
			value.setSourceTimestamp(prev.getSourceTimestamp());
		}

		try {
			setValue(value);
		} catch (StatusException e) {
			// Wrapping the StatusException keeps setStatus free of a checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setTypeDefinition(UaType typeDefinition) {
		// Passes through addReference and therefore through beforeAddReference.
		this.addReference(typeDefinition, Identifiers.HasTypeDefinition, false);
	}

	@Override
	public void setTypeDefinitionId(ExpandedNodeId typeDefinition) {
		try {
			// The expanded id is resolved through the namespace table; a ServiceResultException
			// becomes an IllegalArgumentException.
			setTypeDefinitionId(this.nodeManager.getNamespaceTable().toNodeId(
					typeDefinition));
		} catch (ServiceResultException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void setTypeDefinitionId(NodeId nodeId) {
		try {
			// A node that is not a UaType makes the cast fail, reported as
			// IllegalArgumentException.
			setTypeDefinition((UaType) this.nodeManager
					.getNodeOrExternal(nodeId));
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void setUserAccessLevel(EnumSet<AccessLevel> userAccessLevel) {
		throw new IllegalArgumentException("Cannot set UserAccessLevel");
	}

	@Override
	public void setUserWriteMask(EnumSet<WriteAccess> userWriteMask) {
		throw new IllegalArgumentException("Cannot set UserWriteMask");
	}

	@Override
	public void setValue(DataValue value) throws StatusException {
		// doSetValue is skipped when the new value equals the old one, but dataChange is called in
		// both cases with the old and new values.
		DataValue oldValue = getValue();
		if (!ObjectUtils.objectEquals(value, oldValue)) {
			doSetValue(value);
		}
		dataChange(Attributes.Value, oldValue, value);
	}

	@Override
	public void setValue(Object newValue) throws StatusException {
		// Status starts as BAD for null or for a Variant holding null, otherwise GOOD; for a
		// DataValue argument it is replaced by that DataValue's own status.
		StatusCode sc = null != newValue ? StatusCode.GOOD : StatusCode.BAD;
		if (newValue instanceof Variant)
			if (((Variant) newValue).getValue() == null)
				sc = StatusCode.BAD;

		logger.debug("updateValue: {}", newValue);
		// Generate server timestamp and picoseconds
		DateTime serverTimestamp = new DateTime();
		// Server picoseconds are always 0.
		UnsignedShort serverPicoSeconds = UnsignedShort.valueOf(0);
		Variant value;
		DateTime sourceTimestamp = null;
		UnsignedShort sourcePicoSeconds = null;
		if (newValue instanceof DataValue) {
			// retrieve value, status, source timestamp and source pico seconds
			// from the DataValue
			DataValue dataValue = (DataValue) newValue;
			value = dataValue.getValue();
			sc = dataValue.getStatusCode();
			sourceTimestamp = dataValue.getSourceTimestamp();
			sourcePicoSeconds = dataValue.getSourcePicoseconds();
		} else if (newValue instanceof Variant) {
			value = (Variant) newValue;
		} else {
			value = new Variant(newValue);
		}

		// Check if current value is found and different from the new value
		DataValue currentValue = getValue();
		// A full write happens when there is no current value, it is null, the status or value
		// differs, or a given source timestamp differs. Example: current value 5 GOOD and newValue
		// Integer 5 with no source timestamp matches on all counts, so only the server timestamp
		// is refreshed.
		if (currentValue == null || currentValue.isNull()
				|| !currentValue.getStatusCode().equals(sc)
				|| !currentValue.getValue().equals(value)
				|| (sourceTimestamp != null && !sourceTimestamp
						.equals(getValue().getSourceTimestamp()))) {
			// if source timestamp is not reported then assume we get the value
			// now
			if (sourceTimestamp == null) {
				// Without a source timestamp, the value is treated as sampled now and takes the
				// server timestamp and picoseconds.
				sourceTimestamp = serverTimestamp;
				sourcePicoSeconds = serverPicoSeconds;
			}
			setValue(new DataValue(value, sc, sourceTimestamp,
					sourcePicoSeconds, serverTimestamp, serverPicoSeconds));
		} else {
			// Mutates the current DataValue in place; doSetValue and dataChange are not called on
			// this path.
			currentValue.setServerTimestamp(serverTimestamp);
		}
	}

	@Override
	public void setValueRank(int valueRank) {
		throw new IllegalArgumentException("Cannot set ValueRank");
	}

	@Override
	public void setWriteMask(EnumSet<WriteAccess> writeMask) {
		throw new IllegalArgumentException("Cannot set WriteMask");
	}

	@Override
	public boolean writeAttribute(UnsignedInteger attributeId, DataValue value)
			throws StatusException {
		logger.error("Cannot write attribute {}", attributeId);
		return false;
	}

	@Override
	protected boolean beforeAddReference(UaReference reference) {
		// Returns false for a HasTypeDefinition reference from this node, since
		// getTypeDefinitionReference produces that reference on demand, and records the first
		// Aggregates-derived reference targeting this node as the parent, also returning false;
		// other references go to the superclass.
		if (reference.getReferenceTypeId().equals(Identifiers.HasTypeDefinition)
				&& reference.getSourceNode() == this)
			return false;
		else if (parentReference == null && reference.getReferenceType().inheritsFrom(Identifiers.Aggregates) && reference.getTargetNode() == this) {
			parentReference = reference;
			return false;
		}
		return super.beforeAddReference(reference);
	}

	/**
	 * Set the value of this variable. This is used both internally and when
	 * client sends updated value.
	 * 
	 * @param newValue
	 *            Current variable value.
	 * @throws StatusException
	 *             If update is not allowed, or update fails
	 */
	protected abstract void doSetValue(DataValue newValue)
			throws StatusException;

	protected UaType getPropertyTypeNode() {
		// The result of the first call is cached in the static field for every instance; a
		// StatusException from the lookup becomes a RuntimeException, and the stored node is cast
		// to UaType on each return.
		if (propertyTypeNode == null)
			try {
				propertyTypeNode = this.getNodeManager().getNode(
						Identifiers.PropertyType);
			} catch (StatusException e) {
				throw new RuntimeException(e);
			}
		return (UaType) propertyTypeNode;
	}

	@Override
	protected List<UaReference> getReferencesAsList(Boolean isInverse,
			NodeId... referenceTypeId) {
		List<UaReference> refs = super.getReferencesAsList(isInverse,
				referenceTypeId);
		// With a type filter, the synthesized type-definition reference is added for forward or
		// unspecified direction when referenceTypeInherits accepts HasTypeDefinition against the
		// filter; without a filter it is added for those directions, and the parent for inverse or
		// unspecified direction.
		if (referenceTypeId != null && referenceTypeId.length != 0) {
			if (isFalseOrNull(isInverse)
					&& referenceTypeInherits(Identifiers.HasTypeDefinition, referenceTypeId))
				refs.add(getTypeDefinitionReference());
		} else {
			if (isFalseOrNull(isInverse))
				refs.add(getTypeDefinitionReference());
			if (isTrueOrNull(isInverse) && parentReference != null)
				refs.add(parentReference);
		}
		// Adds the stored parent when inverse references are allowed and referenceTypeInherits
		// accepts its type id against the filter.
		if (isTrueOrNull(isInverse) && parentReference != null
				&& referenceTypeInherits(parentReference.getReferenceTypeId(), referenceTypeId))
			refs.add(parentReference);
		return refs;
	}

	/**
	 * A new NodeReference is built on each call, so two calls never return the same object.
	 */
	protected UaServerReference getTypeDefinitionReference() {
		// Make an internal reference
		return new NodeReference(Identifiers.HasTypeDefinition, this,
				getTypeDefinition());
	}

}
