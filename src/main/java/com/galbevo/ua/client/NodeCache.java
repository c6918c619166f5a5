package com.galbevo.ua.client;

import com.galbevo.ua.NodeMap;
import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaType;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.XmlElement;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Special node map implementation that supports node caching based on time. Keeps soft references of the
 * nodes on a internal map, when memory is low references are removed.
 */
public class NodeCache extends NodeMap {

    /**
     * Logger for this instance
     */
    private static Logger logger = LoggerFactory.getLogger(NodeCache.class);

    /**
     * Maximum amount of nodes in the internal queue
     */
    private int maxQueueLength;

    /**
     * Queuing is based on time, this can be set to 0 to disable cacheing the nodes.
     */
    private long nodeMaxAgeInMillis;

    /**
     * Concurrent map for storing nodes
     */
    private final Map<NodeId, NodeCacheWrapper> nodes =
            new ConcurrentHashMap<NodeId, NodeCacheWrapper>(32, 1.0f, 2);

    /**
     * Linked queue for storing soft references in correct order
     */
    private final Queue<NodeCacheWrapper> queue = new LinkedList<NodeCacheWrapper>();

    /**
     * Construct Node Cache
     *
     * @param nodeFactory node factory used for creating the nodes
     * @param maxQueueLength maximum amount of nodes in cache
     * @param nodeMaxAgeInMillis max age of a node in the cache (0 to disable caching)
     */
    public NodeCache(UaNodeFactory nodeFactory, int maxQueueLength, long nodeMaxAgeInMillis) {
        // maxQueueLength limits only entries with a real timestamp; permanent entries are never
        // queued and so never count against it. A max age of 0 still stores nodes, but getNode
        // then always misses.
        super(nodeFactory);
        this.maxQueueLength = maxQueueLength;
        this.nodeMaxAgeInMillis = nodeMaxAgeInMillis;
    }
    
    /**
     * Add node to the cache with current date.
     *
     * @param node
     */
    @Override
    public UaNode addNode(UaNode node) {
        // UaType nodes are hold in memory until node caches are cleared
        if (node instanceof UaType) {
            return addPermanently(node);
        }
        else {
            // Ordinary nodes are stamped with the current time and stop being returned once they
            // are older than nodeMaxAgeInMillis.
            return addNode(node, DateTime.currentTime());
        }
    }

    /**
     * Add node to the cache indefinitely.
     *
     * @param node
     */
    public UaNode addPermanently(UaNode node) {
        // DateTime.MAX_VALUE marks an entry as permanent: the wrapper holds a strong reference and
        // skips the queue, so trimQueue never evicts it and only remove or clear drops it.
        return addNode(node, DateTime.MAX_VALUE);
    }

    /**
     * @see com.galbevo.ua.NodeMap#clear()
     */
    @Override
    public void clear() {
        // Clear is done by calling remove() for each
        // node on the map
        Iterator<NodeId> i = nodes.keySet().iterator();
        // ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
        // does not throw ConcurrentModificationException. Permanent entries are cleared too.
        while (i.hasNext()) {
            remove(i.next());
        }
    }

    public int getMaxQueueLength() {
        return maxQueueLength;
    }

    /**
     * Retrieves node from cache.
     */
    @Override
    public UaNode getNode(NodeId nodeId) {
        // Never retrieve values from the cache when caching is disabled
        if (nodeMaxAgeInMillis == 0) {
            // hasNode and size still count stored nodes while caching is disabled; only lookups
            // miss.
            return null;
        }

        NodeCacheWrapper nodeCacheWrapper;
        if ((nodeCacheWrapper = nodes.get(nodeId)) != null) {
            GregorianCalendar calendar = new GregorianCalendar();
            // The cutoff is now minus the max age. With a max age of 60000 ms, a node stamped 30 s
            // ago is valid and one stamped 90 s ago is not. Permanent entries pass every cutoff.
            calendar.setTimeInMillis(System.currentTimeMillis() - nodeMaxAgeInMillis);
            // An expired entry is not removed here; it stays until addNode replaces it or
            // trimQueue evicts it.
            if (nodeCacheWrapper.isValid(new DateTime(calendar))) {
                UaNode node;
                if ((node = nodeCacheWrapper.getNode()) != null) {
                    return node;
                }
                else {
                    // node was available, but disposed by the garbage collector, remove from queue
                    nodes.remove(nodeId);
                    queue.remove(nodeCacheWrapper);
                }
            }
        }
        return null;
    }

    /**
     * Get current maximum age of nodes added to the cache.
     *
     * @return age of nodes in milliseconds
     */
    public long getNodeMaxAgeInMillis() {
        return nodeMaxAgeInMillis;
    }

    /**
     * @see com.galbevo.ua.NodeMap#hasNode(org.opcfoundation.ua.builtintypes.NodeId)
     */
    @Override
    public boolean hasNode(NodeId nodeId) {
        // This checks presence only, not age or a cleared soft reference, so it can return true
        // while getNode returns null.
        return nodes.containsKey(nodeId);
    }

    /**
     * Initialize basic data types into node cache.
     *
     * @throws UaNodeFactoryException
     */
    public void initDataTypes() throws UaNodeFactoryException {
        // Each addType takes the parent returned by an earlier call, so a parent type must be
        // added before its subtypes.
        UaDataType baseType = (UaDataType) addType(NodeClass.DataType, Identifiers.BaseDataType, "BaseDataType",
                null);
        UaDataType number = addType(baseType, Identifiers.Number, "Number", null);
        UaDataType integer = addType(number, Identifiers.Integer, "Integer", Integer.class);

        addType(integer, Identifiers.SByte, "SByte", Byte.class);
        addType(integer, Identifiers.Int16, "Int16", Short.class);
        addType(integer, Identifiers.Int32, "Int32", Integer.class);
        addType(integer, Identifiers.Int64, "Int64", Long.class);

        UaDataType uInteger = addType(number, Identifiers.UInteger, "UInteger", UnsignedInteger.class);
        addType(uInteger, Identifiers.Byte, "Byte", UnsignedByte.class);
        addType(uInteger, Identifiers.UInt16, "UInt16", UnsignedShort.class);
        addType(uInteger, Identifiers.UInt32, "UInt32", UnsignedInteger.class);
        addType(uInteger, Identifiers.UInt64, "UInt64", UnsignedLong.class);

        addType(number, Identifiers.Float, "Float", Float.class);
        UaDataType double_ = addType(number, Identifiers.Double, "Double", Double.class);
        addType(double_, Identifiers.Duration, "Duration", Double.class);

        addType(baseType, Identifiers.Boolean, "Boolean", Boolean.class);
        addType(baseType, Identifiers.ByteString, "ByteString", byte[].class);
        addType(baseType, Identifiers.Enumeration, "Enumeration", Integer.class);

        addType(baseType, Identifiers.QualifiedName, "QualifiedName", QualifiedName.class);

        UaDataType string = addType(baseType, Identifiers.String, "String", String.class);
        addType(string, Identifiers.LocaleId, "LocaleId", Locale.class);

        addType(baseType, Identifiers.Guid, "GUID", UUID.class);

        UaDataType dateTime = addType(baseType, Identifiers.DateTime, "DateTime", DateTime.class);
        addType(dateTime, Identifiers.UtcTime, "UtcTime", DateTime.class);

        addType(baseType, Identifiers.DataValue, "DataValue", DataValue.class);

        addType(baseType, Identifiers.DiagnosticInfo, "DiagnosticInfo", DiagnosticInfo.class);
        addType(baseType, Identifiers.LocalizedText, "LocalizedText", LocalizedText.class);
        addType(baseType, Identifiers.ExpandedNodeId, "ExpandedNodeId", ExpandedNodeId.class);
        addType(baseType, Identifiers.NodeId, "NodeId", NodeId.class);
        addType(baseType, Identifiers.XmlElement, "XmlElement", XmlElement.class);
    }

    @Override
    public UaNode remove(NodeId nodeId) {
        // The queue never holds null, so removing null for an unknown id leaves the queue
        // unchanged.
        NodeCacheWrapper removedNode = nodes.remove(nodeId);
        queue.remove(removedNode);
        if (removedNode == null) {
            return null;
        }
        // This can be null even when an entry existed, if its soft reference was already cleared.
        return removedNode.getNode();
    }

    @Override
    public UaNode remove(UaNode node) {
        return remove(node.getNodeId());
    }

    /**
     * Set new maximum queue limit for the node cache.
     *
     * @param maxQueueLength
     */
    public void setMaxQueueLength(int maxQueueLength) {
        // Lowering the limit evicts the oldest timed entries at once; permanent entries are not
        // affected.
        this.maxQueueLength = maxQueueLength;
        // Trim the queue if new limit is smaller that to the current queue size
        trimQueue();
    }

    /**
     * Set new maximum age for the nodes retrieved/added to the node cache.
     *
     * @param nodeMaxAgeInMillis max age in milliseconds of nodes added to the cache
     */
    public void setNodeMaxAgeInMillis(long nodeMaxAgeInMillis) {
        // The cutoff is computed on each getNode call, so the new age also applies to entries
        // already stored. Raising it can make older stamps valid again.
        this.nodeMaxAgeInMillis = nodeMaxAgeInMillis;
    }

    /**
     * Gets current size of the cache.
     *
     * @return
     */
    public int size() {
        // This counts permanent entries and entries whose nodes were collected but not yet
        // removed.
        return nodes.size();
    }

    /**
     * Trim the node cache queue and nodes map.
     */
    private void trimQueue() {
        // Remove references from queue if max queue size is reached
        logger.debug("trimQueue");
        NodeCacheWrapper peek;
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis() - nodeMaxAgeInMillis);
        DateTime minimumTimestamp = new DateTime(calendar);
        // The queue is kept in insertion order, so the head is the oldest timed entry. Evicting it
        // also removes its id from the map.
        while (queue.size() > maxQueueLength) {
            // Stop at a head entry that is still valid but whose node has already been collected
            if ((peek = queue.peek()) != null
                    && peek.isValid(minimumTimestamp)
                    && peek.getNode() == null) {
                break;
            }
            else {
                if (peek != null && peek.getNodeId() != null) {
                    nodes.remove(peek.getNodeId());
                }
                queue.poll();
            }
        }
    }

    /**
     * Add node to the cache with time value.
     *
     * @param node
     * @param timestamp
     */
    protected UaNode addNode(UaNode node, DateTime timestamp) {
        logger.debug("addNode: node={} Id={}", node.getBrowseName(), node.getNodeId());
        NodeCacheWrapper nodeCacheWrapper = new NodeCacheWrapper(node, timestamp);

        // Add or replace new node id to the map
        NodeCacheWrapper oldNode = nodes.put(node.getNodeId(), nodeCacheWrapper);

        // Remove old instance of node from queue if was already in cache
        queue.remove(oldNode);

        // Add new reference to queue
        if (!isPermanentTimestamp(timestamp)) {
            // Add reference to queue
            queue.add(nodeCacheWrapper);

            // Trim cache queue and map if needed
            trimQueue();
        }

        if (oldNode == null) {
            return null;
        }
        // Returns the replaced node, or null if there was none or it had been collected.
        return oldNode.getNode();
    }

    /**
     * Creates node with given parameters and stores it into the cache.
     *
     * @throws UaNodeFactoryException
     */
    protected UaNode createNode(NodeClass nodeClass, NodeId id, QualifiedName browseName, LocalizedText displayName, ExpandedNodeId typeDefinition)
            throws UaNodeFactoryException {
        // Going through addNode(UaNode) means created UaType nodes are stored permanently.
        UaNode node = nodeFactory.createNode(nodeClass, id, browseName, displayName, typeDefinition);
        addNode(node);
        return node;
    }

    /**
     * If time value is accepted to be permanent in the cache map.
     * 
     * @param timestamp
     * @return true if permanent stamp, false if not
     */
    protected boolean isPermanentTimestamp(DateTime timestamp) {
        // Any timestamp at or beyond MAX_VALUE counts as permanent.
        if (timestamp.compareTo(DateTime.MAX_VALUE) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Wrapper object for UaNodes to place into internal cache. Wrapper is used as an queue element and it
     * stores the time when the node was added into cache. When the value is added after some time, it's not
     * valid anymore when the is compared and node should be reloaded.
     */
    public class NodeCacheWrapper {
        private final NodeId nodeId;
        private final Object nodeRef; // Type ensured to either be UaNode when permanent or SoftReference of
                                     // UaNode
        private final DateTime timestamp;

        /**
         * Cached nodes are wrapped with node id and timestamp
         *
         * @param node
         * @param timestamp
         */
        public NodeCacheWrapper(UaNode node, DateTime timestamp) {
            // Permanent nodes are held strongly so the garbage collector cannot drop them. Timed
            // nodes are held softly, so the collector may clear them under memory pressure, and it
            // does so before throwing OutOfMemoryError.
            nodeRef = isPermanentTimestamp(timestamp) ? node : new SoftReference<UaNode>(node);
            this.timestamp = timestamp;
            this.nodeId = node.getNodeId();
        }

        /**
         * Get the cached node, or null if it has been garbage collected.
         *
         * @return
         */
        public UaNode getNode() {
            if (nodeRef instanceof UaNode) {
                return (UaNode) nodeRef;
            }
            else {
                // nodeRef is assigned only in the constructor, either as a UaNode or as a
                // SoftReference, so this cast matches the else case.
                return ((Reference<UaNode>) nodeRef).get();
            }
        }

        /**
         * Get node id of the element.
         *
         * @return
         */
        public NodeId getNodeId() {
            return nodeId;
        }

        /**
         * Time when the nodes was added to cache.
         *
         * @return
         */
        public DateTime getTimestamp() {
            return timestamp;
        }

        /**
         * Is node value still valid in cache.
         *
         * @param minimumTimestamp
         * @return true if not expired
         */
        public boolean isValid(DateTime minimumTimestamp) {
            // The bound is inclusive: a stamp equal to the cutoff is still valid.
            if (timestamp.compareTo(minimumTimestamp) >= 0) {
                return true;
            }
            return false;
        }

    }
}
