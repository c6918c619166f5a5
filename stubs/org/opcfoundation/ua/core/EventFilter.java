// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class EventFilter extends MonitoringFilter {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EventFilter);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 727));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 726));

  private SimpleAttributeOperand[] selectClauses;
  private ContentFilter whereClause;

  public EventFilter() {
  }

  public EventFilter(SimpleAttributeOperand[] selectClauses, ContentFilter whereClause) {
    this.selectClauses = selectClauses;
    this.whereClause = whereClause;
  }

  public SimpleAttributeOperand[] getSelectClauses() {
    return selectClauses;
  }

  public void setSelectClauses(SimpleAttributeOperand[] selectClauses) {
    this.selectClauses = selectClauses;
  }

  public ContentFilter getWhereClause() {
    return whereClause;
  }

  public void setWhereClause(ContentFilter whereClause) {
    this.whereClause = whereClause;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public EventFilter clone() {
    EventFilter result = new EventFilter();
    result.selectClauses = selectClauses == null ? null : cloneAll(selectClauses);
    result.whereClause = whereClause == null ? null : whereClause.clone();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    EventFilter other = (EventFilter) obj;
    return Arrays.deepEquals(selectClauses, other.selectClauses)
        && Objects.equals(whereClause, other.whereClause);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Arrays.deepHashCode(selectClauses);
    result = 31 * result + Objects.hashCode(whereClause);
    return result;
  }

  private static SimpleAttributeOperand[] cloneAll(SimpleAttributeOperand[] array) {
    SimpleAttributeOperand[] copy = new SimpleAttributeOperand[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
