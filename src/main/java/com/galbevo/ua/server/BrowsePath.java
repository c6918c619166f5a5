/*
 * Ordered list of qualified browse names used as a value: append, removeFirst and removeLast each
 * copy the list and return a new path, leaving the receiver unchanged. Equality compares the names
 * element by element, the hash comes from the text form, and ordering walks both paths name by
 * name.
 */
package com.galbevo.ua.server;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * BrowsePath is a list of browse names used in TranslateBrowsePathToNodeIds
 * services.
 * 
 * 
 */
public final class BrowsePath implements Comparable<BrowsePath> {
  private final LinkedList<QualifiedName> list = new LinkedList<QualifiedName>();

  public BrowsePath(QualifiedName... browseNames) {
    list.addAll(Arrays.asList(browseNames));
  }

  /**
   * Copies the given names; used by the derived-path methods after they build the new list.
   */
  private BrowsePath(List<QualifiedName> qnames) {
    list.addAll(qnames);
  }

  public final BrowsePath append(QualifiedName... browseNames) {
    final LinkedList<QualifiedName> qnames = new LinkedList<QualifiedName>(list);
    qnames.addAll(Arrays.asList(browseNames));
    return new BrowsePath(qnames);
  }

  @Override
  public final int compareTo(BrowsePath other) {
    // Equal paths return 0 here, so the walk below only deals with unequal ones.
    if (equals(other)) {
      return 0;
    }

    final Iterator<QualifiedName> i1 = this.list.iterator();
    final Iterator<QualifiedName> i2 = other.list.iterator();
    while (i1.hasNext()) {
      final QualifiedName qn1 = i1.next();
      if (!i2.hasNext()) {
        return 1;
      }
      final QualifiedName qn2 = i2.next();
      if (!qn1.equals(qn2)) {
        // The first differing name decides, by namespace index first and then by name text, so 1:Z
        // sorts before 2:A.
        final Integer i = qn1.getNamespaceIndex();
        final int n = i.compareTo(qn2.getNamespaceIndex());
        if (n != 0) {
          return n;
        }
        return qn1.getName().compareTo(qn2.getName());
      }
    }
    // This path ran out first, so a prefix sorts before its extension: /1:A comes before /1:A/1:B.
    return -1;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof BrowsePath) {
      final BrowsePath p = (BrowsePath) obj;
      return list.equals(p.list);
    }
    return super.equals(obj);
  }

  public final QualifiedName getFirst() {
    if (list.isEmpty()) {
      // An empty path yields QualifiedName.NULL instead of null, as getLast does too.
      return QualifiedName.NULL;
    } else {
      return list.peekFirst();
    }
  }

  public final QualifiedName getLast() {
    if (list.isEmpty()) {
      return QualifiedName.NULL;
    } else {
      return list.peekLast();
    }
  }

  public final int getSize() {
    return list.size();
  }

  @Override
  public final int hashCode() {
    // Equal name lists produce the same text, which keeps the hash consistent with equals.
    return toString().hashCode();
  }

  public final boolean isEmpty() {
    return list.isEmpty();
  }

  public final BrowsePath removeFirst() {
    final LinkedList<QualifiedName> qnames = new LinkedList<QualifiedName>(list);
    qnames.pollFirst();
    return new BrowsePath(qnames);
  }

  public final BrowsePath removeLast() {
    final LinkedList<QualifiedName> qnames = new LinkedList<QualifiedName>(list);
    qnames.pollLast();
    return new BrowsePath(qnames);
  }

  public final QualifiedName[] toArray() {
    if (list == null) {
      return new QualifiedName[] {};
    }
    return list.toArray(new QualifiedName[] {});
  }

  @Override
  public final String toString() {
    // Builds the form /ns:name/ns:name, for example /0:Objects/2:Pump, or just / for an empty
    // path.
    final StringBuilder sb = new StringBuilder("/");
    final Iterator<QualifiedName> i = list.iterator();
    while (i.hasNext()) {
      final QualifiedName name = i.next();
      sb.append(name.getNamespaceIndex()).append(':').append(name.getName());
      if (i.hasNext()) {
        sb.append('/');
      }
    }
    return sb.toString();
  }
}
