package com.galbevo.ua;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to store event fields, mapped by their browse paths.
 * 
 * All the optional event fields are also stored.
 */
public class EventData {
	/**
	 * Field list for the "EventType" field
	 */
	public static final QualifiedName[] EVENT_TYPE_PATH = { new QualifiedName(
			"EventType") };
	/**
	 * Field list for the "Time" field
	 */
	public static final QualifiedName[] TIME_PATH = { new QualifiedName("Time") };

	private static final Logger logger = LoggerFactory
			.getLogger(EventData.class);
	private final List<LocalizedText> comments;
	/**
	 * A unique ID for an event instance.
	 */
	private final byte[] eventId;
	private UaType eventType;
	/**
	 * The mapping of the populated field values (for Filtering)
	 */
	private final Map<List<QualifiedName>, Variant> fieldValues;

	private final NodeId nodeId;

	/**
	 * Construct an EventData object for the given source node id.
	 * 
	 * @param nodeId
	 *            The id of the UaNode which is the source of this event.
	 * 
	 * @param eventId
	 *            the unique identifier of the event
	 */
	public EventData(NodeId nodeId, final byte[] eventId) {
		this.comments = new ArrayList<LocalizedText>();
		this.fieldValues = new HashMap<List<QualifiedName>, Variant>();
		logger.debug("EventData: nodeId={}", nodeId);
		this.nodeId = nodeId;
		// The array is stored and later returned without copying, so changes to it are visible
		// through getEventId.
		this.eventId = eventId;
	}

	/**
	 * Construct an EventData object and populate its fields from the
	 * properties and components of the given node.
	 * 
	 * @param node
	 *            The UaNode which is the source of this event.
	 * 
	 * @param eventId
	 *            the unique identifier of the event
	 */
	public EventData(UaNode node, final byte[] eventId) {
		this.comments = new ArrayList<LocalizedText>();
		this.fieldValues = new HashMap<List<QualifiedName>, Variant>();
		logger.debug("EventData: node={}", node);
		this.nodeId = node.getNodeId();
		this.eventId = eventId;

		// Get the properties with their current values from the UaNode.
		addPropertyFields(node, null);

		// Get all fields recursively from the structure below the node
		addComponentFields(node, null);
		logger.debug("EventData: eventTypeId={}", getEventTypeId());
	}

	public void addComment(LocalizedText comment) {
		comments.add(comment);
	}

	public LocalizedText[] getComments() {
		return comments.toArray(new LocalizedText[comments.size()]);
	}

	/**
	 * @return the unique identifier of the event
	 */
	public byte[] getEventId() {
		return eventId;
	}

	/**
	 * @return type of the event expected by the field list.
	 * @see #getEventTypeId()
	 */
	public UaType getEventType() {
		return eventType;
	}

	/**
	 * Returns the id of the event type. If no event type is set, the value of
	 * the "EventType" field is used.
	 * 
	 * @return type of the event expected by the field list.
	 */
	public NodeId getEventTypeId() {
		// An explicitly set type wins over the EventType field. With neither, the result is
		// NodeId.NULL, never null.
		if (eventType == null) {
			// Check whether the eventType is included in the fieldValues
			Variant eventType = getFieldValue(EVENT_TYPE_PATH);
			if (eventType == null) {
				return NodeId.NULL;
			}
			return eventType.asClass(NodeId.class, NodeId.NULL);
		}
		return eventType.getNodeId();
	}

	/**
	 * 
	 * @return the field names leading to field values, if any
	 */
	public Set<List<QualifiedName>> getFieldNames() {
		// This is a live view, so removing names through it removes the fields.
		return fieldValues.keySet();
	}

	/**
	 * @return The field value the node defined by field path. Returns null if
	 *         no value found with the given field path.
	 */
	public Variant getFieldValue(List<QualifiedName> field) {
		Variant result = fieldValues.get(field);
		// EventId falls back to the stored identifier only when no field value was set, and only
		// in namespace 0. An empty path throws IndexOutOfBoundsException here.
		if (result == null && field.get(0).getNamespaceIndex() == 0
				&& "EventId".equals(field.get(0).getName())) {
			return new Variant(getEventId());
		}
		logger.debug(" getFieldValue return:{}", result);
		return result;
	}

	/**
	 * @return The field value the node defined by field path.
	 */
	public Variant getFieldValue(QualifiedName[] nodeToBrowse) {
		return getFieldValue(Arrays.asList(nodeToBrowse));
	};

	public Variant[] getFieldValues(List<List<QualifiedName>> fields) {
		logger.debug("getFieldList");
		int n = fields.size();
		Variant[] result = new Variant[n];
		// The result keeps the order and length of fields. A null path gives the source node id. A
		// path that throws leaves its slot null.
		for (int i = 0; i < n; ++i) {
			try {
				List<QualifiedName> field = fields.get(i);
				if (field != null) {
					result[i] = getFieldValue(field);
				} else {
					result[i] = new Variant(getNodeId());
				}
				logger.debug("getFieldList: field={}; fieldValue={}", field,
						result[i]);
			} catch (IndexOutOfBoundsException e) {
				logger.warn("getFieldList: " + e);
			}
		}
		return result;
	}

	/**
	 * @return the id of the UaNode of which data point is the source of this
	 *         EventData
	 */
	public NodeId getNodeId() {
		return nodeId;
	}

	/**
	 * @return the time of the event
	 */
	public DateTime getTime() {
		Variant result = getFieldValue(TIME_PATH);
		if (result == null) {
			// A missing Time, or one that is not a DateTime, gives DateTime.MIN_VALUE rather than
			// null.
			return DateTime.MIN_VALUE;
		}
		return result.asClass(DateTime.class, DateTime.MIN_VALUE);
	}

	public void setEventType(UaType eventType) {
		this.eventType = eventType;
	}

	/**
	 * Set the field value for the BaseEvent field identified by path.
	 * 
	 * @param field
	 *            the path to the event field
	 * @param value
	 *            the value for the path
	 */
	public void setFieldValue(List<QualifiedName> field, Variant value) {
		// The list is used as the key as given and replaces any earlier value for an equal path.
		// Lists compare element by element, so a fresh path with equal names finds the entry. A
		// key list must not change after insertion, or its hash no longer matches.
		fieldValues.put(field, value);
	}

	/**
	 * Set the field value for the BaseEvent field identified by path.
	 * 
	 * @param field
	 *            the path to the event field
	 * @param value
	 *            the value for the path
	 */

	public void setFieldValue(QualifiedName[] field, Variant value) {
		// The list is a view of the array, so the array must stay unchanged while it is stored as
		// a key.
		setFieldValue(Arrays.asList(field), value);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("EventData: " + Arrays.toString(eventId));
		for (List<QualifiedName> fp : fieldValues.keySet()) {
			b.append("\n " + fp + "=" + getFieldValue(fp));
		}
		return b.toString();
	}

	/**
	 * Add all the components of the given node as event fields below the given
	 * base path.
	 * 
	 * @param node
	 * @param basePath
	 */
	private void addComponentFields(UaNode node, List<QualifiedName> basePath) {

		// Add components as fields.
        final UaReference[] components = node
                .getReferences(Identifiers.HasComponent, false);
		// Guarded so that the array string is only built when debug logging is on.
		if (logger.isDebugEnabled())
			logger.debug("addComponentFields: components="
					+ Arrays.toString(components));
		for (final UaReference c : components) {

			final UaNode component = c.getTargetNode();

			// Create a new path to get the values for the fields
			final List<QualifiedName> browsePath = new ArrayList<QualifiedName>();
			if (basePath != null) {
				browsePath.addAll(basePath);
			}
			browsePath.add(component.getBrowseName());

			// If the component is a variable, get the value directly
			if (component instanceof UaVariable) {
				final UaVariable x = (UaVariable) component;
				Variant v = getVariableValue(x);

				// Empty values are not stored, so the field reads as null later.
				if ((v != null) && !v.isEmpty()) {
					setFieldValue(browsePath, v);
				}

				// Get also the property fields below the component.
				addPropertyFields(x, browsePath);
			} else {
				// Get the component fields below the component.
				addComponentFields(component, browsePath);
			}
		}
	}

	/**
	 * Add all the properties of the given node as event fields below the given
	 * base path.
	 * 
	 * @param node
	 * @param basePath
	 */
	private void addPropertyFields(UaNode node, List<QualifiedName> basePath) {
		// Add properties as fields.
		final UaProperty[] properties = node.getProperties();
		if (logger.isDebugEnabled()) {
			logger.debug("addPropertyFields: node=" + node.getBrowseName()
					+ "; " + "properties="
					+ (properties == null ? "null" : Arrays.toString(properties)));
			logger.debug("basePath=" + (basePath == null ? "null" : basePath.toString()));
		}
		if (properties != null) {
			for (final UaProperty property : properties) {

				// Create a new path to get the values for the fields
				final List<QualifiedName> browsePath = new ArrayList<QualifiedName>(
						1);
				if (basePath != null) {
					browsePath.addAll(basePath);
				}
				browsePath.add(property.getBrowseName());

				Variant v = getVariableValue(property);

				logger.debug("browsePath={}; v={}", browsePath, v);

				if ((v != null) && !v.isEmpty()) {
					setFieldValue(browsePath, v);
				}
			}
		}
	}

	/**
	 * @param variable
	 * @return the value of the node from the DataValue
	 */
	private static Variant getVariableValue(UaVariable variable) {
		if (variable == null) {
			return null;
		}
		// Returns null for a missing variable, a missing DataValue, or a null one.
		DataValue dv = variable.getValue();
		if (dv != null && !dv.isNull()) {
			return dv.getValue();
		}
		return null;
	}
}
