// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class ContentFilterElement implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ContentFilterElement);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 585));
  /**
   * XML is declared, but this stub has no getXmlEncodeId, which the stack's class implements to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 584));

  private FilterOperator filterOperator;
  private ExtensionObject[] filterOperands;

  public ContentFilterElement() {
  }

  public ContentFilterElement(FilterOperator filterOperator, ExtensionObject[] filterOperands) {
    this.filterOperator = filterOperator;
    this.filterOperands = filterOperands;
  }

  public FilterOperator getFilterOperator() {
    return filterOperator;
  }

  public void setFilterOperator(FilterOperator filterOperator) {
    this.filterOperator = filterOperator;
  }

  public ExtensionObject[] getFilterOperands() {
    return filterOperands;
  }

  public void setFilterOperands(ExtensionObject[] filterOperands) {
    this.filterOperands = filterOperands;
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
  public ContentFilterElement clone() {
    ContentFilterElement result = new ContentFilterElement();
    result.filterOperator = filterOperator;
    result.filterOperands = filterOperands == null ? null : filterOperands.clone();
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
    ContentFilterElement other = (ContentFilterElement) obj;
    return Objects.equals(filterOperator, other.filterOperator)
        && Arrays.deepEquals(filterOperands, other.filterOperands);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(filterOperator);
    result = 31 * result + Arrays.deepHashCode(filterOperands);
    return result;
  }
}
