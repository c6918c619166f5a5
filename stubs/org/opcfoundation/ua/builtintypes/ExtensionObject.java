// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IEncodeable;

/**
 * OPC UA ExtensionObject. The in-process stand-in keeps the structure object itself, with the id of
 * its encoding, instead of an encoded body.
 */
public final class ExtensionObject {

  private final ExpandedNodeId typeId;
  private final Structure object;

  private ExtensionObject(ExpandedNodeId typeId, Structure object) {
    this.typeId = typeId;
    this.object = object;
  }

  /** Wraps the structure, with its DefaultBinary encoding id as the type id. */
  public static ExtensionObject binaryEncode(Structure structure, EncoderContext context) throws EncodingException {
    if (structure == null) {
      throw new EncodingException("Cannot encode a null structure");
    }
    // Keeps a clone of the structure instead of encoding it to bytes as the real stack does.
    return new ExtensionObject(structure.getBinaryEncodeId(), withWireDefaults(structure.clone()));
  }

  /**
   * Gives the unset Boolean and number fields the values a decoder produces for them: false and zero.
   */
  private static Structure withWireDefaults(Structure structure) {
    for (Method getter : structure.getClass().getMethods()) {
      final Object zero = ZEROS.get(getter.getReturnType());
      if (zero == null || getter.getParameterCount() != 0 || !getter.getName().startsWith("get")) {
        continue;
      }
      try {
        if (getter.invoke(structure) == null) {
          structure.getClass().getMethod("s" + getter.getName().substring(1), getter.getReturnType())
              .invoke(structure, zero);
        }
      } catch (ReflectiveOperationException e) {
        // a field without a setter stays as it is
      }
    }
    return structure;
  }

  private static final Map<Class<?>, Object> ZEROS = Map.ofEntries(Map.entry(Boolean.class, Boolean.FALSE),
      Map.entry(Byte.class, (byte) 0), Map.entry(Short.class, (short) 0), Map.entry(Integer.class, 0),
      Map.entry(Long.class, 0L), Map.entry(Float.class, 0f), Map.entry(Double.class, 0d),
      Map.entry(UnsignedByte.class, new UnsignedByte(0)), Map.entry(UnsignedShort.class, UnsignedShort.ZERO),
      Map.entry(UnsignedInteger.class, UnsignedInteger.ZERO), Map.entry(UnsignedLong.class, new UnsignedLong(0)));

  /** The structure held. */
  @SuppressWarnings("unchecked")
  public <T extends IEncodeable> T decode(EncoderContext context) throws DecodingException {
    if (object == null) {
      throw new DecodingException("ExtensionObject " + typeId + " has no body");
    }
    // Every call returns this same instance; the real stack decodes a new object from the body
    // each time.
    return (T) object;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ExtensionObject && Objects.equals(typeId, ((ExtensionObject) obj).typeId)
        && Objects.equals(object, ((ExtensionObject) obj).object);
  }

  @Override
  public int hashCode() {
    return Objects.hash(typeId, object);
  }

  @Override
  public String toString() {
    return "ExtensionObject(" + typeId + ", " + object + ")";
  }
}
