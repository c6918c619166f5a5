// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Helpers for multi-dimensional arrays held as nested Java arrays. */
public final class MultiDimensionArrayUtils {

  private MultiDimensionArrayUtils() {
  }

  /**
   * The lengths of the dimensions of a nested array, read along the first elements; e.g. an
   * int[2][3] gives {2, 3}. An empty dimension ends the walk. A non-array gives an empty array.
   */
  public static int[] getArrayLengths(Object array) {
    List<Integer> lengths = new ArrayList<Integer>();
    Object a = array;
    while (a != null && a.getClass().isArray()) {
      int len = Array.getLength(a);
      lengths.add(len);
      if (len == 0) {
        // the remaining dimensions count from the array class, with length 0
        Class<?> c = a.getClass().getComponentType();
        while (c.isArray()) {
          lengths.add(0);
          c = c.getComponentType();
        }
        break;
      }
      a = Array.get(a, 0);
    }
    int[] result = new int[lengths.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = lengths.get(i);
    }
    return result;
  }

  /** Iterates over all elements at the depth given by the lengths, in row-major order. */
  public static <T> ArrayIterator<T> arrayIterator(Object array, int[] lengths) {
    return new ArrayIterator<T>(array, lengths);
  }

  /** Deep text form of arrays (primitive ones included); other objects by String.valueOf. */
  public static String toString(Object o) {
    if (o == null || !o.getClass().isArray()) {
      return String.valueOf(o);
    }
    if (o instanceof Object[]) {
      return Arrays.deepToString((Object[]) o);
    }
    StringBuilder sb = new StringBuilder("[");
    int n = Array.getLength(o);
    for (int i = 0; i < n; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(Array.get(o, i));
    }
    return sb.append(']').toString();
  }

  /** Iterator over the elements of a nested array. */
  public static class ArrayIterator<T> implements Iterator<T> {

    private final Object array;
    private final int[] lengths;
    private final int[] index;
    private boolean hasNext;

    public ArrayIterator(Object array, int[] lengths) {
      this.array = array;
      this.lengths = lengths.clone();
      this.index = new int[lengths.length];
      boolean any = true;
      for (int l : lengths) {
        any &= l > 0;
      }
      this.hasNext = any && array != null;
    }

    @Override
    public boolean hasNext() {
      return hasNext;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T next() {
      if (!hasNext) {
        throw new NoSuchElementException();
      }
      Object e = array;
      for (int i = 0; i < index.length; i++) {
        e = Array.get(e, index[i]);
      }
      // advance, last dimension fastest
      int d = index.length - 1;
      while (d >= 0) {
        if (++index[d] < lengths[d]) {
          break;
        }
        index[d] = 0;
        d--;
      }
      hasNext = d >= 0;
      return (T) e;
    }
  }
}
