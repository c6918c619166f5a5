/*
 * Implements a server-side OPC UA Variable node: it keeps the Variable attributes in volatile
 * fields and leaves storing the value to subclasses through doSetValue. Value writes arrive
 * through writeAttributeValue, setValue(Object) or updateValue, and all of them end in
 * setValue(DataValue). That method stores the value, ORs in pending status bits left by
 * structureChanged or semanticsChanged, fires dataChange, and pushes the fields of a Structure
 * value down to the component variables. The node can also build child variables by reflection
 * from the getters of a Structure. Nodes whose class implements UaProperty may only use the
 * PropertyType type definition and cannot take further properties.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.ModelChangeType;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.StructureDataValue;
import com.galbevo.ua.server.StructureInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
import org.opcfoundation.ua.builtintypes.Structure;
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
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply value storage through doSetValue; every other Variable attribute is held in
 * this class's fields.
 */
public abstract class UaVariableNode extends UaInstanceNode implements
		UaVariable {

	private static final Logger logger = LoggerFactory.getLogger(UaVariableNode.class);

	/**
	 * An UnsignedInteger passes through unchanged, and any other Number is truncated by intValue
	 * (a Double 3.7 becomes 3). Null or a non-number throws ClassCastException, which
	 * writeAttributeValue turns into a Bad_InvalidArgument StatusException.
	 */
	private static UnsignedInteger toUnsignedInteger(Object o) {
		if (o instanceof UnsignedInteger)
			return (UnsignedInteger) o;
		if (o instanceof Number)
			return UnsignedInteger.valueOf(((Number) o).intValue());
		throw new ClassCastException("Cannot cast value toUnsignedInteger: "
				+ o);
	}

	/**
	 * For the Value attribute, hasWriteAccess checks this set for CurrentWrite.
	 */
	private volatile EnumSet<AccessLevel> accessLevel = AccessLevel.READWRITE;
	/**
	 * Null means no explicit dimensions, so getArrayDimensions derives them from valueRank.
	 */
	private volatile UnsignedInteger[] arrayDimensions = null;
	private volatile UaType dataType;
	private volatile boolean historizing = false;
	private volatile double minimumSamplingInterval = -1;
	/**
	 * Holds pending StructureChanged (0x8000) and SemanticsChanged (0x4000) info bits. setValue
	 * ORs them into the next notified value and then clears them.
	 */
	private volatile int statusBits;
	private volatile EnumSet<AccessLevel> userAccessLevel = AccessLevel.READWRITE;
	private volatile int valueRank = -1;

	public UaVariableNode(NodeManagerUaNode nodeManager, NodeId nodeId,
			String browseName, Locale locale) {
		super(nodeManager, nodeId, browseName, locale);
		init();
	}

	public UaVariableNode(NodeManagerUaNode nodeManager, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
		init();
	}

	@Override
	public UaReference addProperty(UaProperty component) {
		return super.addProperty(component);
	}

	@Override
	public EnumSet<AccessLevel> getAccessLevel() {
		return accessLevel;
	}

	@Override
	public UnsignedInteger[] getArrayDimensions() {
		// Explicit dimensions take priority over any derived from the value rank.
		if (arrayDimensions != null)
			return arrayDimensions;
		return UaVariableTypeNode.createArrayDimensions(getValueRank());
	}

	@Override
	public NodeAttributes getAttributes() {
		return getAttributes(new VariableAttributes());
	}

	@Override
	public UaType getDataType() {
		return dataType;
	}

	@Override
	public NodeId getDataTypeId() {
		final UaType dataType = getDataType();
		// A missing data type reads as NodeId.NULL rather than null.
		return dataType == null ? NodeId.NULL : dataType.getNodeId();
	}

	@Override
	public Boolean getHistorizing() {
		return historizing;
	}

	@Override
	public Double getMinimumSamplingInterval() {
		return minimumSamplingInterval;
	}

	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.Variable;
	}

	@Override
	public UaProperty[] getProperties() {
		// A property node returns null here, not an empty array.
		if (isPropertyType())
			return null;
		return super.getProperties();
	}

	public StatusCode getStatus() {
		return getValue().getStatusCode();
	}

	@Override
	public EnumSet<AccessLevel> getUserAccessLevel() {
		return userAccessLevel;
	}

	@Override
	public Integer getValueRank() {
		return valueRank;
	}

	@Override
	public boolean hasUserWriteAccess(UnsignedInteger attributeId) {
		// Only the Value attribute is controlled by userAccessLevel; every other attribute is left
		// to the superclass.
		if (attributeId.equals(Attributes.Value)) {
			return userAccessLevel.contains(AccessLevel.CurrentWrite);
		}
		return super.hasUserWriteAccess(attributeId);
	}

	@Override
	public boolean hasWriteAccess(UnsignedInteger attributeId) {
		if (attributeId.equals(Attributes.Value)) {
			return accessLevel.contains(AccessLevel.CurrentWrite);
		}
		return super.hasWriteAccess(attributeId);
	}

	/**
	 * Wraps the object with both timestamps set to now and notifies listeners without storing it.
	 */
	public void notifyValueChanging(Object v) {
		notifyValueChanging(createDataValue(v));
	}

	@Override
	public void setAccessLevel(EnumSet<AccessLevel> accessLevel) {
		this.accessLevel = accessLevel;
	}

	@Override
	public void setArrayDimensions(UnsignedInteger[] arrayDimensions) {
		// Arrays.equals treats two nulls as equal, so clearing dimensions that are already null
		// changes nothing and raises no StructureChanged flag.
		if (!Arrays.equals(this.arrayDimensions, arrayDimensions)) {
			// Don't set unless the value is changed
			this.arrayDimensions = arrayDimensions;
			structureChanged();
		}
	}

	@Override
	public void setAttributes(NodeAttributes _attributes) {
		// Any other NodeAttributes subtype fails here with ClassCastException.
		final VariableAttributes a = (VariableAttributes) _attributes;
		// Order matters for the status bits. Dimension and data type changes come before setValue,
		// so their StructureChanged bit rides on that value's notification. A value rank change
		// made after setValue waits for the next value change.
		setArrayDimensions(a.getArrayDimensions());
		setDataTypeId(a.getDataType());
		setHistorizing(a.getHistorizing());
		setMinimumSamplingInterval(a.getMinimumSamplingInterval());
		try {
			// A failed value write is only logged, and the remaining attributes are still applied.
			setValue(new DataValue(a.getValue()));
		} catch (final StatusException e) {
			logger.error("StatusException: ", e);
		}
		setValueRank(a.getValueRank());
		setAccessLevel(AccessLevel.getSet(a.getAccessLevel().intValue()));
		super.setAttributes(a);
	}

	@Override
	public void setDataType(UaType dataType) {
		// Setting null over null, or a type equal to the current one, does nothing at all.
		if (dataType == null && this.dataType == null)
			return;
		if (dataType != null && dataType.equals(this.dataType))
			return;
		// StructureChanged is skipped when the old type is BaseDataType. So replacing the initial
		// BaseDataType with a concrete type records only the DataTypeChanged model change.
		// Replacing any other type, or a null left by a failed init, also flags StructureChanged.
		if (this.dataType == null || !this.dataType.getNodeId().equals(Identifiers.BaseDataType))
			structureChanged();
		this.dataType = dataType;
		getNodeManager().getNodeManagerTable()
				.getNodeManagerRoot().addModelChange(this,
						ModelChangeType.DataTypeChanged);
	}

	@Override
	public void setDataTypeId(NodeId dataTypeId) {
		// A null or NULL id clears the data type. Otherwise the resolved node is cast to UaType,
		// and that cast fails if the node is not one.
		setDataType((UaType) (NodeId.isNull(dataTypeId) ? null
				: getNodeManager().getNodeOrExternal(dataTypeId)));
	}

	@Override
	public void setHistorizing(Boolean historizing) {
		this.historizing = historizing;
	}

	@Override
	public void setMinimumSamplingInterval(Double minimumSamplingInterval) {
		this.minimumSamplingInterval = minimumSamplingInterval;
	}

	public void setStatus(StatusCode statusCode) {
		// When the status is unchanged nothing is written, so no notification or timestamp update
		// happens.
		final DataValue currentValue = getValue();
		if (currentValue != null && currentValue.getStatusCode().equals(statusCode))
			return;
		final DataValue value = new DataValue(statusCode);
		if (currentValue != null) {
			// A Bad status drops the old value and keeps only the status. With Good or Uncertain
			// the value is kept, the server timestamp becomes now, and the source timestamp and
			// picoseconds are copied.
			if (!statusCode.isBad())
				value.setValue(currentValue.getValue());
			value.setServerTimestamp(DateTime.currentTime());
			value.setSourcePicoseconds(currentValue.getSourcePicoseconds());
			value.setSourceTimestamp(currentValue.getSourceTimestamp());
		}
		try {
			setValue(value);
		} catch (final StatusException e) {
			// Callers of setStatus get the checked StatusException as an unchecked one.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setTypeDefinition(UaType typeDefinition) {
		// Only property nodes are checked; other variables accept any type definition.
		checkPropertyType(typeDefinition.getNodeId());
		super.setTypeDefinition(typeDefinition);
	}

	@Override
	public void setTypeDefinitionId(ExpandedNodeId typeDefinitionId) {
		checkPropertyType(typeDefinitionId);
		super.setTypeDefinitionId(typeDefinitionId);
	}

	@Override
	public void setUserAccessLevel(EnumSet<AccessLevel> userAccessLevel) {
		this.userAccessLevel = userAccessLevel;
	}

	@Override
	public void setValue(DataValue value) throws StatusException {
		final DataValue oldValue = getValue();
		// Only a StructureDataValue carries the direction flags; for a plain DataValue both flags
		// are false.
		final boolean inc = value instanceof StructureDataValue;
		final boolean goingToRoot = inc && ((StructureDataValue) value).isGoingToRoot();
		final boolean goingToLeaf = inc && ((StructureDataValue) value).isGoingToLeaf();

		// Ignore the new value if it equals the current one
		if (ObjectUtils.objectEquals(value, oldValue))
			return;

		if (value != null && inc) {
			// Store a copy of the structure value
			doSetValue((DataValue) value.clone());
		} else {
			doSetValue(value);
		}

		// The bits change only the notified copy; the stored value keeps its own status. For
		// example, a Good value (0) with StructureChanged pending is notified with status 0x8000.
		if (statusBits != 0) {
			value = new DataValue(value.getValue(), StatusCode
					.getFromBits(value.getStatusCode().getValue().intValue()
							| statusBits), value.getSourceTimestamp(), value
					.getSourcePicoseconds(), value.getServerTimestamp(), value
					.getServerPicoseconds());
		}

		if (logger.isDebugEnabled())
			logger.debug("setValue: value={} getValue={}", value, getValue());
		// A value that did not come down from a parent is wrapped with from(value, true) before
		// notification and the component update. Values pushed to components use from(dv, false)
		// instead.
		if (!goingToLeaf) {
			value = StructureDataValue.from(value, true);
		}
		// Cleared after one use, so each pending flag is reported on one notification only.
		statusBits = 0;
		dataChange(Attributes.Value, oldValue, value);
		// If going to root, the component values are not updated
		if (goingToRoot)
			return;
		// Passes the new value down so that components of a Structure-typed variable follow its
		// fields.
		setComponentValues(value);
	}

	@Override
	public void setValue(Object object) throws StatusException {
		updateValue(object);
	}

	@Override
	public void setValueRank(int valueRank) {
		// writeAttributeValue assigns valueRank and arrayDimensions directly, so writes through
		// that path raise no StructureChanged flag.
		if (valueRank != this.valueRank) {
			// Don't set unless the value is changed
			this.valueRank = valueRank;
			structureChanged();
		}
	}

	@Override
	public String toString() {
		String a = "";
		if (arrayDimensions != null && arrayDimensions.length > 0)
			a = "ArrayDImensions=" + Arrays.toString(arrayDimensions);
		return String.format("%s DataType=%s, ValueRank=%s%s, "
				+ "MinimumSamplingInterval=%f, AccessLevel=%s, "
				+ "UserAccessLevel=%s, Historizing=%s, Value=%s", super
				.toString(), getDataType(), valueRank, a,
				minimumSamplingInterval, accessLevel, userAccessLevel,
				historizing, getValue());
	}

	public void updateValue(Object value) throws StatusException {
		// Null becomes Bad, a Variant with null content becomes Bad, and anything else becomes
		// Good. Timestamps are left null so the 4-argument updateValue fills them with now.
		StatusCode code = value == null ? StatusCode.BAD : StatusCode.GOOD;
		if (value instanceof Variant) {
			final Variant v = (Variant) value;
			if (v.getValue() == null)
				code = StatusCode.BAD;
		}
		updateValue(value, code, null, null);
	}

	/**
	 * A lookup failure is only logged. dataType then stays null and getDataTypeId reports
	 * NodeId.NULL.
	 */
	private void init() {
		try {
			dataType = (UaType) getNodeManager()
					.getNode(Identifiers.BaseDataType);
		} catch (final Exception e) {
			logger.error("Could not set the initial DataType of UaVariableNode to BaseDataType", e);
		}
	}

	/**
	 * Nothing is pushed unless the data type inherits from Structure and the Variant actually
	 * holds a Structure.
	 */
	private void setComponentValues(DataValue value) {
		if (value == null || value.isNull())
			return;
		if (getDataType() == null)
			return;
		if (getDataType().inheritsFrom(Identifiers.Structure)) {
			final Object v = value.getValue().getValue();
			if (v instanceof Structure) {
				logger
						.trace("Trying to set values from a Structure to components");
				final Structure structureValue = (Structure) v;
				try {
					final UaNode[] components = getComponents();
					// Field metadata is looked up by the value's composite class, not by this
					// node's data type.
					final StructureInfo info = getNodeManager().getNodeManagerTable().getStructureInfoCache().getStructureInfo((Class<? extends Structure>) value.getValue().getCompositeClass());
					for (final UaNode n : components) {
						if (n instanceof UaVariable) {
							final UaVariable component = (UaVariable) n;
							// A component's browse name is used as the field name. A null field
							// value is skipped, so that component keeps its old value.
							final Object o = info.getFieldValue(structureValue, component.getBrowseName().getName());
							if (o != null) {
								// The clone keeps the parent's status and timestamps; only the
								// inner value is replaced.
								final DataValue dv = (DataValue) value.clone();
								dv.setValue(new Variant(o));
								component.setValue(StructureDataValue.from(dv,
										false));
							}
						}
					}
				} catch (final Exception e) {
					logger.error("Error while trying to write structure value to up/down parts", e);
				}
			}
		}
	}

	/**
	 * The variable is bound to the given field of the object. Its browse name keeps its name but
	 * moves to namespaceIndex. A null from addComponent is turned into a RuntimeException.
	 */
	protected ReflectiveVariable addReflectiveVariable(Object object, NodeId nodeId, String fieldName, int namespaceIndex, NodeId typeId) throws SecurityException, NoSuchMethodException {
		final ReflectiveVariable c = new ReflectiveVariable(getNodeManager(), nodeId, object, fieldName, Locale.ENGLISH);
		c.setBrowseName(new QualifiedName(namespaceIndex, c.getBrowseName().getName()));
		c.setTypeDefinitionId(typeId);
		if (addComponent(c) == null) {
			throw new RuntimeException("Component " + c.getBrowseName() + " not added to " + getClass());
		}
		return c;
	}

	@Override
	protected boolean beforeAddReference(UaReference reference) {
		// Only forward HasProperty references are refused. The inverse reference that attaches
		// this property to its parent is still allowed.
		if (isPropertyType() && !reference.getIsInverse(this)
				&& reference.getReferenceTypeId().equals(Identifiers.HasProperty)) {
			throw new IllegalArgumentException(
					"Cannot add property nodes to a Property node(BrowseName="
							+ getBrowseName() + " NodeId=" + getNodeId());
		}
		return super.beforeAddReference(reference);
	}

	protected void checkPropertyType(ExpandedNodeId typeDefinitionId) {
		if (!isPropertyType())
			return;
		try {
			// A namespace that cannot be resolved surfaces as IllegalArgumentException, the same
			// exception as a wrong type.
			checkPropertyType(nodeManager.getNamespaceTable().toNodeId(
					typeDefinitionId));
		} catch (final ServiceResultException e) {
			throw new IllegalArgumentException(
					"UaProperty must be of type PropertyType", e);
		}
	}

	protected void checkPropertyType(NodeId typeDefinitionId) {
		if (!isPropertyType())
			return;
		// Exact equality with PropertyType is required, so subtypes of PropertyType are refused
		// too.
		if (!Identifiers.PropertyType.equals(typeDefinitionId))
			throw new IllegalArgumentException(
					"UaProperty must be of type PropertyType");
	}

	protected DataValue createDataValue(Object object) {
		// Source and server timestamps share the same instant.
		final DataValue value = new DataValue(new Variant(object));
		final DateTime now = DateTime.currentTime();
		value.setServerTimestamp(now);
		value.setSourceTimestamp(now);
		return value;
	}

	/**
	 * Stores the new value; implemented by the concrete subclass.
	 */
	protected abstract void doSetValue(DataValue value) throws StatusException;

	/**
	 * getDeclaredMethods lists only methods declared by the object's own class, including private
	 * ones, in no fixed order. Inherited getters are not exposed, and child creation order can
	 * vary between runs.
	 */
	protected void exposeStructureWithReflectiveVariables(Structure object,
			int namespaceIndex, NodeId typeId) {
		// Loop through all the declared methods of the value object, creating
		// new nodes for the "getter" methods
		for (final Method method : object.getClass().getDeclaredMethods()) {
			if (Modifier.isStatic(method.getModifiers()))
				// Skip static methods - they are not part of the value
				continue;
			if (!method.getName().startsWith("get"))
				// Only consider the getters
				continue;
			// For example, getValue yields the field name "Value".
			final String fieldName = method.getName().substring(3);
			// Special cases: getTypeId/getXmlEncodeId/getBinaryEncodeId are
			// not fields of the structure
			if (fieldName.equals("TypeId"))
				continue;
			if (fieldName.equals("XmlEncodeId"))
				continue;
			if (fieldName.equals("BinaryEncodeId"))
				continue;

			// A getter returning a Structure becomes a variable of its own, with its fields
			// exposed one level down.
			if (Structure.class.isAssignableFrom(method.getReturnType())) {
				try {
					final Structure internalStructure = (Structure) method
							.invoke(object);
					if (internalStructure != null) {
						// Add the internal structure as a variable named by
						// the field
						final Field field = Identifiers.class
								.getDeclaredField(method.getReturnType()
										.getSimpleName());
						final NodeId internalTypeId = (NodeId) field.get(null);
						final ReflectiveVariable folder = addReflectiveVariable(
								object, NodeId.randomGUID(getNodeManager()
										.getNamespaceIndex()), fieldName,
								namespaceIndex, internalTypeId);
						// Nested children receive the outer typeId, not internalTypeId.
						folder.exposeStructureWithReflectiveVariables(
								internalStructure, namespaceIndex, typeId);
					} else {
						if (logger.isDebugEnabled())
							logger.debug("internalStructure == null: {}",
									method.getName());
					}
				} catch (final IllegalAccessException e) {
					// Each reflection failure on a nested structure aborts the whole exposure as a
					// RuntimeException.
					throw new RuntimeException(e);
				} catch (final SecurityException e) {
					throw new RuntimeException(e);
				} catch (final NoSuchFieldException e) {
					throw new RuntimeException(e);
				} catch (final NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (final IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (final InvocationTargetException e) {
					throw new RuntimeException(e);
				}
			} else {
				try {
					// A leaf getter becomes one variable typed with typeId.
					addReflectiveVariable(object, NodeId.randomGUID(getNodeManager()
						.getNamespaceIndex()), fieldName, namespaceIndex, typeId);
					logger.debug("{} added", fieldName);
				} catch (final SecurityException e) {
					throw new RuntimeException("Failed to create variable for " + object.getClass()
							+ " component " + fieldName, e);
				} catch (final NoSuchMethodException e) {
					// A NoSuchMethodException only skips this field, while a SecurityException
					// aborts the loop.
					logger.warn("Failed to create variable for " + object.getClass()
							+ " component " + fieldName + ": ", e);
				}
			}
		}
	}

	/**
	 * The superclass fills the common attributes first. The access level sets are then converted
	 * to bit masks for the wire form.
	 */
	protected VariableAttributes getAttributes(VariableAttributes result) {
		super.getAttributes(result);
		result.setAccessLevel(AccessLevel.getMask(getAccessLevel()));
		result.setArrayDimensions(getArrayDimensions());
		result.setDataType(getDataTypeId());
		result.setHistorizing(getHistorizing());
		result.setMinimumSamplingInterval(getMinimumSamplingInterval());
		result.setUserAccessLevel(AccessLevel.getMask(getUserAccessLevel()));
		// Only the inner Variant is copied, so status and timestamps are not part of the attribute
		// block.
		result.setValue(getValue().getValue());
		result.setValueRank(getValueRank());
		return result;
	}

	@Override
	protected ExpandedNodeId getDefaultTypeDefinition() {
		// The choice follows whether the Java class implements UaProperty.
		if (isPropertyType())
			return new ExpandedNodeId(Identifiers.PropertyType);
		return new ExpandedNodeId(Identifiers.BaseDataVariableType);
	}

	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> list) {
		// Adds the eight Variable attributes after those of the base node class.
		super.initSupportedAttributes(list);
		list.add(Attributes.Value);
		list.add(Attributes.DataType);
		list.add(Attributes.ValueRank);
		list.add(Attributes.ArrayDimensions);
		list.add(Attributes.AccessLevel);
		list.add(Attributes.UserAccessLevel);
		list.add(Attributes.MinimumSamplingInterval);
		list.add(Attributes.Historizing);
	}

	protected boolean isPropertyType() {
		// Decided by the runtime class, not by the node's type definition.
		return UaProperty.class.isAssignableFrom(getClass());
	}

	protected void notifyValueChanging(DataValue newValue) {
		final DataValue oldValue = getValue();
		// Notify an internal listener to cause the value change to be
		// delivered,
		// without updating the stored value.
		if (!ObjectUtils.objectEquals(oldValue.getValue().getValue(), newValue
				.getValue().getValue()))
			fireDataChange(oldValue, newValue);
	}

	@Override
	protected void readAttributeValue(UnsignedInteger attributeId,
			DataValue value) throws StatusException {
		// Most attributes set only the Variant. Value also copies status and timestamps, and
		// unknown ids go to the superclass.
		if (attributeId.equals(Attributes.DataType))
			value.setValue(new Variant(getDataTypeId()));
		else if (attributeId.equals(Attributes.AccessLevel))
			value.setValue(new Variant(AccessLevel.getMask(getAccessLevel())));
		else if (attributeId.equals(Attributes.UserAccessLevel))
			value.setValue(new Variant(AccessLevel.getMask(getUserAccessLevel())));
		else if (attributeId.equals(Attributes.MinimumSamplingInterval))
			value.setValue(new Variant(getMinimumSamplingInterval()));
		else if (attributeId.equals(Attributes.Historizing))
			value.setValue(new Variant(getHistorizing()));
		else if (attributeId.equals(Attributes.Value)) {
			final DataValue v = getValue();
			// With no stored value, the timestamp and status lines below are skipped.
			value.setValue(v == null ? null : v.getValue());
			if (v != null) {
				value.setSourceTimestamp(v.getSourceTimestamp());
				value.setSourcePicoseconds(v.getSourcePicoseconds());
				value.setServerTimestamp(v.getServerTimestamp());
				value.setServerPicoseconds(v.getServerPicoseconds());
				value.setStatusCode(v.getStatusCode());
			}
		} else if (attributeId.equals(Attributes.ValueRank))
			value.setValue(new Variant(getValueRank()));
		else if (attributeId.equals(Attributes.ArrayDimensions))
			value.setValue(new Variant(getArrayDimensions()));
		else
			super.readAttributeValue(attributeId, value);
	}

	/**
	 * Reports the node to the root manager and sets the SemanticsChanged bit for the next value
	 * notification.
	 */
	protected void semanticsChanged() {
		if (logger.isDebugEnabled()) {
			logger.debug("semanticsChanged: node={}/{}", getNodeId(),
					getBrowseName());
		}
		nodeManager.getNodeManagerTable()
				.getNodeManagerRoot().addSemanticChange(this);
		// SemanticsChanged info bit of the status code
		statusBits |= 0x4000;
	}

	protected void structureChanged() {
		if (logger.isDebugEnabled()) {
			logger.debug("structureChanged: node={}/{}", getNodeId(),
					getBrowseName());
		}
		// Uses the same addSemanticChange report as semanticsChanged; only the status bit differs.
		nodeManager.getNodeManagerTable()
				.getNodeManagerRoot().addSemanticChange(this);
		// StructureChanged info bit of the status code
		statusBits |= 0x8000;
	}

	/**
	 * A DataValue argument overrides the given status and timestamps. A Variant is used as it is,
	 * and any other object is wrapped in a new Variant.
	 */
	protected void updateValue(Object value, StatusCode statusCode,
							DateTime sourceTimestamp, UnsignedShort sourcePicoseconds)
			throws StatusException {
		logger.debug("updateValue: {}", value);
		// One instant serves as the server timestamp and, when none is given, as the source
		// timestamp.
		final DateTime now = new DateTime();
		final UnsignedShort picoseconds = UnsignedShort.valueOf(0);
		Variant newValue;
		if (value instanceof DataValue) {
			final DataValue dataValue = (DataValue) value;
			newValue = dataValue.getValue();
			statusCode = dataValue.getStatusCode();
			sourceTimestamp = dataValue.getSourceTimestamp();
			sourcePicoseconds = dataValue.getSourcePicoseconds();
		} else if (value instanceof Variant)
			newValue = (Variant) value;
		else
			newValue = new Variant(value);
		final DataValue oldValue = getValue();
		logger.debug("updateValue: oldValue={}", oldValue);

		// Value has not changed - only the server timestamp is updated
		if ((oldValue != null) && !oldValue.isNull()
				&& oldValue.getStatusCode().equals(statusCode)
				&& oldValue.getValue().equals(newValue)
				&& ((sourceTimestamp == null) || sourceTimestamp
						.equals(getValue().getSourceTimestamp()))) {
			// Only the server timestamp of the object from getValue is updated. setValue is
			// skipped, so no data change is fired.
			oldValue.setServerTimestamp(now);
			return;
		}
		// A missing source timestamp becomes now with zero picoseconds, overriding any picoseconds
		// passed in.
		if (sourceTimestamp == null) {
			sourceTimestamp = now;
			sourcePicoseconds = picoseconds;
		}
		setValue(new DataValue(newValue, statusCode, sourceTimestamp,
				sourcePicoseconds, now, picoseconds));
	}

	/**
	 * Any RuntimeException, such as a failed cast, null unboxing or a bad access mask, is rethrown
	 * as a Bad_InvalidArgument StatusException. For example, MinimumSamplingInterval must be a
	 * Double, and an Integer fails the cast.
	 */
	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId,
									   Object value, StatusCode statusCode, DateTime sourceTimestamp,
									   UnsignedShort sourcePicoseconds) throws StatusException {
		try {
			if (attributeId.equals(Attributes.Value)) {
				// Set the current value.
				updateValue(value, statusCode, sourceTimestamp, sourcePicoseconds);
			} else if (attributeId.equals(Attributes.AccessLevel))
				if (value instanceof EnumSet<?>)
					accessLevel = (EnumSet<AccessLevel>) value;
				else
					accessLevel = AccessLevel.getSet(toUnsignedInteger(value));
			else if (attributeId.equals(Attributes.UserAccessLevel))
				if (value instanceof EnumSet<?>)
					userAccessLevel = (EnumSet<AccessLevel>) value;
				else
					userAccessLevel = AccessLevel.getSet(toUnsignedInteger(value));
			else if (attributeId.equals(Attributes.MinimumSamplingInterval))
				minimumSamplingInterval = (Double) value;
			else if (attributeId.equals(Attributes.Historizing))
				historizing = (Boolean) value;
			else if (attributeId.equals(Attributes.DataType))
				if (value instanceof NodeId)
					setDataTypeId((NodeId) value);
				else if (value instanceof ExpandedNodeId)
					try {
						setDataTypeId(getNodeManager().getNamespaceTable()
								.toNodeId((ExpandedNodeId) value));
					} catch (final ServiceResultException e) {
						throw new StatusException(
								StatusCodes.Bad_InvalidArgument, e);
					}
				else
					throw new StatusException(
							"Cannot set NodeId to the specified value",
							StatusCodes.Bad_InvalidArgument);
			else if (attributeId.equals(Attributes.ValueRank))
				valueRank = (Integer) value;
			else if (attributeId.equals(Attributes.ArrayDimensions))
				arrayDimensions = (UnsignedInteger[]) value;
			else
				super.writeAttributeValue(attributeId, value, statusCode,
						sourceTimestamp, sourcePicoseconds);
		} catch (final RuntimeException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Cannot write attribute " + AttributesUtil.toString(attributeId)
						+ " Variable=" + getBrowseName() + " Value=" + value, e);
			}
			throw new StatusException("Cannot write value",
					StatusCodes.Bad_InvalidArgument, null, e);
		}
	}
}
