/*
 * Holds InstantiationStrategy entries in a concurrent map keyed by wrapper objects for a NodeId,
 * an ExpandedNodeId or a BrowsePath, and answers lookups by search parameters. A lookup first asks
 * each sub-configuration in the order it was added and returns the first non-null answer. Only
 * after that does it ask the subclass for candidate keys and return the strategy of the first key
 * present. Subclasses decide which keys are tried and in what order through getInternalEntries,
 * and fill the map through the protected setters.
 */
package com.galbevo.ua.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * This class stores InstantiationStrategies according to search parameters.
 * Strategies are stored for ExpandedNodeId, NodeId or BrowsePath keys.
 */
public abstract class AbstractNodeBuilderConfiguration implements
    UaNodeBuilderConfiguration {
  /**
   * Common type for the three key wrappers so they can share one map; it declares no methods.
   */
  protected interface InternalEntry {
    // Marker Interface
  }

  protected static final class InternalBrowsePath implements InternalEntry {
    private final BrowsePath browsePath;

    protected InternalBrowsePath(BrowsePath browsePath) {
      this.browsePath = browsePath;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Exact class comparison keeps a browse-path key from matching a key of another wrapper
      // type, even if both wrap the same identity.
      if (this.getClass() != obj.getClass()) {
        return false;
      }
      InternalBrowsePath other = (InternalBrowsePath) obj;
      if (browsePath == null) {
        if (other.browsePath != null) {
          return false;
        }
      } else if (!browsePath.equals(other.browsePath)) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      // A null path hashes to 31 * 1 + 0 = 31, consistent with equals treating two null paths as
      // equal.
      result = prime * result + (browsePath == null ? 0 : browsePath.hashCode());
      return result;
    }
  }

  protected static final class InternalExpandedNodeId implements InternalEntry {
    private final String namespaceUri;

    private final Object value;

    protected InternalExpandedNodeId(ExpandedNodeId expandedNodeId) {
      // An ExpandedNodeId without a namespace URI is rejected, so keys of this type are always
      // matched by URI.
      if (expandedNodeId.getNamespaceUri() == null) {
        throw new IllegalArgumentException("ExpandedNodeId must have NamespaceUri");
      }
      // Only the URI and the identifier value are kept, so they alone decide equality and hashing.
      namespaceUri = expandedNodeId.getNamespaceUri();
      value = expandedNodeId.getValue();
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (this.getClass() != obj.getClass()) {
        return false;
      }
      InternalExpandedNodeId other = (InternalExpandedNodeId) obj;
      if (namespaceUri == null) {
        if (other.namespaceUri != null) {
          return false;
        }
      } else if (!namespaceUri.equals(other.namespaceUri)) {
        return false;
      }
      if (value == null) {
        if (other.value != null) {
          return false;
        }
      } else if (!value.equals(other.value)) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (namespaceUri == null ? 0 : namespaceUri.hashCode());
      result = prime * result + (value == null ? 0 : value.hashCode());
      return result;
    }
  }

  protected static final class InternalNodeId implements InternalEntry {
    private final NodeId nodeId;

    protected InternalNodeId(NodeId nodeId) {
      this.nodeId = nodeId;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (this.getClass() != obj.getClass()) {
        return false;
      }
      InternalNodeId other = (InternalNodeId) obj;
      if (nodeId == null) {
        if (other.nodeId != null) {
          return false;
        }
      } else if (!nodeId.equals(other.nodeId)) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (nodeId == null ? 0 : nodeId.hashCode());
      return result;
    }
  }

  /**
   * ConcurrentHashMap rejects null keys and values, which is why a null strategy is turned into a
   * removal below.
   */
  private final Map<InternalEntry, InstantiationStrategy> map = new ConcurrentHashMap<>();
  /**
   * The copy-on-write list lets lookups iterate a snapshot while sub-configurations are added from
   * another thread.
   */
  private final List<UaNodeBuilderConfiguration> subConfigurations = new CopyOnWriteArrayList<>();

  @Override
  public final InstantiationStrategy getInstantiationStrategy(
      InstantiationStrategySearchParameters params) {
    // Sub-configurations take precedence over this object's own map, and those added earlier take
    // precedence over later ones.
    for (UaNodeBuilderConfiguration subKey : this.subConfigurations) {
      final InstantiationStrategy found = subKey.getInstantiationStrategy(params);
      if (found != null) {
        return found;
      }
    }

    // The subclass supplies keys in priority order and the first one present wins; for example, a
    // NodeId key listed before a BrowsePath key overrides it.
    final List<InternalEntry> entries = this.getInternalEntries(params);
    for (InternalEntry entry : entries) {
      if (this.map.containsKey(entry)) {
        return this.map.get(entry);
      }
    }

    // Reached when no sub-configuration answered and no candidate key is mapped.
    return null;
  }

  protected AbstractNodeBuilderConfiguration addSubConfiguration(
      UaNodeBuilderConfiguration subConfiguration) {
    this.subConfigurations.add(subConfiguration);
    return this;
  }

  protected abstract List<InternalEntry> getInternalEntries(
      InstantiationStrategySearchParameters params);

  protected AbstractNodeBuilderConfiguration removeInstantiationStrategy(
      InternalEntry key) {
    this.map.remove(key);

    return this;
  }

  protected AbstractNodeBuilderConfiguration setInstantiationStrategy(
      InternalEntry key, InstantiationStrategy is) {
    // Passing null clears the entry instead of storing it.
    if (is != null) {
      map.put(key, is);
    } else {
      removeInstantiationStrategy(key);
    }
    return this;
  }

  protected AbstractNodeBuilderConfiguration setInstantiationStrategyIfNotPresent(
      InternalEntry key, InstantiationStrategy is) {
    // An existing entry is never replaced, and a null strategy is ignored rather than removing
    // anything.
    if (!map.containsKey(key)) {
      if (is != null) {
        map.put(key, is);
      }
    }
    return this;
  }
}
