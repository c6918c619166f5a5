/*
 * Provides the shared attribute and property handling that concrete server node classes extend:
 * browse name, localized display name and description, write masks, and attribute reads and
 * writes. Properties come from three sources, consulted in order: per-class reflective instance
 * properties kept in a static class-keyed registry, properties added to this node's own map, and
 * HasProperty references in the address space. Reference listings are extended so the first two
 * sources also appear as HasProperty references. Writes enter through writeAttribute, which checks
 * support and the write mask before setAttribute unwraps the DataValue and writeAttributeValue
 * stores it. Subclasses supply getAttributes and can extend readAttributeValue and
 * writeAttributeValue.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.LocalizedTextMap;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the base functionality of a Node. Is only compatible with
 * {@link NodeManagerUaNode}. This is the base of all the specific node types, so
 * many NodeClass specific features are there too.
 */

public abstract class BaseNode extends ServerNode {

	/**
	 * Browse name used by getNodeVersion and setNodeVersionValue, and by the CacheProperty created
	 * when the NodeVersion property is missing.
	 */
	public static final QualifiedName NODE_VERSION_PROPERTY_NAME = new QualifiedName(
			"NodeVersion");
	/**
	 * Class-wide registry from node class to property name to NodeId, filled by
	 * registerReflectiveInstanceProperty and read by getInstanceProperty and getPropertiesAsList.
	 * Every instance of a class shares its entry, so registering on one node makes the property
	 * visible on all nodes of that exact class.
	 */
	private static Map<Class<? extends BaseNode>, Map<String, NodeId>> instanceProperties = new HashMap<Class<? extends BaseNode>, Map<String, NodeId>>();
	private static final Logger logger = LoggerFactory.getLogger(BaseNode.class);
	/**
	 * Lazily created cache, so repeated names share one QualifiedName instance; see
	 * getStandardBrowseName.
	 */
	private static Map<String, QualifiedName> standardBrowseNames;

	/**
	 * Lazily created cache of English display texts keyed by name; see getStandardDisplayText.
	 */
	private static Map<String, LocalizedText> standardDisplayTexts;

	/**
	 * Sets the AccessLevel (recursively) for the given UaVariable nodes, and everything
	 * underneath it through the given references (Aggregates by default).
	 *
	 * @param node
	 *            the node which and subnodes to be modified
	 * @param allowedOperations
	 *            the AccessLevel values to set
	 * @param referenceTypeIds
	 *            The referenceTypeIds to navigate forward.
	 */
	public static void setAccessLevelRecursively(UaNode node,
			EnumSet<AccessLevel> allowedOperations, NodeId... referenceTypeIds) {
		// Only variables carry an AccessLevel; other node classes are passed through so their
		// children are still reached.
		if (node instanceof UaVariable) {
			final UaVariable v = (UaVariable) node;
			v.setAccessLevel(allowedOperations);
		}
		// With no reference types given, traversal follows Aggregates; the chosen array is passed
		// down, so every level uses the same set.
		if (referenceTypeIds.length == 0) {
			referenceTypeIds = new NodeId[] { Identifiers.Aggregates };
		}
		// Recurses depth-first into each forward target of the given reference types.
		for (final UaReference r : node.getForwardReferences(referenceTypeIds)) {
			setAccessLevelRecursively(r.getTargetNode(), allowedOperations,
					referenceTypeIds);
		}
	}

	/**
	 * Returns null when the class has never registered an instance property; superclasses are not
	 * consulted here.
	 */
	private static Map<String, NodeId> getInstanceProperties(
			Class<? extends BaseNode> type) {
		return instanceProperties.get(type);
	}

	/**
	 * Returns the class's map, creating it on first use and seeding it with a copy of the nearest
	 * BaseNode superclass's entries, which are themselves created recursively. The copy is taken
	 * only at creation, so entries registered on the superclass afterwards do not reach an already
	 * created subclass map.
	 */
	private static Map<String, NodeId> initInstanceProperties(
			Class<? extends BaseNode> type) {
		Map<String, NodeId> p = getInstanceProperties(type);
		if (p == null) {
			logger.debug("Creating InstanceProperties for {}", type);
			p = new HashMap<String, NodeId>();
			instanceProperties.put(type, p);

			// If the superclass has instanceProperties, then they belong to
			// this class as well
			if (BaseNode.class.isAssignableFrom(type.getSuperclass())) {
				final Map<String, NodeId> superMap = initInstanceProperties(
						(Class<? extends BaseNode>) type.getSuperclass());
				if (superMap != null) {
					logger.debug("Adding entries from the superMap {}", type);
					p.putAll(superMap);
				}
			}
		}
		return p;
	}

	/**
	 * Returns one shared QualifiedName per name string, creating it on first request;
	 * registerPlainProperty uses it, so same-named properties on many nodes share the instance.
	 */
	protected static QualifiedName getStandardBrowseName(String name) {
		if (standardBrowseNames == null) {
			standardBrowseNames = new HashMap<String, QualifiedName>();
		}
		QualifiedName qn = standardBrowseNames.get(name);
		if (qn == null) {
			qn = new QualifiedName(name);
			standardBrowseNames.put(name, qn);
		}
		return qn;
	}

	/**
	 * Same caching as getStandardBrowseName, but each text is tagged with Locale.ENGLISH.
	 */
	protected static LocalizedText getStandardDisplayText(String name) {
		if (standardDisplayTexts == null) {
			standardDisplayTexts = new HashMap<String, LocalizedText>();
		}
		LocalizedText dt = standardDisplayTexts.get(name);
		if (dt == null) {
			dt = new LocalizedText(name, Locale.ENGLISH);
			standardDisplayTexts.put(name, dt);
		}
		return dt;
	}

	private volatile QualifiedName browseName;

	/**
	 * Per-locale texts, created on the first setDescription call; later calls update the same map
	 * instead of replacing it.
	 */
	private volatile LocalizedTextMap description = null;

	/**
	 * Created on the first setDisplayName call; later calls pass the text to the existing map.
	 */
	private volatile LocalizedTextMap displayName = null;

	/**
	 * Both masks start as WriteAccess.NONE. writeAttribute gates writes on writeMask only, while
	 * userWriteMask is reported and checked only by hasUserWriteAccess.
	 */
	private volatile EnumSet<WriteAccess> userWriteMask = WriteAccess.NONE;

	private volatile EnumSet<WriteAccess> writeMask = WriteAccess.NONE;

	/**
	 * Properties added through doAddProperty, keyed by browse name. It stays null until the first
	 * add, and getProperty, getPropertiesAsList and removeProperty treat null as no added
	 * properties.
	 */
	private Map<QualifiedName, UaProperty> properties = null;

	public BaseNode(NodeManagerUaNode nodeManager, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		// The display name goes through setDisplayName so that the LocalizedTextMap gets created.
		this(nodeManager, nodeId);
		this.browseName = browseName;
		setDisplayName(displayName);
	}

	public BaseNode(NodeManagerUaNode nodeManager, NodeId nodeId, String name,
			Locale locale) {
		this(nodeManager, nodeId);
		// The browse name is derived from the NodeId and name by getDefaultBrowseName, while the
		// display name uses the name verbatim in the given locale.
		this.browseName = getDefaultBrowseName(nodeId, name);
		this.setDisplayName(new LocalizedText(name, locale));
	}

	/**
	 * Leaves the browse name and display name unset, so code using this constructor must set them
	 * itself.
	 */
	protected BaseNode(NodeManagerUaNode nodeManager, NodeId nodeId) {
		super(nodeManager, nodeId);
	}

	/**
	 * Creates a NodeId for the new node with the specified suffix (such as name), using
	 * the node manager of this node.
	 *
	 * @param ofType
	 *            The UaNode, of which type this node instance will be of. Can be null.
	 * @param suffix
	 *            The suffix for the NodeId.
	 * @return A NodeId for the node.
	 */
	public NodeId createNodeId(UaNode ofType, String suffix) {
		// Delegates to the node manager; the protected overload further down adds an explicit
		// namespace index.
		return nodeManager.createNodeId(ofType, suffix);
	}

	@Override
	public UaReference deleteReference(ExpandedNodeId targetNodeId,
			NodeId referenceTypeId, boolean isInverse) {
		logger.debug("deleteReference targetNodeId : {}", targetNodeId);
		// For a forward HasProperty deletion, the target is resolved first so its browse name can
		// be dropped from the added-properties map. A lookup failure surfaces as
		// IllegalArgumentException before the superclass deletes anything.
		if ((properties != null) && referenceTypeId.equals(Identifiers.HasProperty)
				&& !isInverse) {
			try {
				// Remove also properties
				final UaNode targetNode = getNodeManager().getNode(targetNodeId);
				properties.remove(targetNode.getBrowseName());
			} catch (final StatusException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return super.deleteReference(targetNodeId, referenceTypeId, isInverse);
	}

	@Override
	public UaReference deleteReference(UaReference r) {
		// The reference is removed first. If the target was also an added property, r itself is
		// returned; otherwise the superclass result is returned. This overload does not look at
		// the reference direction.
		final UaReference result = super.deleteReference(r);
		if ((properties != null) && r.getReferenceTypeId().equals(Identifiers.HasProperty)) {
			// Remove also properties
			final UaNode targetNode = r.getTargetNode();
			if (targetNode != null) {
				final UaProperty p = properties.remove(targetNode.getBrowseName());
				if (p != null) {
					return r;
				}
			}
		}
		return result;
	}

	@Override
	public abstract NodeAttributes getAttributes();

	@Override
	public QualifiedName getBrowseName() {
		return browseName;
	}

	@Override
	public UaNode getComponent(QualifiedName browseName) {
		// Walks the references returned for HasComponent and returns the first target whose browse
		// name matches; references without a loaded target node are skipped.
		for (final UaReference ref : getReferences(Identifiers.HasComponent, false)) {
			final UaNode n = ref.getTargetNode();
			if ((n != null) && browseName.equals(n.getBrowseName())) {
				return n;
			}
		}
		return null;
	}

	@Override
	public UaNode[] getComponents() {
		// Only HasComponent targets are included, so properties linked by HasProperty are not
		// returned.
		return getTargetNodes(Identifiers.HasComponent).toArray(new UaNode[0]);

	}

	@Override
	public LocalizedText getDescription() {
		// Passes a null locale to the overload, leaving the choice of text to LocalizedTextMap.
		return getDescription(null);
	}

	/**
	 * Gets the Description using the specified locale. Will return null if the value for
	 * the locale is not found
	 *
	 * @param locale
	 * @return the description in the specified locale
	 */
	public LocalizedText getDescription(Locale locale) {
		// Null until setDescription has been called at least once.
		return (description != null) ? description.getLocalizedText(locale) : null;
	}

	@Override
	public LocalizedText getDisplayName() {
		return getDisplayName(null);
	}

	/**
	 * Gets the DisplayName using the specified locale. Will return null if the value for
	 * the locale is not found
	 *
	 * @param locale
	 * @return the display name in the specified locale
	 */
	public LocalizedText getDisplayName(Locale locale) {
		return (displayName != null) ? displayName.getLocalizedText(locale) : null;
	}

	@Override
	public UaMethod getMethod(QualifiedName browseName) {
		// Because of the cast, a component with this name that is not a UaMethod throws
		// ClassCastException instead of yielding null.
		return (UaMethod) getComponent(browseName);
	}

	@Override
	public NodeClass getNodeClass() {
		// Node-class specific subclasses replace this; assertTypeSupport decides from its result.
		return NodeClass.Unspecified;
	}

	/**
	 * @return The NodeVersion Property
	 * @see #setNodeVersionValue(String) to change the value of the NodeVersion Property.
	 */
	@Override
	public UaProperty getNodeVersion() {
		return getProperty(NODE_VERSION_PROPERTY_NAME);
	}

	/**
	 * @return The current value of the NodeVersion Property, as a String
	 */
	public String getNodeVersionValue() {
		final UaProperty p = getNodeVersion();
		// Converts the stored value with toString, so a numeric 3 reads back as "3". A missing
		// property, a null DataValue or a null value all yield null.
		final DataValue dv = (p == null) ? null : p.getValue();
		if ((dv != null) && !dv.isNull()) {
			return dv.getValue().getValue().toString();
		}
		return null;
	}

	@Override
	public UaProperty[] getProperties() {
		// An empty reference list means no reflective instance property is filtered out as already
		// present. The result is null when the class has no instance properties and nothing was
		// added.
		final Collection<UaProperty> l = getPropertiesAsList(new ArrayList<UaReference>());
		if (l != null) {
			return l.toArray(new UaProperty[0]);
		}
		return null;
	}

	@Override
	public UaProperty getProperty(QualifiedName browseName) {
		if (browseName == null) {
			return null;
		}
		logger.debug("getProperty:{}", browseName);
		// Special case: Properties available as Java variables?
		final ReflectiveInstanceProperty p = getInstanceProperty(browseName);
		if (p != null) {
			return p;
		}
		// Once any property has been added, this map lookup is the final answer and HasProperty
		// references in the address space are no longer scanned.
		if (properties != null) {
			return properties.get(browseName);
		}
		// Real references, as stored in the address space.
		for (final UaReference r : getForwardReferences(Identifiers.HasProperty)) {
			// The first forward HasProperty target with a matching browse name is returned, cast
			// to UaProperty.
			if (browseName.equals(r.getTargetNode().getBrowseName())) {
				return (UaProperty) r.getTargetNode();
			}
		}
		return null;
	}

	/**
	 * Gets the value of the property with the given browse name.
	 *
	 * @param browseName
	 * @return the DataValue of the property
	 * @throws IllegalArgumentException
	 *             if the property does not exist in this node.
	 */
	public DataValue getPropertyValue(QualifiedName browseName)
			throws StatusException, IllegalArgumentException {
		// Unlike getProperty, a missing property is an error here rather than a null result.
		final UaProperty p = getProperty(browseName);
		if (p == null) {
			throw new IllegalArgumentException(
					"Property " + browseName + " does not exist.");
		}
		return p.getValue();
	}

	@Override
	public EnumSet<WriteAccess> getUserWriteMask() {
		return userWriteMask;
	}

	@Override
	public EnumSet<WriteAccess> getWriteMask() {
		return writeMask;
	}

	public boolean hasProperty(QualifiedName browseName) {
		// True when any of the three sources consulted by getProperty has the name.
		if (getProperty(browseName) != null) {
			return true;
		}
		return false;
	}

	public boolean hasTypeDefinition() {
		return false;
	}

	@Override
	public boolean hasUserWriteAccess(UnsignedInteger attributeId) {
		// Decides from the user mask stored on the node; writeAttribute itself checks only
		// hasWriteAccess.
		return WriteAccess.hasAccessToAttribute(this.userWriteMask, attributeId);
	}

	@Override
	public boolean hasWriteAccess(UnsignedInteger attributeId) {
		return WriteAccess.hasAccessToAttribute(this.writeMask, attributeId);
	}

	/**
	 * Increments the NodeVersion property. Does nothing if the value has not been
	 * initialized.
	 *
	 * @see #initNodeVersion()
	 */
	public void incNodeVersion() throws NumberFormatException {
		// Parses the current value as a decimal int, so "7" becomes "8". A non-numeric value
		// throws NumberFormatException, and "2147483647" wraps to "-2147483648" because int
		// addition overflows silently.
		final String s = getNodeVersionValue();
		if (s != null) {
			// Increment the NodeVersion
			final String nodeVersion = Integer.valueOf(Integer.parseInt(s) + 1)
					.toString();
			logger.debug("incNodeVersion: node={} nodeVersion={}", getNodeId(),
					nodeVersion);
			setNodeVersionValue(nodeVersion);
		}
	}

	public void initNodeVersion() {
		// Sets "1" only when no value exists, so calling it again never resets a counter that has
		// already been incremented.
		if (getNodeVersionValue() == null) {
			setNodeVersionValue("1");
		}
	}

	@Override
	public DataValue readAttribute(UnsignedInteger attributeId) {
		final DataValue v = new DataValue();
		// Supplies a fresh DataValue and a null locale to the three-argument overload, which fills
		// it in place.
		this.readAttribute(attributeId, v, null);
		return v;
	}

	@Override
	public final void readAttribute(UnsignedInteger aid, DataValue v, Locale locale) {
		try {
			// DisplayName and Description are answered here with the requested locale;
			// readAttributeValue handles them too, but only without a locale.
			if (aid.equals(Attributes.DisplayName)) {
				v.setValue(new Variant(getDisplayName(locale)));
			} else if (aid.equals(Attributes.Description)) {
				v.setValue(new Variant(getDescription(locale)));
			} else {
				readAttributeValue(aid, v);
			}
			// A timestamp already set by readAttributeValue is kept, otherwise the current time is
			// stamped. When a StatusException is thrown, no timestamp is added.
			if (v.getServerTimestamp() == null) {
				v.setServerTimestamp(new DateTime());
			}
		} catch (final StatusException e) {
			// A StatusException is reported through the DataValue's status code rather than
			// propagated to the caller.
			v.setStatusCode(e.getStatusCode());
		}
	}

	/**
	 * Removes the property and the reference to it.
	 *
	 * @param browseName
	 *            the QualifiedName of the property to be removed
	 * @return the property that was removed, or null if there are no added properties.
	 */
	@Override
	public UaProperty removeProperty(QualifiedName browseName) {
		// Acts only when this node has an added-properties map; the property found by getProperty
		// is then unlinked through deleteReference with HasProperty.
		if (properties != null) {
			final UaProperty p = getProperty(browseName);
			deleteReference(p, Identifiers.HasProperty, false);
			return p;
		}
		return null;
	}

	@Override
	public void setAttribute(UnsignedInteger attributeId, DataValue dataValue)
			throws StatusException {
		if (dataValue == null) {
			logger.warn("dataValue=null");
			// A null DataValue is still passed on, as a null value with StatusCode.BAD, so each
			// attribute handler receives null.
			writeAttributeValue(attributeId, null, StatusCode.BAD, null, null);
		} else {
			// A bad status or an empty DataValue writes null instead of the contained value. For
			// example, a DataValue with a Bad status and Variant 5 reaches writeAttributeValue as
			// null with that Bad status.
			writeAttributeValue(attributeId,
					dataValue.getStatusCode().isBad() || dataValue.isNull() ? null
							: dataValue.getValue().getValue(),
					dataValue.getStatusCode(), dataValue.getSourceTimestamp(),
					dataValue.getSourcePicoseconds());
		}
	}

	@Override
	public void setAttributes(NodeAttributes attributes) {
		// Only the description is taken from NodeAttributes at this level.
		setDescription(attributes.getDescription());
	}

	@Override
	public void setBrowseName(QualifiedName browseName) {
		this.browseName = browseName;
	}

	@Override
	public void setDescription(LocalizedText description) {
		if (description == null) {
			// A null description is stored as LocalizedText.NULL rather than as null.
			description = LocalizedText.NULL;
		}
		if (this.description == null) {
			this.description = new LocalizedTextMap(description);
		} else {
			this.description.setLocalizedText(description);
		}
	}

	@Override
	public void setDisplayName(LocalizedText displayName) {
		// The first call creates the map; later calls hand the text to the existing map, so
		// per-locale behaviour is whatever LocalizedTextMap.setLocalizedText does.
		if (this.displayName == null) {
			this.displayName = new LocalizedTextMap(displayName);
		} else {
			this.displayName.setLocalizedText(displayName);
		}
	}

	/**
	 * Sets the NodeVersion Property value. The property is added with the
	 * {@link #NODE_VERSION_PROPERTY_NAME} browse name, if it does not exist yet.
	 *
	 * @param nodeVersion
	 */
	public void setNodeVersionValue(String nodeVersion) {
		try {
			// setPropertyValue throws IllegalArgumentException when the property does not exist,
			// which is the cue to create it below.
			setPropertyValue(NODE_VERSION_PROPERTY_NAME, nodeVersion);
		}
		catch (IllegalArgumentException e) {
			// The NodeId is derived from this node and the name NodeVersion, and the display text
			// is that same name in English.
			CacheProperty v = new CacheProperty(nodeManager,
					createNodeId(this, NODE_VERSION_PROPERTY_NAME.getName()),
					NODE_VERSION_PROPERTY_NAME,
					new LocalizedText(NODE_VERSION_PROPERTY_NAME.getName(), Locale.ENGLISH)
					);
			// A null result from addProperty is treated as failure and reported with this node in
			// the message.
			if (addProperty(v) == null) {
				throw new IllegalArgumentException(
						"Cannot add NodeVersion property to node " + this);
			}
			v.setDataTypeId(Identifiers.String);
			// Retries now that the property has been added; this time getProperty finds it and the
			// value is set.
			setNodeVersionValue(nodeVersion);
		}
		catch (StatusException e) {
			// A StatusException from setting the value is rethrown unchecked, so callers such as
			// initNodeVersion and incNodeVersion need not declare it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the value of the property with the given browse name. The value may be a
	 * DataValue, a Variant or a plain value.
	 *
	 * @param browseName
	 * @param dataValue
	 * @throws IllegalArgumentException
	 *             if the property does not exist in this node.
	 */
	public void setPropertyValue(QualifiedName browseName, Object dataValue)
			throws StatusException, IllegalArgumentException {
		final UaProperty p = getProperty(browseName);
		if (p == null) {
			throw new IllegalArgumentException(
					"Property " + browseName + " does not exist.");
		}
		final DataValue v;
		// A DataValue is used as is, and a Variant is wrapped in a new DataValue. Anything else
		// becomes a Variant first, so the String "2" becomes DataValue(Variant("2")).
		if (dataValue instanceof DataValue) {
			v = (DataValue) dataValue;
		} else {
			final Variant val;
			if (dataValue instanceof Variant) {
				val = (Variant) dataValue;
			} else {
				val = new Variant(dataValue);
			}
			v = new DataValue(val);
		}
		p.setValue(v);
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
	public String toString() {
		return super.toString() + ", BrowseName=" + browseName;
	}

	@Override
	public final boolean writeAttribute(UnsignedInteger attributeId, DataValue value)
			throws StatusException {
		// Support is checked before write access, so an unsupported attribute reports
		// Bad_AttributeIdInvalid even when the mask would also refuse it.
		if (!supportsAttribute(attributeId)) {
			throw new StatusException(
					String.format("Attribute '%s' not supported by node type '%s'",
							AttributesUtil.toString(attributeId), getClass()),
					StatusCodes.Bad_AttributeIdInvalid);
		}
		// Only writeMask is consulted here; userWriteMask plays no part in this check.
		if (!this.hasWriteAccess(attributeId)) {
			throw new StatusException(String.format(
					"Attribute '%s' not writable in node '%s(ID=%s)' WriteMask=%s",
					AttributesUtil.toString(attributeId), getClass(), getNodeId(),
					getWriteMask()), StatusCodes.Bad_NotWritable);
		}
		try {
			setAttribute(attributeId, value);
		} catch (final ClassCastException e) {
			throw new StatusException("Write failed", StatusCodes.Bad_TypeMismatch);
		}
		return true;
	}

	/**
	 * Looks the name up in the class registry by its string part only, ignoring the namespace, and
	 * builds a new property object on every call. Creation errors are logged and treated as not
	 * found.
	 */
	private ReflectiveInstanceProperty getInstanceProperty(QualifiedName browseName) {
		final Map<String, NodeId> p = getInstanceProperties(getClass());
		if (p != null) {
			final NodeId id = p.get(browseName.getName());
			logger.debug("getProperty: id={}", id);
			if (id != null) {
				try {
					return createReflectiveInstanceProperty(
							browseName.getName(), id);
				} catch (final Exception e) {
					logger.error("BaseNode.getInstanceProperty() Exception: ", e);
				}
			}
		}
		return null;
	}

	private Collection<UaProperty> getPropertiesAsList(List<UaReference> refs) {
		// Unlike getInstanceProperty, this gathers reflective properties and added properties into
		// one collection.
		final Map<String, NodeId> p = getInstanceProperties(getClass());
		if (p != null) {
			logger.debug("getPropertiesAsList: instanceProperties.size()={}", p.size());
			// Ignore the ones that have been present in the address space...
			final List<String> instances = new ArrayList<String>();
			for (final UaReference r : refs) {
				final QualifiedName bn = r.getTargetNode().getBrowseName();
				if (bn.getNamespaceIndex() == 0) {
					instances.add(bn.getName());
				}
			}
			final List<UaProperty> result = new ArrayList<UaProperty>();
			for (final Map.Entry<String, NodeId> e : p.entrySet()) {
				final String n = e.getKey();
				if (!instances.contains(n)) {
					final NodeId id = e.getValue();
					try {
						final ReflectiveInstanceProperty iv = createReflectiveInstanceProperty(
								n, id);
						// A reflective property whose value is null is listed only when it is
						// mandatory.
						if (!iv.getValue().isNull() || iv.isMandatory()) {
							result.add(iv);
						}
					} catch (final Exception ex) {
						logger.error("While creating instanceProperty " + n + " id="
								+ id, ex);
					}
				}
			}
			// Added properties are appended without being checked against refs.
			if (properties != null) {
				result.addAll(properties.values());
			}
			logger.debug("getPropertiesAsList: p={}", result);
			return result;
		} else if (properties != null) {
			// Returns the live values view of the map rather than a copy.
			return properties.values();
		}
		return null;
	}

	protected <T> PlainProperty<T> addPlainProperty(NodeId nodeId, String name) {
		// Browse and display names come from PlainProperty's constructor with
		// LocalizedText.NO_LOCALE.
		final PlainProperty<T> p = new PlainProperty<T>(nodeManager, nodeId, name,
				LocalizedText.NO_LOCALE);
		addProperty(p);
		return p;
	}

	protected <T> PlainVariable<T> addPlainVariable(NodeId nodeId, String name) {
		// Linked as a component rather than as a property.
		final PlainVariable<T> v = new PlainVariable<T>(nodeManager, nodeId, name,
				LocalizedText.NO_LOCALE);
		addComponent(v);
		return v;
	}

	protected void assertTypeSupport(ExpandedNodeId typeDefinitionId) {
		// A null type definition always passes; otherwise only the Object and Variable node
		// classes reported by getNodeClass accept one.
		if (typeDefinitionId != null) {
			if ((getNodeClass() != NodeClass.Object)
					&& (getNodeClass() != NodeClass.Variable)) {
				throw new IllegalArgumentException("Type definitions are only available "
						+ "for the NodeClasses Object and Variable");
			}
		}
	}

	protected void assertTypeSupport(NodeId typeDefinitionId) {
		// Same check as the ExpandedNodeId overload, for a plain NodeId.
		if (typeDefinitionId != null) {
			if ((getNodeClass() != NodeClass.Object)
					&& (getNodeClass() != NodeClass.Variable)) {
				throw new IllegalArgumentException("Type definitions are only available "
						+ "for the NodeClasses Object and Variable");
			}
		}
	}

	/**
	 * Creates a NodeId for the new node with the specified suffix (such as name).
	 *
	 * @param ofType
	 *            The UaNode, of which type this node instance will be of. Can be null.
	 * @param suffix
	 *            the suffix for the NodeId
	 * @param namespaceIndex
	 * @return A NodeId for the node.
	 */
	protected NodeId createNodeId(UaNode ofType, String suffix, int namespaceIndex) {
		return nodeManager.createNodeId(ofType, suffix, namespaceIndex);
	}

	protected ReflectiveInstanceProperty createReflectiveInstanceProperty(String n,
			NodeId id) throws SecurityException, NoSuchMethodException, StatusException {
		// When this node is a child of a type, the given NodeId is reused;
		// otherwise a new NodeId is created for the property.
		final boolean isChildOfType = isChildOfType();
		return createReflectiveInstanceProperty(n, id,
				isChildOfType ? id : createNodeId(this, n));
	}

	protected ReflectiveInstanceProperty createReflectiveInstanceProperty(String n,
			NodeId id, NodeId newNodeId)
					throws SecurityException, NoSuchMethodException, StatusException {

		// The new property is built over this node and the registry NodeId id, and the HasProperty
		// reference from this node is added on the new property node. It is not put into the
		// added-properties map.
		final ReflectiveInstanceProperty newNode = new ReflectiveInstanceProperty(
				nodeManager, newNodeId, this, n, id);
		newNode.addReference(new NodeReference(Identifiers.HasProperty, this, newNode));
		return newNode;
	}

	@Override
	protected boolean doAddProperty(UaProperty property) {
		// Refuses a browse name that any property source already answers, logging a warning. The
		// map is created lazily with initial capacity 2 and a concurrency level of 1.
		if (property != null) {
			logger.debug("doAddProperty: {}", property.getBrowseName());
			if (hasProperty(property.getBrowseName())) {
				logger.warn("Property exists, but adding a new reference! "
						+ getBrowseName() + " - " + property.getBrowseName());
				return false;
			}
			if (properties == null) {
				properties = new ConcurrentHashMap<QualifiedName, UaProperty>(2, 0.9f, 1);
			}
			properties.put(property.getBrowseName(), property);
			return false;
		}
		return false;
	}

	protected NodeAttributes getAttributes(NodeAttributes attributes) {
		// Copies Description and DisplayName, read without a locale, into the NodeAttributes
		// supplied by a subclass.
		attributes.setDescription(getDescription());
		attributes.setDisplayName(getDisplayName());
		return attributes;
	}

	@Override
	protected List<UaReference> getReferencesAsList(Boolean isInverse,
			NodeId... referenceTypeIds) {
		final List<UaReference> list = super.getReferencesAsList(isInverse,
				referenceTypeIds);
		// Extra entries are added only when isInverse is false or null and HasProperty falls under
		// one of the requested reference types. The superclass list is passed along so reflective
		// properties already present in it are skipped.
		if (isFalseOrNull(isInverse)
				&& referenceTypeInherits(Identifiers.HasProperty, referenceTypeIds)) {
			final Collection<UaProperty> p = getPropertiesAsList(list);
			if (p != null) {
				for (final UaProperty v : p) {
					// These references are created on the fly for this listing and are not stored
					// on the node.
					list.add(
							new NodeReference(Identifiers.HasProperty, BaseNode.this, v));
				}
			}
		}
		logger.debug("getReferencesAsList({}): list={}", isInverse, list);
		return list;
	}

	@Override
	protected UaReference hasReference(UaReference reference) {
		// For a forward HasProperty reference whose target name matches a known property, a new
		// reference to the property from getProperty is returned; that property may be a different
		// object from the reference's own target.
		if (reference.getReferenceTypeId().equals(Identifiers.HasProperty)
				&& !reference.getIsInverse(this)
				&& hasProperty(reference.getTargetNode().getBrowseName())) {
			final UaProperty property = getProperty(
					reference.getTargetNode().getBrowseName());
			if (property == null) {
				return null;
			}
			reference = new NodeReference(Identifiers.HasProperty, this, property);
			return reference;
		}
		return super.hasReference(reference);
	}

	protected boolean isChildOfType() {
		// Returning true makes createReflectiveInstanceProperty reuse the registered NodeId
		// instead of creating a new one.
		return false;
	}

	protected void readAttributeValue(UnsignedInteger aid, DataValue v)
			throws StatusException {
		// Answers the attributes common to all node classes; any other attribute throws
		// Bad_AttributeIdInvalid, which readAttribute turns into the DataValue's status.
		if (aid.equals(Attributes.NodeId)) {
			v.setValue(new Variant(getNodeId()));
			return;
		}
		if (aid.equals(Attributes.NodeClass)) {
			// NodeClass is returned as its Integer code, not as the enum.
			final Integer i = getNodeClass().getValue();
			v.setValue(new Variant(i));
			return;
		}
		if (aid.equals(Attributes.BrowseName)) {
			v.setValue(new Variant(getBrowseName()));
			return;
		}
		if (aid.equals(Attributes.DisplayName)) {
			v.setValue(new Variant(getDisplayName()));
			return;
		}
		if (aid.equals(Attributes.Description)) {
			v.setValue(new Variant(getDescription()));
			return;
		}
		if (aid.equals(Attributes.WriteMask)) {
			// Masks are converted from EnumSet to numeric form via WriteAccess.getMask; writes
			// convert back with WriteAccess.getSet.
			v.setValue(new Variant(WriteAccess.getMask(getWriteMask())));
			return;
		}
		if (aid.equals(Attributes.UserWriteMask)) {
			v.setValue(new Variant(WriteAccess.getMask(getUserWriteMask())));
			return;
		}

		throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
	}

	protected CallbackInstanceProperty registerCallbackProperty(String name,
			NodeId dataType, NodeId referenceTypeId, UaVariableCallback callback)
					throws StatusException {
		// The NodeId comes from this node and the name, and the data type and callback are
		// attached before the property is added.
		final CallbackInstanceProperty vp = new CallbackInstanceProperty(nodeManager,
				createNodeId(this, name), referenceTypeId);
		vp.setDataTypeId(dataType);
		vp.setCallback(callback);
		addProperty(vp);
		return vp;
	}

	protected <T> PlainInstanceProperty<T> registerPlainInstanceProperty(String name,
			NodeId typeDefinitionId, NodeId dataType) throws StatusException {
		final NodeId nodeId = createNodeId(this, name);
		final PlainInstanceProperty<T> vp = new PlainInstanceProperty<T>(nodeManager,
				nodeId, typeDefinitionId);
		vp.setDataTypeId(dataType);
		if (addProperty(vp) == null) {
			throw new RuntimeException("Property " + vp.getBrowseName()
					+ " not added to " + getClass());
		}
		logger.debug("registerPlainInstanceProperty: {}", vp.getBrowseName());
		return vp;
	}

	protected <T> PlainInstanceProperty<T> registerPlainInstanceProperty(String name,
			NodeId typeDefinitionId, T value) throws StatusException {
		// The data type is picked from the runtime class of value through the root node manager's
		// converter, so a null value throws NullPointerException.
		final NodeId dataType = nodeManager.getNodeManagerTable().getNodeManagerRoot()
				.getDataTypeConverter().getDataTypeForJavaClass(value.getClass())
				.getNodeId();

		final PlainInstanceProperty<T> v = registerPlainInstanceProperty(name,
				typeDefinitionId, dataType);
		v.setCurrentValue(value);
		return v;
	}

	protected <T> PlainProperty<T> registerPlainProperty(String name, NodeId dataTypeId) {
		final NodeId nodeId = createNodeId(this, name);
		// Names come from the shared caches, so the browse name is QualifiedName(name) and the
		// display text is English.
		final PlainProperty<T> vp = new PlainProperty<T>(nodeManager, nodeId,
				getStandardBrowseName(name), getStandardDisplayText(name));
		vp.setDataTypeId(dataTypeId);
		// A null addProperty result is turned into a RuntimeException naming the property and this
		// class.
		if (addProperty(vp) == null) {
			throw new RuntimeException("Variable " + vp.getBrowseName()
					+ " not added to " + getClass());
		}
		logger.debug("registerPlainProperty: {}", vp.getBrowseName());
		return vp;
	}

	protected <T> PlainProperty<T> registerPlainProperty(String name, T value) {
		final NodeId dataType = nodeManager.getNodeManagerTable().getNodeManagerRoot()
				.getDataTypeConverter().getDataTypeForJavaClass(value.getClass())
				.getNodeId();
		final PlainProperty<T> v = registerPlainProperty(name, dataType);
		v.setCurrentValue(value);
		return v;
	}

	protected <T> PlainVariable<T> registerPlainVariable(String name,
			NodeId typeDefinitionId, NodeId dataType) {
		final NodeId nodeId = createNodeId(this, name);
		final PlainVariable<T> vp = new PlainVariable<T>(nodeManager, nodeId, name,
				Locale.ENGLISH);
		// Replaces the browse name with the same name in namespace 0, whatever namespace
		// PlainVariable's constructor chose.
		vp.setBrowseName(new QualifiedName(0, vp.getBrowseName().getName()));
		vp.setTypeDefinitionId(typeDefinitionId);
		vp.setDataTypeId(dataType);
		if (addComponent(vp) == null) {
			throw new RuntimeException("Variable " + vp.getBrowseName()
					+ " not added to " + getClass());
		}
		logger.debug("registerPlainVariable: {}", vp.getBrowseName());
		return vp;
	}

	protected <T> PlainVariable<T> registerPlainVariable(String name,
			NodeId typeDefinitionId, T value) {
		// Same data type lookup as the property variants, so value must be non-null.
		final NodeId dataType = nodeManager.getNodeManagerTable().getNodeManagerRoot()
				.getDataTypeConverter().getDataTypeForJavaClass(value.getClass())
				.getNodeId();
		final PlainVariable<T> v = registerPlainVariable(name, typeDefinitionId,
				dataType);
		v.setCurrentValue(value);
		return v;
	}

	/**
	 * Registers a reflective instance property for this node class. If the node with
	 * the given id exists, the id is registered for the class; otherwise a
	 * ReflectiveProperty is added to this node.
	 *
	 * @param name
	 *            the name of the property
	 * @param referenceTypeId
	 *            the NodeId of the property node
	 * @param dataType
	 *            the data type of the property value
	 */
	protected void registerReflectiveInstanceProperty(String name, NodeId referenceTypeId,
			NodeId dataType) throws IllegalArgumentException {
		try {
			try {
				// Resolving the NodeId decides the path. If the node manager finds it, the name is
				// registered class-wide, so every instance of this class serves the property
				// reflectively. If getNode throws StatusException, a ReflectiveProperty with that
				// NodeId is added to this node only.
				getNodeManager().getNode(referenceTypeId);
				// It can be retrieved, so register it for the node class
				initInstanceProperties(
						(Class<? extends BaseNode>) this.getClass()).put(name, referenceTypeId);
			} catch (final StatusException e) {
				registerReflectiveProperty(referenceTypeId, name, dataType);
			}
		} catch (final SecurityException e) {
			// Reflection failures while building the property are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (final NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	protected ReflectiveInstanceVariable registerReflectiveInstanceVariable(NodeId nodeId,
			String identifier, NodeId typeDefinition, NodeId referenceType)
					throws SecurityException, NoSuchMethodException, StatusException {
		// Built with this node as owner and linked as a component; a null addComponent result
		// becomes a RuntimeException.
		final ReflectiveInstanceVariable v = new ReflectiveInstanceVariable(nodeManager,
				nodeId, this, identifier, typeDefinition);
		if (addComponent(v) == null) {
			throw new RuntimeException(
					"Component " + v.getBrowseName() + " not added to " + getClass());
		}
		logger.debug("registerReflectiveInstanceVariable: {}", v.getBrowseName());
		return v;
	}

	protected ReflectiveProperty registerReflectiveProperty(NodeId nodeId,
			String fieldName, NodeId dataType) throws SecurityException, NoSuchMethodException {
		// Created over fieldName on this node with English texts and added as a property; a null
		// addProperty result is an error.
		final ReflectiveProperty v = new ReflectiveProperty(nodeManager, nodeId, this,
				fieldName, Locale.ENGLISH);
		v.setDataTypeId(dataType);
		if (addProperty(v) == null) {
			throw new RuntimeException(
					"Property " + v.getBrowseName() + " not added to " + getClass());
		}
		logger.debug("registerReflectiveVariable: {}", v.getBrowseName());
		return v;
	}

	protected ReflectiveVariable registerReflectiveVariable(NodeId typeDefinition,
			String fieldName, NodeId dataType) throws SecurityException, NoSuchMethodException {
		// Typed with dataType and linked as a component rather than as a property.
		final ReflectiveVariable v = new ReflectiveVariable(nodeManager, typeDefinition,
				this, fieldName, Locale.ENGLISH);
		v.setDataTypeId(dataType);
		if (addComponent(v) == null) {
			throw new RuntimeException(
					"Component " + v.getBrowseName() + " not added to " + getClass());
		}
		logger.debug("registerReflectiveVariable: {}", v.getBrowseName());
		return v;
	}

	protected void setAccessLevelRecursively(EnumSet<AccessLevel> allowedOperations) {
		// Starts at this node and uses the default Aggregates traversal.
		BaseNode.setAccessLevelRecursively(this, allowedOperations);
	}

	@Override
	protected void writeAttributeValue(UnsignedInteger aid, Object value,
			StatusCode statusCode, DateTime sourceTimestamp,
			UnsignedShort sourcePicoseconds) throws StatusException {

		logger.debug("writeAttributeValue attributeId={}value={}", aid, value);

		// BrowseName is stored directly; a non-QualifiedName value throws ClassCastException,
		// which writeAttribute maps to Bad_TypeMismatch.
		if (aid.equals(Attributes.BrowseName)) {
			this.browseName = (QualifiedName) value;
			return;
		} else if (aid.equals(Attributes.DisplayName)) {
			this.setDisplayName((LocalizedText) value);
			return;
		} else if (aid.equals(Attributes.Description)) {
			this.setDescription((LocalizedText) value);
			return;
		} else if (aid.equals(Attributes.WriteMask)) {
			// A null value, as setAttribute passes for bad or empty DataValues, resets the mask to
			// WriteAccess.NONE.
			if (value == null) {
				this.writeMask = WriteAccess.NONE;
			} else {
				// Any EnumSet is taken as is. Another value is cast to an UnsignedInteger mask, and a
				// ClassCastException there becomes Bad_TypeMismatch in writeAttribute.
				if (value instanceof EnumSet) {
					this.writeMask = (EnumSet<WriteAccess>) value;
				} else {
					this.writeMask = WriteAccess.getSet((UnsignedInteger) value);
				}
			}
			return;
		} else if (aid.equals(Attributes.UserWriteMask)) {
			// Same conversion as for WriteMask, applied to the user mask.
			if (value == null) {
				this.userWriteMask = WriteAccess.NONE;
			} else {
				if (value instanceof EnumSet) {
					this.userWriteMask = (EnumSet<WriteAccess>) value;
				} else {
					this.userWriteMask = WriteAccess.getSet((UnsignedInteger) value);
				}
			}
			return;
		}

		// Other attributes are handled by the superclass.
		super.writeAttributeValue(aid, value, statusCode, sourceTimestamp,
				sourcePicoseconds);
	}
}
