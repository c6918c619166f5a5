// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.util.UUID;

import org.opcfoundation.ua.utils.BijectionMap;

/** The built-in DataTypes of OPC UA (ids i=1..25 in namespace 0) and their Java classes. */
public final class BuiltinsMap {

  public static final BijectionMap<NodeId, Class<?>> ID_CLASS_MAP = new BijectionMap<NodeId, Class<?>>();

  static {
    Class<?>[] classes = {
      Boolean.class, // 1 Boolean
      Byte.class, // 2 SByte
      UnsignedByte.class, // 3 Byte
      Short.class, // 4 Int16
      UnsignedShort.class, // 5 UInt16
      Integer.class, // 6 Int32
      UnsignedInteger.class, // 7 UInt32
      Long.class, // 8 Int64
      UnsignedLong.class, // 9 UInt64
      Float.class, // 10 Float
      Double.class, // 11 Double
      String.class, // 12 String
      DateTime.class, // 13 DateTime
      UUID.class, // 14 Guid
      byte[].class, // 15 ByteString
      XmlElement.class, // 16 XmlElement
      NodeId.class, // 17 NodeId
      ExpandedNodeId.class, // 18 ExpandedNodeId
      StatusCode.class, // 19 StatusCode
      QualifiedName.class, // 20 QualifiedName
      LocalizedText.class, // 21 LocalizedText
      ExtensionObject.class, // 22 Structure
      DataValue.class, // 23 DataValue
      Variant.class, // 24 BaseDataType
      DiagnosticInfo.class, // 25 DiagnosticInfo
    };
    for (int i = 0; i < classes.length; i++) {
      ID_CLASS_MAP.map(new NodeId(0, i + 1), classes[i]);
    }
  }

  private BuiltinsMap() {
  }
}
