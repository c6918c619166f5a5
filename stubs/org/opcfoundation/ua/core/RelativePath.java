// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class RelativePath implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RelativePath);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 542));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 541));

  private RelativePathElement[] elements;

  public RelativePath() {
  }

  public RelativePath(RelativePathElement[] elements) {
    this.elements = elements;
  }

  public RelativePathElement[] getElements() {
    return elements;
  }

  public void setElements(RelativePathElement[] elements) {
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
  public RelativePath clone() {
    RelativePath result = new RelativePath();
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
    RelativePath other = (RelativePath) obj;
    return Arrays.deepEquals(elements, other.elements);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Arrays.deepHashCode(elements);
    return result;
  }

  private static RelativePathElement[] cloneAll(RelativePathElement[] array) {
    RelativePathElement[] copy = new RelativePathElement[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
