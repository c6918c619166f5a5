package com.galbevo.ua.nodes;

import java.util.Comparator;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A reference between two nodes: a source node, a target node and a
 * reference type. The same reference is seen as forward from the source node
 * and as inverse from the target node.
 * <p>
 * References are ordered by reference type, source id and target id, so that
 * a node can keep its references in a sorted set; references between the same
 * nodes with the same type compare as equal.
 */
public abstract class UaReference implements Comparable<UaReference> {

  /**
   * Null ids sort first instead of failing, so references with an unknown end can still be
   * ordered.
   */
  private static final Comparator<ExpandedNodeId> ID_ORDER = Comparator
      .nullsFirst(Comparator.<ExpandedNodeId> naturalOrder());

  @Override
  public int compareTo(UaReference other) {
    // The reference type id is compared directly and must not be null.
    int c = getReferenceTypeId().compareTo(other.getReferenceTypeId());
    // Direction is not a separate key; it follows from which id is the source and which the
    // target.
    if (c == 0) {
      c = ID_ORDER.compare(getSourceId(), other.getSourceId());
    }
    // When type, source and target are all equal the result is 0, so a sorted set keeps only one
    // of them.
    if (c == 0) {
      c = ID_ORDER.compare(getTargetId(), other.getTargetId());
    }
    return c;
  }

  /**
   * Deletes the reference from the nodes it connects.
   */
  public abstract void delete();

  /**
   * @param nodeId
   *          the id of the source or the target node
   * @return true if the reference is an inverse reference when seen from the
   *         given node
   */
  public abstract boolean getIsInverse(NodeId nodeId);

  /**
   * @param node
   *          the source or the target node
   * @return true if the reference is an inverse reference when seen from the
   *         given node
   */
  public abstract boolean getIsInverse(UaNode node);

  /**
   * The node at the other end of the reference, seen from the given node.
   *
   * @param node
   *          the source or the target node
   * @return the target node if node is the source node, otherwise the source
   *         node
   */
  public UaNode getOppositeNode(UaNode node) {
    final UaNode source = getSourceNode();
    // Matches by identity or by equal NodeId; when the source has no NodeId, only identity
    // matches.
    if (source == node
        || (source != null && node != null && source.getNodeId() != null
            && source.getNodeId().equals(node.getNodeId()))) {
      return getTargetNode();
    }
    // A node that is neither end also gets the source back, not null.
    return source;
  }

  /**
   * The reference type node, or null if it cannot be resolved.
   */
  public abstract UaReferenceType getReferenceType();

  /**
   * The id of the reference type.
   */
  public abstract NodeId getReferenceTypeId();

  /**
   * The id of the source node.
   */
  public abstract ExpandedNodeId getSourceId();

  /**
   * The source node, or null if it cannot be resolved.
   */
  public abstract UaNode getSourceNode();

  /**
   * The id of the target node.
   */
  public abstract ExpandedNodeId getTargetId();

  /**
   * The target node, or null if it cannot be resolved.
   */
  public abstract UaNode getTargetNode();
}
