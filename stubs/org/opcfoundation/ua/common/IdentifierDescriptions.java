// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.NodeId;

/** Symbolic names of the standard nodes (the NodeId constants of core.Identifiers). */
public final class IdentifierDescriptions {

  private static Map<String, NodeId> byName;

  private IdentifierDescriptions() {
  }

  private static synchronized Map<String, NodeId> byName() {
    if (byName == null) {
      Map<String, NodeId> map = new HashMap<String, NodeId>();
      try {
        Class<?> identifiers = Class.forName("org.opcfoundation.ua.core.Identifiers");
        for (Field f : identifiers.getFields()) {
          if (Modifier.isStatic(f.getModifiers()) && f.getType() == NodeId.class) {
            map.put(f.getName(), (NodeId) f.get(null));
          }
        }
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot read core.Identifiers", e);
      }
      byName = map;
    }
    return byName;
  }

  /** The NodeId of the standard node with the symbolic name, e.g. "HasComponent"; null when unknown. */
  public static NodeId toNodeId(String name) {
    return byName().get(name);
  }
}
