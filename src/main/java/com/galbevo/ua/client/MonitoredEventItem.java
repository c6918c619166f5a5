package com.galbevo.ua.client;

import com.galbevo.ua.ServiceException;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.SimpleAttributeOperand;

/**
 * A MonitoredEventItem can be used to manage the event subscriptions (e.g.
 * adding and removing listeners).
 * 
 */
public class MonitoredEventItem extends MonitoredItem {

	/**
	 * Shared by every event item: changing it affects only default filters built afterwards.
	 */
	private static QualifiedName[] defaultEventFields = new QualifiedName[0];

	/**
	 * Parses a BrowsePath from the given QualifiedName. The QualifiedName
	 * should be a NodePath separated by slash ('/') delimiter. Use
	 * {@link #createBrowsePath(QualifiedName, String, String)} to specify
	 * another delimiter.
	 * 
	 * @param qualifiedName
	 *            qualified name with name to be parsed.
	 * @return QualifiedName Array created from qualifiedName
	 */
	public static QualifiedName[] createBrowsePath(QualifiedName qualifiedName) {
		// The defaults split the path on '/' and take a namespace index before ':', e.g.
		// "2:Foo/3:Bar" gives {2:Foo, 3:Bar}.
		return MonitoredEventItem.createBrowsePath(qualifiedName, "/", ":");
	}

	/**
	 * Parses a BrowsePath from the given QualifiedName. The QualifiedName
	 * should be a NodePath separated by a delimiter.
	 * 
	 * @param qualifiedName
	 *            qualified name with name to be parsed.
	 * @param delimiter
	 *            delimiter used in parsing. This delimiter separates the
	 *            browsenames in the browse path.
	 * @param nsdelimiter
	 *            namespace delimiter. Separates the namespace indices from
	 *            browsenames. Set to null to exclude namespaces.
	 * @return QualifiedName Array created from qualifiedName
	 */
	public static QualifiedName[] createBrowsePath(QualifiedName qualifiedName, String delimiter, String nsdelimiter) {
		// A name without the delimiter is returned unchanged as a one-element path.
		if (!qualifiedName.getName().contains(delimiter))
			return new QualifiedName[] { qualifiedName };

		// Tokenize path
		String[] browsePathStrings = qualifiedName.getName().split(delimiter);

		QualifiedName[] browsePath = new QualifiedName[browsePathStrings.length];
		for (int i = 0; i < browsePathStrings.length; i++) {
			// Each element starts with the namespace index of the whole name and keeps it unless
			// the element has its own prefix.
			int namespaceIndex = qualifiedName.getNamespaceIndex();
			String browsePathNode = browsePathStrings[i];

			// If presented, tokenize namespace index
			if (nsdelimiter != null && !nsdelimiter.isEmpty()) {
				String[] nsbp = browsePathNode.split(nsdelimiter);
				if (nsbp.length > 1) {
					// The prefix must be a decimal integer, or NumberFormatException is thrown;
					// text after a second namespace delimiter is dropped.
					namespaceIndex = Integer.parseInt(nsbp[0]);
					browsePathNode = nsbp[1];
				}
			}

			// Create QualifiedName from last tokens
			browsePath[i] = new QualifiedName(namespaceIndex, browsePathNode);
		}
		return browsePath;
	}

	/**
	 * @return the default event field names to use for event subscriptions
	 */
	public static QualifiedName[] getDefaultEventFields() {
		return MonitoredEventItem.defaultEventFields;
	}

	/**
	 * @param defaultEventFields
	 *            the defaultEventFields to set
	 */
	public static void setDefaultEventFields(QualifiedName[] defaultEventFields) {
		// null is normalized to an empty array, so the default filter then selects only the event
		// NodeId.
		if (defaultEventFields == null) {
			defaultEventFields = new QualifiedName[0];
		}
		MonitoredEventItem.defaultEventFields = defaultEventFields;
	}

	/**
	 * Builds one select clause per default field on BaseEventType, plus a final clause for the
	 * event NodeId.
	 */
	private static EventFilter createDefaultEventFilter() {
		// The default Event Filter selects the default event fields and the
		// NodeId of each event.
		NodeId typeId = Identifiers.BaseEventType;
		UnsignedInteger attributeId = Attributes.Value;

		SimpleAttributeOperand[] selectClauses = new SimpleAttributeOperand[MonitoredEventItem.defaultEventFields.length + 1];
		for (int i = 0; i < MonitoredEventItem.defaultEventFields.length; i++) {
			QualifiedName[] browsePath = MonitoredEventItem.createBrowsePath(MonitoredEventItem.defaultEventFields[i]);
			selectClauses[i] = new SimpleAttributeOperand(typeId, browsePath, attributeId, null);
		}
		// The NodeId clause is always last, so in the event fields it comes after every default
		// field.
		selectClauses[MonitoredEventItem.defaultEventFields.length] = new SimpleAttributeOperand(typeId, null, Attributes.NodeId, null);

		return new EventFilter(selectClauses, null);
	}

	/**
	 * The EventListener, which handles the event notifications sent by the
	 * Server.
	 */
	private volatile MonitoredEventItemListener eventListener = null;

	/**
	 * @param nodeId
	 *            id of the monitored node (the event source)
	 */
	public MonitoredEventItem(ExpandedNodeId nodeId) {
		this(nodeId, createDefaultEventFilter());
	}

	/**
	 * @param nodeId
	 *            id of the monitored node (the event source)
	 * @param filter
	 */
	public MonitoredEventItem(ExpandedNodeId nodeId, EventFilter filter) {
		super(nodeId, Attributes.EventNotifier, MonitoringMode.Reporting);
		// The filter is set through setFilter, which declares ServiceException, so the constructor
		// wraps it unchecked.
		try {
			this.setEventFilter(filter);
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param nodeId
	 *            id of the monitored node (the event source)
	 */
	public MonitoredEventItem(NodeId nodeId) {
		this(nodeId, createDefaultEventFilter());
	}

	/**
	 * @param nodeId
	 *            id of the monitored node (the event source)
	 * @param filter
	 */
	public MonitoredEventItem(NodeId nodeId, EventFilter filter) {
		super(nodeId, Attributes.EventNotifier, MonitoringMode.Reporting);
		try {
			this.setEventFilter(filter);
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Tries to add the new listener, but the old listener must be first removed
	 * before successful completion.
	 * 
	 * @param listener
	 *            the listener to be added
	 * @throws RuntimeException
	 *             if multicast is attempted
	 * @see {@link MonitoredEventItem#setEventListener(MonitoredEventItemListener)}
	 *      to set the listener instead.
	 */
	@Deprecated
	public void addEventListener(MonitoredEventItemListener listener) {
		// Same single-listener rule as the data item: replacing an existing listener with a
		// different one throws.
		if ((this.eventListener != null) && (listener != null) && (this.eventListener != listener)) {
			throw new RuntimeException("The MonitoredEventItem no longer supports multicast events. Use of addEventListener is deprecated");
		} else {
			this.setEventListener(listener);
		}
	}

	/**
	 * @return the filter for this subscription, typed as the EventFilter
	 */
	public EventFilter getEventFilter() {
		return (EventFilter) getFilter();
	}

	/**
	 * Returns the {@link #eventListener} which will receive the event
	 * notifications.
	 * 
	 * @return the eventListener
	 */
	public MonitoredEventItemListener getEventListener() {
		return this.eventListener;
	}

	/**
	 * The purpose of this method is to make the old calling code to compile.
	 * Use {@link #getEventListener()} to use the listener instead.
	 * 
	 * @return the listeners that has been set (only one is supported, for
	 *         backwards compatibility).
	 */
	@Deprecated
	public MonitoredEventItemListener[] getEventListeners() {
		if (this.eventListener == null) {
			return new MonitoredEventItemListener[0];
		}
		return new MonitoredEventItemListener[] { this.eventListener };
	}

	/**
	 * The purpose of this method is to make the old calling code to compile.
	 * Use {@link #getEventListener()} to use the listener instead.
	 * 
	 * @param listener
	 *            the listener to check
	 * @return true if the {@link #eventListener} matches the given listener
	 *         parameter
	 */
	@Deprecated
	public boolean hasEventListener(MonitoredEventItemListener listener) {
		// Unlike hasChangeListener, null is allowed here and is true when no listener is set.
		if (this.eventListener == listener) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The purpose of this method is to make the old calling code to compile.
	 * Use {@link #getEventListener()} to use the listener instead.
	 * 
	 * Tries to remove the listener, if it is set
	 * 
	 * @param listener
	 *            the listener to remove
	 * @return false if the listener was not set, true otherwise
	 */
	@Deprecated
	public boolean removeEventListener(MonitoredEventItemListener listener) {
		if (this.eventListener == listener) {
			this.setEventListener(null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param eventFilter
	 *            The filter for this subscription. null for the default filter.
	 * @throws ServiceException
	 */
	public void setEventFilter(EventFilter eventFilter) throws ServiceException {
		if (eventFilter == null) {
			// null falls back to a filter built from the default fields current at this call.
			eventFilter = createDefaultEventFilter();
		}
		setFilter(eventFilter);
	}

	/**
	 * This will set the listener of this {@link MonitoredEventItem}. Remember
	 * to remove the listener by setting a null value when you no longer require
	 * the listener.
	 * 
	 * @param listener
	 *            the subscription notification listener
	 */
	public void setEventListener(MonitoredEventItemListener listener) {
		this.eventListener = listener;
	}

	protected void doEvent(Variant[] eventFields) {
		if (this.eventListener != null) {
			try {
				this.eventListener.onEvent(this, eventFields);
			} catch (Exception e) {
				logger.error("Exception while calling onEvent with listener={}", this.eventListener, e);
			}
		}
	}

	@Override
	protected long getDefaultQueueSize() {
		// Events default to the largest unsigned 32-bit queue size, so no events are discarded by
		// queue length on the client side.
		return UnsignedInteger.MAX_VALUE.getValue();
	}
}
