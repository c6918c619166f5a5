/*
 * Models one node of a client-side OPC UA address space: its NodeId, browse name, localized
 * display name and description, write masks, references to other nodes and the properties reached
 * through HasProperty references. Every public add goes through the protected
 * addReference(UaReference), which checks for duplicates, requires a UaClientReference and calls
 * the beforeAddReference hook. That hook registers forward HasProperty targets in propertyMap.
 * Deletions call afterDeleteReference, which drops the matching property entry. Reads go from
 * readAttribute to readAttributeValue, and writes from writeAttribute through setAttribute to
 * writeAttributeValue, which subclasses override for further attributes. Supported-attribute lists
 * are built once per concrete class and kept in a static map that all instances share.
 */
package com.galbevo.ua.client.nodes;

import com.galbevo.ua.LocalizedTextMap;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.UaAddressSpace;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UaNodeImpl implements UaNode {
	protected static final Logger logger = LoggerFactory.getLogger(UaNodeImpl.class);
	/**
	 * Keyed by the concrete runtime class, so each subclass gets its own list; filled lazily by
	 * supportedAttributeList and shared by every instance of that class.
	 */
	protected static final Map<Class<? extends UaNode>, List<UnsignedInteger>> supportedAttributesMap = new HashMap<Class<? extends UaNode>, List<UnsignedInteger>>();

	/**
	 * Key used to look up the version property in propertyMap by QualifiedName equality;
	 * setNodeVersion and getNodeVersion both depend on a property registered under exactly this
	 * name.
	 */
	private static QualifiedName NODE_VERSION_PROPERTY_NAME = new QualifiedName("NodeVersion");

	private QualifiedName browseName;
	/**
	 * Stays null until setDescription is called, which the four-argument constructor never does;
	 * getDescription then returns null.
	 */
	private LocalizedTextMap descriptionMap = null;
	private LocalizedTextMap displayNameMap = null;
	private NodeId nodeId;
	/**
	 * Null until doAddProperty registers the first property; in that state getProperties returns
	 * null rather than an empty array. Keys are browse names, and only the first property with a
	 * given name is kept.
	 */
	private Map<QualifiedName, UaProperty> propertyMap = null;
	// The access rights are initialized to NONE
	private EnumSet<WriteAccess> userWriteMask = WriteAccess.NONE;
	private EnumSet<WriteAccess> writeMask = WriteAccess.NONE;

	protected final AddressSpace addressSpace;

	/**
	 * Holds both forward and inverse references involving this node; direction is not stored as a
	 * flag but derived per call through getIsInverse(this). Membership depends on UaReference
	 * equality.
	 */
	protected Set<UaReference> references = new HashSet<UaReference>();

	/**
	 * Sets only the display name; description, masks, references and properties keep their
	 * defaults.
	 */
	public UaNodeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		this.nodeId = nodeId;
		this.browseName = browseName;
		setDisplayName(displayName);
		this.addressSpace = addressSpace;
	}

	/**
	 * References are added straight to the set, so they bypass beforeAddReference and
	 * afterAddReference and never fill propertyMap; properties are then added through addProperty,
	 * which does run the hooks. A null references or propertys array throws NullPointerException.
	 */
	public UaNodeImpl(final AddressSpace space, final NodeId nodeId, final QualifiedName browseName, final LocalizedText displayName, final LocalizedText description,
			final EnumSet<WriteAccess> writeMask, final EnumSet<WriteAccess> userWriteMask, final UaClientReference[] references, final UaProperty[] propertys) {
		this(space, nodeId, browseName, displayName);
		setDescription(description);
		this.writeMask = writeMask;
		this.userWriteMask = userWriteMask;
		this.references.addAll(Arrays.asList(references));
		addProperties(propertys);
	}

	/**
	 * Uses one name for both the browse name and the display text. For example, a NodeId in
	 * namespace 2 and the name "Pump" give QualifiedName(2, "Pump") and LocalizedText("Pump",
	 * locale).
	 */
	public UaNodeImpl(AddressSpace space, NodeId nodeId, String name, Locale locale) {
		this(space, //
				nodeId, //
				new QualifiedName(nodeId.getNamespaceIndex(), name), //
				new LocalizedText(name, locale));
	}

	@Override
	public UaReference addComponent(UaNode node) {
		// Creates a forward HasComponent reference from this node to node; getComponent and
		// getComponents later find it again.
		return addReference(node, Identifiers.HasComponent, false);
	}

	/**
	 * Each element runs through addProperty separately, so a property whose browse name is already
	 * registered is skipped by the hook without stopping the loop.
	 */
	public void addProperties(UaProperty[] propertys) {
		for (UaProperty property : propertys) {
			addProperty(property);
		}
	}

	@Override
	public UaReference addProperty(UaProperty property) {
		// The argument to the log call is evaluated whatever the log level, so a null property
		// throws NullPointerException here.
		logger.debug("addProperty: property={}", property.getBrowseName());
		return addReference(property, Identifiers.HasProperty, false);
	}

	@Override
	public UaReference addReference(NodeId target, NodeId referenceTypeId, boolean isInverse) {
		// For an inverse reference the two ends are swapped, so the stored reference always points
		// from the real source to the real target. For example, node A adding (B, HasComponent,
		// inverse) stores B to A, and getIsInverse(A) then reports true.
		final NodeId source = isInverse ? target : getNodeId();
		NodeId otherNode = isInverse ? getNodeId() : target;
		ExpandedNodeId expandedSource;
		try {
			// Any failure of the namespace-table conversion is swallowed and replaced by the
			// fallback below, so this overload never fails on that step.
			expandedSource = addressSpace.getNamespaceTable().toExpandedNodeId(source);
		} catch (Exception ignored) {
			// Fall back to an ExpandedNodeId without namespace table resolution
			expandedSource = new ExpandedNodeId(source);
		}
		ExpandedNodeId expandedOtherNode;
		try {
			expandedOtherNode = addressSpace.getNamespaceTable().toExpandedNodeId(otherNode);
		} catch (Exception ignored) {
			// Fall back to an ExpandedNodeId without namespace table resolution
			expandedOtherNode = new ExpandedNodeId(otherNode);
		}
		// Routing through the protected addReference applies the duplicate check and the property
		// hooks.
		return addReference(new UaClientReference(referenceTypeId, expandedSource, expandedOtherNode, addressSpace));
	}

	@Override
	public UaReference addReference(UaNode targetNode, NodeId referenceTypeId, boolean isInverse) {
		logger.debug("addReference: targetNode={}", targetNode);
		if (targetNode == null) {
			throw new NullPointerException("targetNode must not be null");
		}
		final NodeId source = isInverse ? targetNode.getNodeId() : getNodeId();
		NodeId otherNode = isInverse ? getNodeId() : targetNode.getNodeId();
		// Unlike the NodeId overload, these ids are wrapped directly without going through the
		// namespace table.
		ExpandedNodeId expandedSource = new ExpandedNodeId(source);
		ExpandedNodeId expandedOtherNode = new ExpandedNodeId(otherNode);
		return addReference(new UaClientReference(referenceTypeId, expandedSource, expandedOtherNode, addressSpace));
	}

	@Override
	public UaReference deleteReference(ExpandedNodeId otherNodeId, NodeId referenceTypeId, boolean isInverse) {
		logger.debug("deleteReference targetNodeId : {}", otherNodeId);
		// Matches are collected first and removed afterwards, because removing from the HashSet
		// while iterating it would fail.
		List<UaReference> refsToRemove = new ArrayList<UaReference>();
		// The match is by exact reference type id, not by subtype.
		for (UaReference ref : references) {
			// The expected ends are swapped for an inverse reference, in the same way addReference
			// builds them, so a reference is found with the same arguments that created it.
			final Object targetId = isInverse ? nodeId : otherNodeId;
			final Object sourceId = isInverse ? otherNodeId : nodeId;
			if (ref.getReferenceTypeId().equals(referenceTypeId) && ref.getTargetId().equals(targetId) && ref.getSourceId().equals(sourceId)) {
				refsToRemove.add(ref);
			}
		}
		// Every removed reference goes through afterDeleteReference, which keeps propertyMap in
		// step with the HasProperty references.
		references.removeAll(refsToRemove);
		for (UaReference ref : refsToRemove) {
			afterDeleteReference(ref);
		}
		if (refsToRemove.isEmpty()) {
			// No match gives null; with several matches, which one comes first depends on HashSet
			// iteration order.
			return null;
		}
		// TODO what reference to return, if there are multiple matches?
		return refsToRemove.get(0);
	}

	@Override
	public UaReference deleteReference(NodeId targetNodeId, NodeId referenceTypeId, boolean isInverse) {
		// Wraps the NodeId without namespace-table resolution before delegating to the
		// ExpandedNodeId overload.
		return deleteReference(new ExpandedNodeId(targetNodeId), referenceTypeId, isInverse);
	}

	@Override
	public UaReference deleteReference(UaNode targetNode, NodeId referenceTypeId, boolean isInverse) {
		// A null targetNode throws NullPointerException here.
		return deleteReference(targetNode.getNodeId(), referenceTypeId, isInverse);
	}

	@Override
	public UaReference deleteReference(UaReference reference) {
		// The hook only runs when an equal reference was actually present, so a miss returns null
		// and leaves propertyMap unchanged.
		if (references.remove(reference)) {
			afterDeleteReference(reference);
			return reference;
		}
		return null;
	}

	/**
	 * Removes every reference that has the given id at either end, whatever its type or direction.
	 */
	public void deleteReferences(NodeId targetNodeId) {
		logger.debug("deleteReferences targetNodeId : {}", targetNodeId);
		List<UaReference> refsToRemove = new ArrayList<UaReference>();
		for (UaReference ref : references) {
			if (ref.getTargetId().equals(targetNodeId) || ref.getSourceId().equals(targetNodeId)) {

				refsToRemove.add(ref);
			}
		}
		references.removeAll(refsToRemove);
		for (UaReference ref : refsToRemove) {
			afterDeleteReference(ref);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UaNode other = (UaNode) obj;
		// A node whose id counts as null by NodeId.isNull is equal to any same-class node whose id
		// also does.
		if (NodeId.isNull(nodeId)) {
			return NodeId.isNull(other.getNodeId() );
		}
		if (!nodeId.equals(other.getNodeId())) {
			return false;
		}
		return true;
	}

	@Override
	public UaAddressSpace getAddressSpace() {
		return addressSpace;
	}

	@Override
	public QualifiedName getBrowseName() {
		return browseName;
	}

	@Override
	public UaNode getComponent(QualifiedName browseName) {
		// Uses the subtype-aware lookup, so references of HasComponent subtypes also count.
		// Targets that cannot be resolved to a node are skipped, and the first browse-name match
		// in set order wins. A null browseName throws NullPointerException.
		for (UaReference ref : getReferences(Identifiers.HasComponent, false)) {
			UaNode targetNode = ref.getTargetNode();
			if (targetNode != null && browseName.equals(targetNode.getBrowseName())) {
				return targetNode;
			}
		}
		return null;
	}

	@Override
	public UaNode[] getComponents() {
		UaReference[] refs = getReferences(Identifiers.HasComponent, false);
		List<UaNode> result = new ArrayList<UaNode>(refs.length);
		for (UaReference ref : refs) {
			// Unresolvable targets are added as null entries here, unlike in getComponent, which
			// skips them.
			result.add(ref.getTargetNode());
		}
		return result.toArray(new UaNode[0]);
	}

	@Override
	public LocalizedText getDescription() {
		// Passes a null locale, so LocalizedTextMap decides which text to return.
		return getDescription(null);
	}

	public LocalizedText getDescription(Locale locale) {
		if (descriptionMap != null) {
			return descriptionMap.getLocalizedText(locale);
		}
		return null;
	}

	@Override
	public LocalizedText getDisplayName() {
		return getDisplayName(null);
	}

	public LocalizedText getDisplayName(final Locale locale) {
		if (displayNameMap != null) {
			return displayNameMap.getLocalizedText(locale);
		}
		return null;
	}

	@Override
	public UaReference[] getForwardReferences(NodeId... referenceTypeIds) {
		// Delegates to the varargs helper, which merges the results for each given type.
		return getReferences(false, referenceTypeIds);
	}

	@Override
	public UaReference[] getInverseReferences(NodeId... referenceTypeIds) {
		return getReferences(true, referenceTypeIds);
	}

	@Override
	public UaMethod getMethod(QualifiedName browseName) {
		// If the component with this name is not a UaMethod, the cast throws ClassCastException.
		return (UaMethod) getComponent(browseName);
	}

	@Override
	public NodeClass getNodeClass() {
		// This base value is also what toString, readAttributeValue and assertTypeSupport see.
		return NodeClass.Unspecified;
	}

	@Override
	public NodeId getNodeId() {
		return nodeId;
	}

	@Override
	public UaProperty getNodeVersion() {
		return getProperty(NODE_VERSION_PROPERTY_NAME);
	}

	public String getNodeVersionString() {
		UaProperty uaNodeVersionProperty = getNodeVersion();
		// Returns null when the property is missing or its value is null; otherwise it returns the
		// string form of the stored Variant.
		DataValue value = uaNodeVersionProperty == null ? null : uaNodeVersionProperty.getValue();
		if (value != null && !value.isNull()) {
			return value.getValue().toString();
		}
		return null;
	}

	@Override
	public UaProperty[] getProperties() {
		// Returns null, not an empty array, when no property has been registered yet.
		if (propertyMap == null) {
			return null;
		}
		return propertyMap.values().toArray(new UaProperty[0]);
	}

	@Override
	public UaProperty getProperty(QualifiedName browseName) {
		if (propertyMap == null) {
			return null;
		}
		logger.debug("getProperty: name={}", browseName);
		return propertyMap.get(browseName);
	}

	public DataValue getPropertyValue(QualifiedName propertyName) throws StatusException {
		UaProperty property = getProperty(propertyName);
		if (property == null) {
			// Unlike getProperty, which returns null, a missing property is reported as
			// IllegalArgumentException.
			throw new IllegalArgumentException("Property " + propertyName + " does not exist.");
		}
		return property.getValue();
	}

	@Override
	public UaReference getReference(final NodeId referenceTypeId, final boolean isInverse) {
		for (final UaReference ref : references) {
			// Matches the exact type id only, not subtypes; a null type id matches any type. With
			// several candidates, the one returned depends on HashSet iteration order.
			if ((NodeId.isNull(referenceTypeId) || ref.getReferenceTypeId().equals(referenceTypeId)) && ref.getIsInverse(this) == isInverse) {
				return ref;
			}
		}
		return null;
	}

	@Override
	public UaReference[] getReferences() {
		return references.toArray(new UaReference[references.size()]);
	}

	@Override
	public UaReference[] getReferences(final NodeId referenceTypeId, final boolean isInverse) {
		final List<UaReference> refs = new ArrayList<UaReference>();
		for (final UaReference ref : references) {
			final UaReferenceType refType = ref.getReferenceType();
			// Uses inheritsFrom when the reference type node can be resolved, so subtypes match;
			// otherwise it falls back to an exact id comparison. A null type id matches every
			// reference in the requested direction.
			if ((NodeId.isNull(referenceTypeId) || (refType != null ? refType.inheritsFrom(referenceTypeId) : ref.getReferenceTypeId().equals(referenceTypeId)))
					&& ref.getIsInverse(this) == isInverse) {
				refs.add(ref);
			}
		}
		return refs.toArray(new UaReference[refs.size()]);
	}

	/**
	 * The attributes supported by the node, cached per node class.
	 *
	 * @see com.galbevo.ua.nodes.UaNode#getSupportedAttributes()
	 */
	@Override
	public UnsignedInteger[] getSupportedAttributes() {
		final List<UnsignedInteger> list = supportedAttributeList();
		// The cached list is copied into a new array, so callers cannot change the shared cache.
		return list.toArray(new UnsignedInteger[list.size()]);
	}

	@Override
	public EnumSet<WriteAccess> getUserWriteMask() {
		return userWriteMask;
	}

	@Override
	public EnumSet<WriteAccess> getWriteMask() {
		return writeMask;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only nodeId feeds the hash; because writeAttributeValue can reassign nodeId, a node must
		// not have its NodeId written while it is held in a hash-based collection.
		result = prime * result + (nodeId == null ? 0 : nodeId.hashCode());
		return result;
	}

	public boolean hasProperty(QualifiedName browseName) {
		return propertyMap != null && propertyMap.containsKey(browseName);
	}

	public boolean hasTypeDefinition() {
		return false;
	}

	@Override
	public boolean hasUserWriteAccess(UnsignedInteger attribute) {
		// Reads are not checked here; only writeAttribute consults the masks, and it uses
		// writeMask, not userWriteMask.
		return WriteAccess.hasAccessToAttribute(userWriteMask, attribute);
	}

	@Override
	public boolean hasWriteAccess(UnsignedInteger attribute) {
		return WriteAccess.hasAccessToAttribute(writeMask, attribute);
	}

	@Override
	public DataValue readAttribute(UnsignedInteger attribute) {
		// Uses a fresh DataValue and a null locale; failures show up as the DataValue's status
		// code instead of an exception.
		DataValue dataValue = new DataValue();
		readAttribute(attribute, dataValue, null);
		return dataValue;
	}

	/**
	 * Reads DisplayName and Description in the requested locale; all other
	 * attributes are delegated to {@link #readAttributeValue(UnsignedInteger, DataValue)}.
	 * A StatusException is stored as the status code of the value.
	 *
	 * @see com.galbevo.ua.nodes.UaNode#readAttribute(org.opcfoundation
	 *      .ua.builtintypes.UnsignedInteger, org.opcfoundation.ua.builtintypes.DataValue,
	 *      java.util.Locale)
	 */
	@Override
	public final void readAttribute(UnsignedInteger attribute, DataValue value, Locale locale) {
		try {
			// DisplayName and Description are handled here so that the requested locale is
			// honoured; readAttributeValue only ever uses the default texts. Because this method
			// is final, subclasses extend reading through readAttributeValue.
			if (attribute.equals(Attributes.DisplayName)) {
				value.setValue(new Variant(getDisplayName(locale)));
			} else if (attribute.equals(Attributes.Description)) {
				value.setValue(new Variant(getDescription(locale)));
			} else {
				readAttributeValue(attribute, value);
			}
		} catch (StatusException e) {
			// On failure no value is set, and only the status code is reported.
			value.setStatusCode(e.getStatusCode());
		}
	}

	@Override
	public UaNode removeComponent(UaNode component) {
		// Returns the component only when a HasComponent reference was actually removed.
		final UaReference ref = deleteReference(component, Identifiers.HasComponent, false);
		if (ref == null) {
			return null;
		}
		return component;
	}

	@Override
	public UaProperty removeProperty(QualifiedName browseName) {
		// If propertyMap is still null, or no property has this name, a NullPointerException
		// follows, from the map lookup or from deleteReference respectively. The map entry itself
		// is removed through afterDeleteReference.
		final UaProperty property = propertyMap.get(browseName);
		deleteReference(property, Identifiers.HasProperty, false);
		return property;
	}

	/**
	 * A general method for setting any attribute, allowing setting all the
	 * DataValue parameters, such as StatusCode.
	 *
	 * @param attribute
	 *            the id of the attribute
	 * @param value
	 *            the new value
	 * @throws StatusException
	 * @see com.galbevo.ua.nodes.UaNode#setAttribute(org.opcfoundation.ua.builtintypes.UnsignedInteger,
	 *      org.opcfoundation.ua.builtintypes.DataValue)
	 */
	@Override
	public void setAttribute(UnsignedInteger attribute, DataValue value) throws StatusException {
		// A null DataValue writes a null value with BAD status; for the write masks that resets
		// them to NONE, and for NodeId or BrowseName it stores null.
		if (value == null) {
			logger.warn("dataValue=null");
			writeAttributeValue(attribute, null, StatusCode.BAD, null, null);
			return;
		} else {
			// The payload is dropped when the status is bad or the DataValue is null, so a
			// bad-status write clears the attribute instead of storing its value.
			Object newValue = value.getStatusCode().isBad() || value.isNull() ? null : value.getValue().getValue();
			writeAttributeValue(attribute, newValue, value.getStatusCode(), value.getSourceTimestamp(), value.getSourcePicoseconds());
		}

	}

	@Override
	public void setAttributes(NodeAttributes baseAttributes) {
		// Only the description is taken from NodeAttributes here.
		setDescription(baseAttributes.getDescription());
	}

	@Override
	public void setBrowseName(QualifiedName browseName) {
		this.browseName = browseName;
	}

	@Override
	public void setDescription(LocalizedText description) {
		// A null description is replaced with LocalizedText.NULL before it reaches the map;
		// setDisplayName makes no such substitution.
		if (description == null) {
			description = LocalizedText.NULL;
		}
		if (descriptionMap == null) {
			descriptionMap = new LocalizedTextMap(description);
		} else {
			descriptionMap.setLocalizedText(description);
		}
	}

	@Override
	public void setDisplayName(LocalizedText displayName) {
		if (displayNameMap == null) {
			displayNameMap = new LocalizedTextMap(displayName);
		} else {
			displayNameMap.setLocalizedText(displayName);
		}
	}

	public void setPropertyValue(QualifiedName propertyName, Object value) throws StatusException, IllegalArgumentException {
		UaProperty property = getProperty(propertyName);
		if (property == null) {
			throw new IllegalArgumentException("Property " + propertyName + " does not exist.");
		}
		DataValue newValue;
		// A DataValue is used as given, and a Variant is wrapped once; any other object is wrapped
		// into a Variant first. For example, setNodeVersion("3") stores DataValue(Variant("3")).
		if (value instanceof DataValue) {
			newValue = (DataValue) value;
		} else {
			Variant variant;
			if (value instanceof Variant) {
				variant = (Variant) value;
			} else {
				variant = new Variant(value);
			}
			newValue = new DataValue(variant);
		}
		property.setValue(newValue);
	}

	@Override
	public void setReferences(UaReference[] references) {
		// Replaces the set without running any hooks, so propertyMap keeps its entries even if
		// their HasProperty references are gone.
		this.references.clear();
		this.references.addAll(Arrays.asList(references));
	}

	@Override
	public void setUserWriteMask(EnumSet<WriteAccess> userWriteMask) {
		this.userWriteMask = userWriteMask;
	}

	@Override
	public void setWriteMask(EnumSet<WriteAccess> writeMask) {
		this.writeMask = writeMask;
	}

	@Override
	public boolean supportsAttribute(UnsignedInteger attribute) {
		return supportedAttributeList().contains(attribute);
	}

	@Override
	public String toString() {
		return String.format("NodeId=%s, NodeClass=%s, BrowseName=%s", nodeId, getNodeClass(), browseName);
	}

	@Override
	public final boolean writeAttribute(UnsignedInteger attribute, DataValue value) throws StatusException {
		// Checks run in a fixed order: an unsupported attribute fails with Bad_AttributeIdInvalid
		// before writeMask is consulted, and only then is the value applied.
		if (!supportsAttribute(attribute)) {
			throw new StatusException(String.format("Attribute '%s' not supported by node type '%s'", AttributesUtil.toString(attribute), getClass()),
					StatusCodes.Bad_AttributeIdInvalid);
		}

		if (!hasWriteAccess(attribute)) {
			throw new StatusException(String.format("Attribute '%s' not writable in node '%s(ID=%s)'", AttributesUtil.toString(attribute), getClass(), getNodeId()),
					StatusCodes.Bad_NotWritable);
		}

		try {
			setAttribute(attribute, value);
			return true;
		} catch (ClassCastException e) {

			// Turns casting failures in writeAttributeValue into a status. For example, writing an
			// Integer to BrowseName fails the QualifiedName cast and is reported as
			// Bad_TypeMismatch.
			throw new StatusException("Write failed", StatusCodes.Bad_TypeMismatch);
		}
	}

	private List<UnsignedInteger> supportedAttributeList() {
		// Built on first use for each concrete class by calling the overridable
		// initSupportedAttributes, then reused for every later instance of that class.
		List<UnsignedInteger> list = supportedAttributesMap.get(getClass());
		if (list == null) {
			list = new ArrayList<UnsignedInteger>();
			initSupportedAttributes(list);
			supportedAttributesMap.put(getClass(), list);
		}
		return list;
	}

	protected UaReference addReference(UaReference ref) {
		logger.debug("addReference: {}", ref);

		// An already present equal reference is not stored again. The return value is the first
		// stored reference with the same type id and direction, which is not necessarily the one
		// equal to ref.
		if (references.contains(ref)) {
			return getReference(ref.getReferenceTypeId(), ref.getIsInverse(this));
		}

		// This type check only runs for references that are not already present.
		if (!(ref instanceof UaClientReference)) {
			throw new IllegalArgumentException("UaNodeImpl.addReference() requires an instance of UaClientReference");
		}
		// A false result from the hook means the reference is not stored and null is returned.
		// This happens for a forward HasProperty whose property name is already registered.
		if (!beforeAddReference(ref)) {
			return null;
		}
		boolean result = references.add(ref);
		logger.debug("result: {}", result);
		// Runs even when add reported no change; the result is only logged.
		afterAddReference(ref);
		return ref;
	}

	protected void afterAddReference(UaReference reference) {
	}

	protected void afterDeleteReference(final UaReference reference) {
		UaNode targetNode = reference.getTargetNode();
		// Matches the HasProperty type without checking direction and removes the entry by the
		// target's browse name.
		if (targetNode != null && propertyMap != null && reference.getReferenceTypeId().equals(Identifiers.HasProperty)) {
			propertyMap.remove(targetNode.getBrowseName());
		}
	}

	protected void assertTypeSupport(ExpandedNodeId typeDefinition) {
		// A null type definition is accepted for any node class; a non-null one requires Object or
		// Variable.
		if (typeDefinition != null && getNodeClass() != NodeClass.Object && getNodeClass() != NodeClass.Variable) {
			throw new IllegalArgumentException("Type definitions are only available for the NodeClasses Object and " + "Variable");
		}
	}

	protected void assertTypeSupport(NodeId typeDefinition) {
		// Same rule as the ExpandedNodeId overload, applied to a plain NodeId.
		if (typeDefinition != null && getNodeClass() != NodeClass.Object && getNodeClass() != NodeClass.Variable) {
			throw new IllegalArgumentException("Type definitions are only available for the NodeClasses Object and " + "Variable");
		}
	}

	protected boolean beforeAddReference(final UaReference reference) {
		// Only forward references of exactly the HasProperty type are checked; every other
		// reference is allowed through.
		if (reference.getReferenceTypeId().equals(Identifiers.HasProperty) && !reference.getIsInverse(this)) {
			UaNode targetNode = reference.getTargetNode();

			if (targetNode instanceof UaProperty) {
				// The result depends on whether the property's name was free, so a name clash also
				// stops the reference from being added.
				return doAddProperty((UaProperty) targetNode);
			}
			// A HasProperty target that is not a UaProperty is only logged, and the reference is
			// still added.
			logger.warn("Target of HasProperty (Source=" + getBrowseName() + "--Target=" + (targetNode == null ? "null" : targetNode.getBrowseName())
					+ ") reference is not UaProperty (i.e. TypeDefinition does not refer to PropertyType)");
		}
		return true;
	}

	protected boolean doAddProperty(UaProperty property) {
		logger.debug("doAddProperty: {}", property);
		if (property != null) {
			if (propertyMap == null) {
				propertyMap = new HashMap<QualifiedName, UaProperty>();
			}
			// The first property registered under a browse name wins; later ones with the same
			// name return false.
			if (!propertyMap.containsKey(property.getBrowseName())) {
				propertyMap.put(property.getBrowseName(), property);
				return true;
			}
		}
		return false;
	}

	protected NodeAttributes getAttributes(NodeAttributes destination) {
		// Copies the default-locale texts, the same ones getDescription() and getDisplayName()
		// return.
		destination.setDescription(getDescription());
		destination.setDisplayName(getDisplayName());
		return destination;
	}

	protected UaReference[] getReferences(final boolean isInverse, final NodeId... referenceTypeIds) {
		final List<UaReference> refs = new ArrayList<UaReference>();
		// Runs one subtype-aware lookup for each requested type and merges the results without
		// removing duplicates. For example, passing HierarchicalReferences and HasComponent lists
		// a resolved HasComponent reference twice.
		for (final NodeId referenceTypeId : referenceTypeIds) {
			for (final UaReference ref : getReferences(referenceTypeId, isInverse)) {
				// Repeats the direction test that getReferences(NodeId, boolean) has already
				// applied.
				if (isInverse ? ref.getIsInverse(this) : !ref.getIsInverse(this)) {
					refs.add(ref);
				}
			}
		}
		return refs.toArray(new UaReference[refs.size()]);
	}

	protected void initSupportedAttributes(List<UnsignedInteger> list) {
		// Base set of seven attributes; subclasses override this method to add more before the
		// list is cached for their class.
		list.addAll(Arrays.asList(new UnsignedInteger[] { Attributes.NodeId, Attributes.NodeClass, Attributes.BrowseName, Attributes.DisplayName,
				Attributes.Description, Attributes.WriteMask, Attributes.UserWriteMask }));
	}

	protected void readAttributeValue(final UnsignedInteger attribute, final DataValue value) throws StatusException {
		if (attribute.equals(Attributes.NodeId)) {
			value.setValue(new Variant(getNodeId()));
		} else if (attribute.equals(Attributes.NodeClass)) {
			// The NodeClass attribute is reported as the Integer value of the enum.
			Integer nodeClassValue = getNodeClass().getValue();
			value.setValue(new Variant(nodeClassValue));
		} else if (attribute.equals(Attributes.BrowseName)) {
			value.setValue(new Variant(getBrowseName()));
		} else if (attribute.equals(Attributes.DisplayName)) {
			value.setValue(new Variant(getDisplayName()));
		} else if (attribute.equals(Attributes.Description)) {
			value.setValue(new Variant(getDescription()));
		} else if (attribute.equals(Attributes.WriteMask)) {
			// The masks are read back as the numeric form that WriteAccess.getMask produces from
			// the EnumSet.
			value.setValue(new Variant(WriteAccess.getMask(getWriteMask())));
		} else if (attribute.equals(Attributes.UserWriteMask)) {
			value.setValue(new Variant(WriteAccess.getMask(getUserWriteMask())));
		} else {
			// Any attribute not handled above is reported as Bad_AttributeIdInvalid.
			throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
		}
	}

	protected void setNodeVersion(final String nodeVersion) throws StatusException {
		// Throws IllegalArgumentException when no property named NodeVersion is registered.
		setPropertyValue(NODE_VERSION_PROPERTY_NAME, nodeVersion);
	}

	/**
	 * Writes the base node attributes (NodeId, BrowseName, DisplayName,
	 * Description, WriteMask and UserWriteMask). Override this in derived
	 * classes to handle further attributes.
	 *
	 * @param attribute
	 *            the id of the attribute
	 * @param valueObject
	 *            the new value of the attribute
	 * @param statusCode
	 * @param sourceTimestamp
	 * @param sourcePicoseconds
	 * @throws StatusException
	 *             if the attribute value cannot be set
	 */
	protected void writeAttributeValue(UnsignedInteger attribute, Object valueObject, StatusCode statusCode, DateTime sourceTimestamp, UnsignedShort sourcePicoseconds)
			throws StatusException {
		logger.debug("writeAttributeValue attributeId={} value={}", attribute, valueObject);
		// NodeId and BrowseName are assigned by cast, so a null value is stored and a wrong type
		// throws ClassCastException, which writeAttribute reports as Bad_TypeMismatch.
		if (attribute.equals(Attributes.NodeId)) {
			nodeId = (NodeId) valueObject;
		} else if (attribute.equals(Attributes.NodeClass)) {
			// NodeClass is refused with Bad_WriteNotSupported.
			throw new StatusException(StatusCodes.Bad_WriteNotSupported);
		} else if (attribute.equals(Attributes.BrowseName)) {
			browseName = (QualifiedName) valueObject;
		} else if (attribute.equals(Attributes.DisplayName)) {
			setDisplayName((LocalizedText) valueObject);
		} else if (attribute.equals(Attributes.Description)) {
			setDescription((LocalizedText) valueObject);
		} else if (attribute.equals(Attributes.WriteMask)) {
			// Each write mask accepts three forms: null resets it to NONE, an EnumSet is stored as
			// is, and anything else must be an UnsignedInteger that WriteAccess.getSet turns into
			// a set.
			if (valueObject == null) {
				writeMask = WriteAccess.NONE;
			} else if (valueObject instanceof EnumSet) {
				@SuppressWarnings("unchecked")
				final EnumSet<WriteAccess> writeMask = (EnumSet<WriteAccess>) valueObject;
				this.writeMask = writeMask;
			} else {
				final UnsignedInteger mask = (UnsignedInteger) valueObject;
				writeMask = WriteAccess.getSet(mask);
			}
		} else if (attribute.equals(Attributes.UserWriteMask)) {
			// Same three forms as writeMask above: null, an EnumSet, or an UnsignedInteger
			// converted by WriteAccess.getSet.
			if (valueObject == null) {
				userWriteMask = WriteAccess.NONE;
			} else if (valueObject instanceof EnumSet) {
				@SuppressWarnings("unchecked")
				final EnumSet<WriteAccess> value = (EnumSet<WriteAccess>) valueObject;
				userWriteMask = value;
			} else {
				final UnsignedInteger mask = (UnsignedInteger) valueObject;
				userWriteMask = WriteAccess.getSet(mask);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Invalid attribute {" + (getClass()) + "}: " + AttributesUtil.toString(attribute));
			}
			// Attributes not handled here are rejected with Bad_AttributeIdInvalid; the string for
			// the debug message is only built when debug logging is enabled.
			throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
		}
	}
}
