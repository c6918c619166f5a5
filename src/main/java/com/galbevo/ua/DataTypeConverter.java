package com.galbevo.ua;

import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.opcfoundation.ua.builtintypes.BuiltinsMap;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data type conversions. The subtypes of BaseDataType are used to construct a
 * registry of UA builtin data types, and associated Java classes.
 */
public class DataTypeConverter {

  private static Logger logger = LoggerFactory
      .getLogger(DataTypeConverter.class);
  private final UaAddressSpace addressSpace;

  private final Map<Class<?>, Set<UaDataType>> typesByJavaClass = new HashMap<Class<?>, Set<UaDataType>>();

  public DataTypeConverter(UaAddressSpace addressSpace) {
    this.addressSpace = addressSpace;
    UaDataType baseDataType = (UaDataType) addressSpace
        .findNode(Identifiers.BaseDataType);
    // Passing null as the inherited class lets direct subtypes of BaseDataType that have no Java
    // class of their own register under a null key, which HashMap allows. If BaseDataType is not
    // in the address space, the registry stays empty.
    addSubtypes(baseDataType, null);
  }

  /**
   * Converts data from its current physical data type to the given javaClass
   * type
   * 
   * @see #getDataTypeForJavaClass(Class)
   * @param v
   * @param javaClass
   * @return the converted value
   * @throws ServiceResultException
   */
  public Variant convert(final Variant v, final Class<?> javaClass)
      throws ServiceResultException {
    // A missing value converts to an empty Variant, never to an exception.
    if (v == null || v.getValue() == null) {
      return new Variant(null);
    }
    // Used as the source class of each element in the array cases below.
    final Class<?> fromJavaClass = v.getCompositeClass();
    // No need to convert
    if (fromJavaClass.equals(javaClass)) {
      if (v.isArray() == javaClass.isArray()) {
        return v;
      }
    }

    final Object value = v.getValue();

    Object convertedValue = null;
    // The do/while(false) lets each case break out to the shared fallback below.
    do {
      if (v.isArray()) {
        final int[] d = v.getArrayDimensions();
        // Only one-dimensional arrays are converted.
        if (d.length != 1) {
          // Multidimensional arrays currently not supported
          throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
              "Cannot convert array of dim " + d.length);
        }
        final int l = Array.getLength(value);
        if (!javaClass.isArray()) {
          // We expect a scalar value (since javaClass is not an array
          // class)
          switch (l) {
            case 0:
              convertedValue = null;
              break;
            case 1:
              convertedValue = fromJavaClass.equals(javaClass)
                  ? Array.get(value, 0)
                  : convertValue(Array.get(value, 0), fromJavaClass, javaClass);
              break;
            default:
              throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
                  "Cannot convert array of length " + l + " to scalar");
          }
          break;
        }
        final Class<?> jc = javaClass.getComponentType();
        // The new array has the same length as the source and its element type from javaClass.
        // Each element is converted on its own.
        convertedValue = Array.newInstance(jc, l);
        for (int i = 0; i < l; i++) {
          Object x = Array.get(value, i);
          x = convertValue(x, fromJavaClass, jc);
          Array.set(convertedValue, i, x);
        }
        break;
      }

      if (javaClass.isArray()) {

        final Class<?> jc = javaClass.getComponentType();
        // A scalar becomes a one-element array.
        convertedValue = Array.newInstance(jc, 1);
        final Object x = convertValue(value, fromJavaClass, jc);
        Array.set(convertedValue, 0, x);

        break;
      }
      convertedValue = convertValue(v.getValue(), fromJavaClass, javaClass);
    } while (false);

    // A null result, for example from an unsupported StatusCode conversion, falls through to
    // parsing the string form.
    if (convertedValue != null) {
      return new Variant(convertedValue);
    }
    // At this point, we do not know how to convert the value directly
    final String string = value.toString();

    // Anyway, try converting from string to the javaclass
    try {
      // Any failure here, including a class with no registered data type, is reported as
      // Bad_InvalidArgument.
      return parseVariant(string, getDataTypeForJavaClass(javaClass));
    } catch (final Exception e) {
      throw new ServiceResultException(StatusCodes.Bad_InvalidArgument, e);
    }
  }

  /**
   * Converts data to the data type identified by the given NodeId. Returns an
   * empty Variant if the data type is not found.
   * 
   * Use {@link #convert(Variant, Class)} for more complex cases.
   * 
   * @param v
   * @param dataTypeId
   * @return converted {@link Variant}
   * @throws ServiceResultException
   */
  public Variant convert(Variant v, NodeId dataTypeId)
      throws ServiceResultException {
    UaNode dataTypeNode = addressSpace.findNode(dataTypeId);
    // Unknown ids and nodes that are not data types give an empty Variant instead of an exception.
    if ((dataTypeNode == null) || !(dataTypeNode instanceof UaDataType)) {
      return new Variant(null);
    }
    UaDataType dataType = (UaDataType) dataTypeNode;
    return convert(v, dataType);
  }

  /**
   * Converts data from its current physical data type to the data type
   * 
   * @see #getDataTypeForJavaClass(Class)
   * @param v
   * @param dt
   * @return the converted value
   * @throws ServiceResultException
   */
  public Variant convert(final Variant v, final UaDataType dt)
      throws ServiceResultException {
    Class<?> c = findJavaClass(dt);
    if (c == null) {
      throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
          "No Javaclass corresponding to dataType " + dt.getBrowseName());
    }
    return convert(v, c);
  }

  /**
   * Get the primary {@link UaDataType} for the given Java data type
   * 
   * Also see {@link #getDataTypesForJavaClass(Class)}.
   * 
   * @param javaClass
   * @return the datatype for the given Java class. null if not found.
   */
  public UaDataType getDataTypeForJavaClass(Class<?> javaClass) {
    // The built-in data type of the class comes first (Int32 for Integer, Double for Double); the
    // subtypes and enumerations registered under the same class only when there is none.
    UaDataType[] allTypes = getDataTypesForJavaClass(javaClass);
    if (allTypes != null && allTypes.length != 0) {
      for (UaDataType dt : allTypes)
        if (javaClass.equals(BuiltinsMap.ID_CLASS_MAP.getRight(dt.getNodeId())))
          return dt;
      return allTypes[0];
    }
    return null;
  }

  /**
   * @param javaClass
   *          The java data class
   * @return all {@link UaDataType}s with a matching Java data class, including
   *         subtypes.
   */
  public UaDataType[] getDataTypesForJavaClass(Class<?> javaClass) {
    if (javaClass == null) {
      return null;
    }

    logger.debug("getDataTypeForJavaClass: {}", javaClass);
    // Arrays are handled by their component type; byte[] is handled as is
    while (!javaClass.equals(byte[].class) && javaClass.isArray()) {
      javaClass = javaClass.getComponentType();
    }

    Set<UaDataType> dts = typesByJavaClass.get(javaClass);
    // A class not registered at construction is only accepted if it is a Structure subclass.
    // Anything else throws rather than returning null.
    if (dts == null) {
      // Structure type is looked for by its ID field
      if (Structure.class.isAssignableFrom(javaClass)) {
        try {
          // This needs a public static ID field holding an ExpandedNodeId. f.get(null) reads it
          // without an instance.
          final Field f = javaClass.getField("ID");
          ExpandedNodeId fid = (ExpandedNodeId) f.get(null);
          NodeId id;
          try {
            id = addressSpace.getNamespaceTable().toNodeId(fid);
          } catch (ServiceResultException e) {
            throw new IllegalArgumentException(
                "Could not convert ExpandedNodeId " + fid + " to NodeId");
          }
          UaDataType dt = (UaDataType) addressSpace.findNode(id);
          if (dt == null) {
            throw new IllegalArgumentException(
                "Cannot find data type of Structure type " + javaClass);
          }
          // Create the set and register it
          dts = new HashSet<UaDataType>();
          dts.add(dt);
          // The result is cached, so later lookups for this class skip the reflection.
          typesByJavaClass.put(javaClass, dts);
        } catch (IllegalArgumentException e) {
          // The inner exception is wrapped once more here, so the cause chain has two levels.
          throw new IllegalArgumentException(
              "Cannot find data type of Structure type " + javaClass, e);
        } catch (SecurityException e) {
          throw new IllegalArgumentException(
              "Cannot find data type of Structure type " + javaClass, e);
        } catch (IllegalAccessException e) {
          throw new IllegalArgumentException(
              "Cannot find data type of Structure type " + javaClass, e);
        } catch (NoSuchFieldException e) {
          throw new IllegalArgumentException(
              "Cannot find data type of Structure type " + javaClass, e);
        }
      } else {
        throw new IllegalArgumentException("Cannot find data type of "
            + javaClass);
      }
    }
    // A new array is made on each call, so callers cannot change the registry through it.
    return dts.toArray(new UaDataType[0]);
  }

  /**
   * Check if a given data type supports nulls.
   * 
   * This will always return true at the moment.
   * 
   * @param nodeId
   *          NodeId of the data type to check
   * @return true if null is supported
   */
  public boolean isNullable(NodeId nodeId) {
    // nodeId is ignored.
    return true;
  }

  /**
   * Parses a Variant of a given java class from a string.
   * 
   * @see #getDataTypeForJavaClass(Class)
   * @param string
   * @param javaClass
   * @return The new Variant
   */
  public Variant parseVariant(final String string, final Class<?> javaClass) {
    if (string == null) {
      throw new NullPointerException("string is null");
    }
    if (javaClass == null) {
      throw new NullPointerException("javaclass is null");
    }

    Object value;
    // Parse failures of the Java number types throw NumberFormatException, a subclass of
    // IllegalArgumentException.
    if (javaClass == UnsignedByte.class) {
      value = UnsignedByte.parseUnsignedByte(string);
    } else if (javaClass == Boolean.class) {
      try {
        // This accepts the same strings as booleanValue: true, false, 1 or 0, in any case.
        value = convertValue(string, String.class, Boolean.class);
      } catch (ServiceResultException e1) {
        throw new IllegalArgumentException(e1);
      }
    } else if (javaClass == DateTime.class) {
      try {
        value = DateTime.parseDateTime(string);
      } catch (final ParseException e) {
        throw new IllegalArgumentException(e);
      }
    } else if (javaClass == Double.class) {
      value = Double.parseDouble(string);
    } else if (javaClass == ExpandedNodeId.class) {
      value = ExpandedNodeId.parseExpandedNodeId(string);
    } else if (javaClass == Float.class) {
      value = Float.parseFloat(string);
    } else if (javaClass == UUID.class) {
      value = UUID.fromString(string);
    } else if (javaClass == Short.class) {
      value = Short.parseShort(string);
    } else if (javaClass == Integer.class) {
      value = Integer.parseInt(string);
    } else if (javaClass == Long.class) {
      value = Long.parseLong(string);
    } else if (javaClass == LocalizedText.class) {
      value = new LocalizedText(string, "");
    } else if (javaClass == NodeId.class) {
      value = NodeId.parseNodeId(string);
    } else if (javaClass == QualifiedName.class) {
      value = new QualifiedName(string);
    } else if (javaClass == Byte.class) {
      value = Byte.parseByte(string);
    } else if (javaClass == UnsignedShort.class) {
      value = UnsignedShort.parseUnsignedShort(string);
    } else if (javaClass == UnsignedInteger.class) {
      value = UnsignedInteger.parseUnsignedInteger(string);
    } else if (javaClass == UnsignedLong.class) {
      value = UnsignedLong.parseUnsignedLong(string);
    } else {
      // Other classes keep the string. The cast below throws ClassCastException unless javaClass
      // accepts a String.
      value = string;
    }

    try {
      return new Variant(javaClass.cast(value));
    } catch (final NumberFormatException e1) {
      throw new IllegalArgumentException(e1);
    } catch (final ClassCastException e2) {
      // Thrown if Java Class does not match the data type
      throw new IllegalArgumentException(e2);
    }
  }

  /**
   * Parses a Variant of a given data type from string
   * 
   * @see #getDataTypeForJavaClass(Class)
   * @param string
   *          The string to parse
   * @param dataTypeNodeId
   *          the NodeId of the data type.
   * @return The new Variant
   */
  public Variant parseVariant(String string, NodeId dataTypeNodeId) {
    UaNode dataTypeNode = addressSpace.findNode(dataTypeNodeId);
    if ((dataTypeNode == null) || !(dataTypeNode instanceof UaDataType)) {
      // Unlike convert(Variant, NodeId), an unknown type yields the raw string rather than an
      // empty Variant.
      return new Variant(string);
    }
    UaDataType dataType = (UaDataType) dataTypeNode;
    return parseVariant(string, dataType);
  }

  /**
   * Parses a Variant of a given data type from a string.
   * 
   * Uses the nearest Java class that can be found from the data type or its
   * supertypes. If none is found, an IllegalArgumentException is thrown.
   * 
   * @param string
   *          The string to parse
   * @param dataType
   *          The data type
   * @return The new Variant
   */
  public Variant parseVariant(final String string, final UaDataType dataType) {
    if (dataType == null) {
      throw new IllegalArgumentException("dataType is null");
    }

    // Try to convert the value from the Java class which seems best
    // matching, looking up the supertypes if necessary.
    Class<?> c = findJavaClass(dataType);
    if (c == null) {
      throw new IllegalArgumentException(
          "No Javaclass corresponding to dataType " + dataType.getBrowseName());
    }
    return parseVariant(string, c);
  }

  /**
   * The Java class of the data type, or of its nearest supertype that has one; null if none has.
   */
  private static Class<?> findJavaClass(final UaDataType dataType) {
    Class<?> c = dataType.getJavaClass();
    UaDataType t = dataType;
    // Climbs the supertypes until one of them has a Java class.
    while ((c == null) && ((t = (UaDataType) t.getSuperType()) != null)) {
      try {
        c = t.getJavaClass();
      } catch (final ClassCastException e) {
      }
    }
    return c;
  }

  /**
   * Walks the HasSubtype tree depth first. A subtype without its own Java class is registered
   * under its parent's class, so a type derived from one mapped to Integer ends up under Integer.
   * A type reached through two parents is visited twice, and the set keeps it once per class.
   */
  private void addSubtypes(final UaDataType dataType, final Class<?> jc) {
    if (dataType == null) {
      return;
    }
    for (final UaReference r : dataType.getReferences(
        Identifiers.HasSubtype, false)) {
      // Targets that are not data types are skipped together with their subtrees.
      if (r.getTargetNode() instanceof UaDataType) {
        final UaDataType sdt = (UaDataType) r.getTargetNode();
        Class<?> jc2 = sdt.getJavaClass();
        if (jc2 == null) {
          jc2 = jc;
        }
        if (!typesByJavaClass.containsKey(jc2)) {
          final HashSet<UaDataType> hs = new HashSet<UaDataType>();
          hs.add(sdt);

          typesByJavaClass.put(jc2, hs);
        } else {
          typesByJavaClass.get(jc2).add(sdt);
        }
        addSubtypes(sdt, jc2);
      }
    }
  }

  protected Boolean booleanValue(final Object value)
      throws ServiceResultException {
    if (value == null) {
      return null;
    } else if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof Number) {
      final Number number = (Number) value;
      // Numbers are compared using longValue, so 0.5 gives false and 2 gives true.
      return number.longValue() != 0;
    } else if (value instanceof String) {
      // Matching is case-insensitive, and only "true", "false", "1" and "0" are accepted.
      String v = ((String) value).toLowerCase();
      if (v.equals("true") || v.equals("1")) {
        return true;
      } else if (v.equals("false") || v.equals("0")) {
        return false;
      } else {
        throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
            "String value '" + v + "' cannot be cast to boolean");
      }
    }
    // Any other type fails this cast with ClassCastException.
    return (Boolean) value;
  }

  /*
   * TODO: Handle conversions to Enumeration values.
   */
  protected Object convertValue(Object value, Class<?> sourceClass,
      Class<?> targetClass) throws ServiceResultException {
    if (value == null) {
      return null;
    }

    // Conversion of Variant to given class
    Object o = null;
    // A nested Variant is unwrapped and converted with the same source and target classes.
    if (value instanceof Variant) {
      final Variant variant = (Variant) value;
      o = convertVariant(variant, sourceClass, targetClass);
    }
    // Branch order matters here. A Boolean target is handled before any source-specific case, so
    // every source goes through booleanValue.
    if (o != null) {
      return o;
    } else if (targetClass.equals(Boolean.class)) {
      return booleanValue(value);
    } else if (sourceClass.equals(byte[].class)
        && targetClass.equals(String.class)) {
      // Only for Byte[] may one receive a string
      return CryptoUtil.toHex((byte[]) value);
    } else if (sourceClass.equals(LocalizedText.class)
        && targetClass.equals(String.class)) {
      // Only for LocalizedText may one receive a string
      final LocalizedText text = (LocalizedText) value;
      return text.getText();
    } else if (sourceClass.equals(String.class)
        && targetClass.equals(LocalizedText.class)) {
      // String can be cast to LocalizedText
      return new LocalizedText((String) value, LocalizedText.NO_LOCALE);
    } else if (sourceClass.equals(QualifiedName.class)
        && targetClass.equals(String.class)) {
      // Only for QualifiedName may one receive a string
      final QualifiedName qn = (QualifiedName) value;
      return qn.getName();
    } else if (sourceClass.equals(String.class)
        && targetClass.equals(QualifiedName.class)) {
      // String can be cast to QualifiedName
      return new QualifiedName((String) value);
    } else if (sourceClass.equals(String.class)
        && (targetClass.equals(NodeId.class)
            || targetClass.equals(DateTime.class)
            || targetClass.equals(UUID.class)
            || targetClass.equals(ExpandedNodeId.class))) {
      try {
        return parseVariant((String) value, targetClass).getValue();
      } catch (IllegalArgumentException e) {
        throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
            "Cannot convert " + value + " to " + targetClass + ": "
                + e.getMessage());
      }
    } else if (sourceClass.equals(StatusCode.class)) {
      // For the StatusCode class, we expect to be converted to one of
      // the integer types.
      final int filled = ((StatusCode) value).getValueAsIntBits();
      // The integer forms carry all 32 bits. The short forms carry only the upper 16, so
      // 0x12340000 becomes 0x1234.
      if (targetClass.equals(UnsignedInteger.class)) {
        return UnsignedInteger.getFromBits(filled);
      } else if (targetClass.equals(Integer.class)) {
        return filled;
      } else if (targetClass.equals(UnsignedShort.class)) {
        return new UnsignedShort(filled >>> 16);
      } else if (targetClass.equals(Short.class)) {
        return (short) (filled >> 16);
      } else {
        throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
            "Cannot convert StatusCode to " + targetClass);
      }
    } else if (!targetClass.equals(String.class)) {
      // Every target other than String goes through toNumber. Parse failures are
      // NumberFormatException, an IllegalArgumentException, and end up as Bad_InvalidArgument. A
      // ClassCastException for an unsupported source type is not caught here.
      try {
        final Number number = toNumber(value, targetClass);
        final long l = number.longValue();

        logger.debug("convertValue: number={}", number);
        logger.debug("convertValue: longValue={}", number);

        // Handle conversion to StatusCode
        if (targetClass.equals(StatusCode.class)) {
          if (sourceClass.equals(UnsignedInteger.class)
              || sourceClass.equals(Integer.class)) {
            return StatusCode.getFromBits(number.intValue());
          } else if (sourceClass.equals(UnsignedShort.class)
              || sourceClass.equals(Short.class)) {
            return StatusCode.getFromBits(number.shortValue() << 16);
          }
          // Other integer classes not supported...
          return o;
        }

        // n holds the value narrowed to the target class and is checked against l below.
        Number n = null;
        if (targetClass.equals(UnsignedInteger.class)) {
          n = UnsignedInteger.valueOf(l);
        } else if (targetClass.equals(UnsignedShort.class)) {
          n = UnsignedShort.valueOf((int) l);
        } else if (targetClass.equals(UnsignedByte.class)) {
          n = UnsignedByte.valueOf((int) l);
        } else if (targetClass.equals(UnsignedLong.class)) {
          if (sourceClass.equals(Float.class)
              || sourceClass.equals(Double.class)) {
            double doubleValue = number.doubleValue();
            BigInteger bigInt = BigDecimal.valueOf(doubleValue).toBigInteger();
            return new UnsignedLong(bigInt);
          } else {
            return UnsignedLong.valueOf(l);
          }
        } else if (targetClass.equals(Integer.class)) {
          n = number.intValue();
        } else if (targetClass.equals(Short.class)) {
          n = number.shortValue();
        } else if (targetClass.equals(Byte.class)) {
          n = number.byteValue();
        } else if (targetClass.equals(Long.class)) {
          n = l;
        } else if (targetClass.equals(Double.class)) {
          return number.doubleValue();
        } else if (targetClass.equals(Float.class)) {
          return number.floatValue();
        }
        logger.debug("convertValue: n={}", n);
        if (n != null) {
          logger.debug("convertValue: n.longValue={}", n.longValue());
        }
        // The narrowed value must read back as the same long. Integer 300 to Byte gives 44 and
        // fails. 3.7 to Integer gives 3 on both sides, so the fraction is dropped without error. A
        // target matched by no branch leaves n null and also fails.
        if ((n == null) || (n.longValue() != l)) {
          throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
              "Cannot convert " + value + " to " + targetClass);
        }

        return n;
      } catch (IllegalArgumentException e) {
        throw new ServiceResultException(StatusCodes.Bad_InvalidArgument,
            "Cannot convert " + value + " to " + targetClass + ": "
                + e.getMessage());
      }
    }

    // Only String targets reach this point, after the byte[], LocalizedText and QualifiedName
    // cases above.
    return value.toString();
  }

  /**
   * This is an overridable hook. It passes the outer source class on to the inner value.
   */
  protected Object convertVariant(final Variant o,
      final Class<?> fromJavaClass, final Class<?> intendedAtClass)
      throws ServiceResultException {
    // Do simple conversions and cast
    return convertValue(o.getValue(), fromJavaClass, intendedAtClass);
  }

  protected Object numberToInteger(final Number number,
      final NodeId typeDefinitionId) {
    UaNode typeNode = addressSpace.findNode(typeDefinitionId);
    if ((typeNode != null) && (typeNode instanceof UaDataType)) {
      return numberToInteger(number, (UaDataType) typeNode);
    }
    return null;
  }

  /**
   * Narrows without a range check, so 300 to Byte gives 44. Types whose Java class is not Byte,
   * Short, Integer or Long give null.
   */
  protected Object numberToInteger(final Number number,
      final UaDataType typeDefinition) {
    Number n = null;
    if (typeDefinition.getJavaClass().equals(Byte.class)) {
      n = number.byteValue();
    } else if (typeDefinition.getJavaClass().equals(Short.class)) {
      n = number.shortValue();
    } else if (typeDefinition.getJavaClass().equals(Integer.class)) {
      n = number.intValue();
    } else if (typeDefinition.getJavaClass().equals(Long.class)) {
      n = number.longValue();
    }
    return n;
  }

  /**
   * Booleans become 1 or 0. Strings are parsed according to the target: Long, UnsignedLong and
   * UnsignedInteger use Long.parseLong, and other non-floating targets use Integer.parseInt. So
   * "1.5" or "3000000000" fail for Short rather than being narrowed.
   */
  protected Number toNumber(final Object value, final Class<?> javaClass)
      throws ClassCastException {
    final Number n;
    if (value instanceof Number) {
      n = (Number) value;
    } else if (value instanceof Boolean) {
      final Boolean b = (Boolean) value;
      n = b ? 1 : 0;
    } else if (value instanceof String) {
      if (javaClass.equals(Double.class)) {
        n = Double.parseDouble((String) value);
      } else if (javaClass.equals(Float.class)) {
        n = Float.parseFloat((String) value);
      } else if (javaClass.equals(Long.class)
          || javaClass.equals(UnsignedLong.class)
          || javaClass.equals(UnsignedInteger.class)) {
        n = Long.parseLong((String) value);
      } else {
        n = Integer.parseInt((String) value);
      }
    } else {
      // This is not an IllegalArgumentException, so convertValue lets it through uncaught.
      throw new ClassCastException("Cannot convert to Number: " + value);
    }
    return n;
  }
}
