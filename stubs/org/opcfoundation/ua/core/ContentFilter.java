// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class ContentFilter implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ContentFilter);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 588));
  /**
   * XML is declared, but this stub has no getXmlEncodeId, which the stack's class implements to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 587));

  private ContentFilterElement[] elements;

  public ContentFilter() {
  }

  public ContentFilter(ContentFilterElement[] elements) {
    this.elements = elements;
  }

  public ContentFilterElement[] getElements() {
    return elements;
  }

  public void setElements(ContentFilterElement[] elements) {
    this.elements = elements;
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
  public ContentFilter clone() {
    ContentFilter result = new ContentFilter();
    result.elements = elements == null ? null : cloneAll(elements);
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
    ContentFilter other = (ContentFilter) obj;
    return Arrays.deepEquals(elements, other.elements);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Arrays.deepHashCode(elements);
    return result;
  }

  private static ContentFilterElement[] cloneAll(ContentFilterElement[] array) {
    ContentFilterElement[] copy = new ContentFilterElement[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
