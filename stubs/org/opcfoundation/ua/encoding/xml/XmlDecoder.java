// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opcfoundation.ua.builtintypes.BuiltinsMap;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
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
import org.opcfoundation.ua.builtintypes.XmlElement;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IDecoder;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.utils.XMLFactoryCache;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Decoder of the OPC UA XML encoding (the form of the Value elements of a NodeSet). Namespace indexes
 * in the XML are read through the namespace table given with {@link #setNamespaceTable(NamespaceTable)}
 * (the document's own) and turned into the indexes of the same URIs in the context's namespace table.
 * ExtensionObject bodies become the core structure of the body element's name, filled by its setters.
 */
public class XmlDecoder implements IDecoder {

  private static final String CORE_PACKAGE = "org.opcfoundation.ua.core.";

  /** The Java classes of the built-in type element names, named in the order of their ids i=1..25. */
  private static final Map<String, Class<?>> BUILTIN_CLASSES = new HashMap<String, Class<?>>();

  static {
    final String[] names = { "Boolean", "SByte", "Byte", "Int16", "UInt16", "Int32", "UInt32", "Int64", "UInt64",
        "Float", "Double", "String", "DateTime", "Guid", "ByteString", "XmlElement", "NodeId", "ExpandedNodeId",
        "StatusCode", "QualifiedName", "LocalizedText", "ExtensionObject", "DataValue", "Variant", "DiagnosticInfo" };
    for (int i = 0; i < names.length; i++) {
      BUILTIN_CLASSES.put(names[i], BuiltinsMap.ID_CLASS_MAP.getRight(new NodeId(0, i + 1)));
    }
  }

  private final XmlElement xml;
  private final EncoderContext context;
  private NamespaceTable namespaceTable;
  private Document document;

  public XmlDecoder(XmlElement xml, EncoderContext context) {
    this.xml = xml;
    this.context = context;
  }

  /** The namespace table of the XML document, used to read its namespace indexes. */
  public void setNamespaceTable(NamespaceTable namespaceTable) {
    this.namespaceTable = namespaceTable;
  }

  public void close() {
    document = null;
  }

  /**
   * Decodes the Variant in the element of the field name: the root element itself for "" (or the
   * root's name), otherwise the root's child of that name. The Variant's type element (e.g.
   * {@code <Int32>}, {@code <ListOfLocalizedText>}, {@code <ExtensionObject>}) is the first child of
   * the field element; an empty field element gives an empty Variant.
   */
  public Variant getVariant(String fieldName) throws DecodingException {
    // The fieldName argument is never read in this stub: the root is decoded when it is itself a
    // type element, and otherwise the root's first child element of any name is used. A decoder of
    // the stack would instead look the field up by its name.
    Element root = getDocument().getDocumentElement();
    if (isTypeElementName(localName(root))) {
      return decodeVariantBody(root);
    }
    Element body = firstChild(root, null);
    return body == null ? Variant.NULL : decodeVariantBody(body);
  }

  private Document getDocument() throws DecodingException {
    if (document == null) {
      try {
        // Not namespace aware: element names are matched by their local part, so prefixes declared
        // outside the Value element (e.g. "uax:") do not matter.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.getValue())));
      } catch (Exception e) {
        throw new DecodingException("Cannot parse XML: " + e.getMessage(), e);
      }
    }
    return document;
  }

  private static boolean isTypeElementName(String name) {
    return BUILTIN_CLASSES.containsKey(name) || name.startsWith("ListOf");
  }

  /** Decodes a Variant's type element, e.g. {@code <Int32>5</Int32>} or {@code <ListOfString>}. */
  private Variant decodeVariantBody(Element body) throws DecodingException {
    String name = localName(body);
    if (name.startsWith("ListOf")) {
      Class<?> elementClass = BUILTIN_CLASSES.get(name.substring("ListOf".length()));
      if (elementClass == null) {
        throw new DecodingException("Unknown Variant array type " + name);
      }
      return new Variant(decodeArray(elementClass, body));
    }
    Class<?> type = BUILTIN_CLASSES.get(name);
    if (type == null) {
      throw new DecodingException("Unknown Variant type " + name);
    }
    Object value = decode(type, body);
    return value instanceof Variant ? (Variant) value : new Variant(value);
  }

  private Object decodeArray(Class<?> elementClass, Element list) throws DecodingException {
    List<Element> items = children(list);
    Object array = Array.newInstance(elementClass, items.size());
    for (int i = 0; i < items.size(); i++) {
      Array.set(array, i, decode(elementClass, items.get(i)));
    }
    return array;
  }

  /** Decodes the element as a value of the Java type. */
  private Object decode(Class<?> type, Element e) throws DecodingException {
    if (isNil(e)) {
      return null;
    }
    try {
      if (type.isArray() && type != byte[].class) {
        return decodeArray(type.getComponentType(), e);
      }
      if (type == String.class) {
        return e.getTextContent();
      }
      if (type == Boolean.class) {
        String t = text(e);
        return "true".equalsIgnoreCase(t) || "1".equals(t);
      }
      if (type == Byte.class) {
        return Byte.valueOf(text(e));
      }
      if (type == Short.class) {
        return Short.valueOf(text(e));
      }
      if (type == Integer.class) {
        return Integer.valueOf(text(e));
      }
      if (type == Long.class) {
        return Long.valueOf(text(e));
      }
      if (type == Float.class) {
        return Float.valueOf(floatText(text(e)));
      }
      if (type == Double.class) {
        return Double.valueOf(floatText(text(e)));
      }
      if (type == UnsignedByte.class) {
        return UnsignedByte.parseUnsignedByte(text(e));
      }
      if (type == UnsignedShort.class) {
        return UnsignedShort.parseUnsignedShort(text(e));
      }
      if (type == UnsignedInteger.class) {
        return UnsignedInteger.parseUnsignedInteger(text(e));
      }
      if (type == UnsignedLong.class) {
        return UnsignedLong.parseUnsignedLong(text(e));
      }
      if (type == DateTime.class) {
        return DateTime.parseDateTime(text(e));
      }
      if (type == UUID.class) {
        Element s = firstChild(e, "String");
        return UUID.fromString((s != null ? text(s) : text(e)));
      }
      if (type == byte[].class) {
        return Base64.getMimeDecoder().decode(text(e));
      }
      if (type == XmlElement.class) {
        Element content = firstChild(e, null);
        return new XmlElement(content == null ? e.getTextContent() : serialize(content));
      }
      if (type == NodeId.class) {
        String id = childText(e, "Identifier");
        return id == null || id.isEmpty() ? NodeId.NULL : toContextNodeId(NodeId.parseNodeId(id));
      }
      if (type == ExpandedNodeId.class) {
        String id = childText(e, "Identifier");
        return id == null || id.isEmpty() ? ExpandedNodeId.NULL
            : toContextExpandedNodeId(ExpandedNodeId.parseExpandedNodeId(id));
      }
      if (type == StatusCode.class) {
        String code = childText(e, "Code");
        return code == null || code.isEmpty() ? StatusCode.GOOD
            : new StatusCode(UnsignedInteger.parseUnsignedInteger(code));
      }
      if (type == QualifiedName.class) {
        String ns = childText(e, "NamespaceIndex");
        int index = ns == null || ns.isEmpty() ? 0 : mapNamespaceIndex(Integer.parseInt(ns));
        Element name = firstChild(e, "Name");
        return new QualifiedName(index, name == null ? null : name.getTextContent());
      }
      if (type == LocalizedText.class) {
        String locale = childText(e, "Locale");
        Element t = firstChild(e, "Text");
        return new LocalizedText(t == null ? null : t.getTextContent(), locale == null ? "" : locale);
      }
      if (type == ExtensionObject.class) {
        return decodeExtensionObject(e);
      }
      if (type == Variant.class) {
        // A Variant element holds a Value element; a Variant field holds the type element itself.
        Element field = "Variant".equals(localName(e)) && firstChild(e, "Value") != null ? firstChild(e, "Value") : e;
        Element body = firstChild(field, null);
        return body == null ? Variant.NULL : decodeVariantBody(body);
      }
      if (type == DataValue.class) {
        return decodeDataValue(e);
      }
      if (type == DiagnosticInfo.class) {
        // Only AdditionalInfo is read here, so the other DiagnosticInfo fields in the XML (such as
        // SymbolicId or InnerStatusCode) stay unset. A decoder of the stack reads them as well.
        DiagnosticInfo d = new DiagnosticInfo();
        d.setAdditionalInfo(childText(e, "AdditionalInfo"));
        return d;
      }
      if (type.isEnum()) {
        return decodeEnum(type, text(e));
      }
      if (IEncodeable.class.isAssignableFrom(type)) {
        return decodeStructure(type, e);
      }
    } catch (DecodingException ex) {
      throw ex;
    } catch (IllegalArgumentException | ParseException ex) {
      throw new DecodingException("Cannot decode " + localName(e) + " as " + type.getSimpleName() + ": "
          + ex.getMessage(), ex);
    }
    throw new DecodingException("Cannot decode " + localName(e) + ": unsupported type " + type.getName());
  }

  private static String floatText(String t) {
    if ("INF".equals(t)) {
      return "Infinity";
    }
    if ("-INF".equals(t)) {
      return "-Infinity";
    }
    return t;
  }

  private DataValue decodeDataValue(Element e) throws DecodingException {
    DataValue dv = new DataValue();
    for (Element c : children(e)) {
      switch (localName(c)) {
        case "Value":
          dv.setValue((Variant) decode(Variant.class, c));
          break;
        case "StatusCode":
          dv.setStatusCode((StatusCode) decode(StatusCode.class, c));
          break;
        case "SourceTimestamp":
          dv.setSourceTimestamp((DateTime) decode(DateTime.class, c));
          break;
        case "SourcePicoseconds":
          dv.setSourcePicoseconds((UnsignedShort) decode(UnsignedShort.class, c));
          break;
        case "ServerTimestamp":
          dv.setServerTimestamp((DateTime) decode(DateTime.class, c));
          break;
        case "ServerPicoseconds":
          dv.setServerPicoseconds((UnsignedShort) decode(UnsignedShort.class, c));
          break;
        default:
          break;
      }
    }
    return dv;
  }

  /** An enumeration value written as "Name_Number" (or just the name or the number). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object decodeEnum(Class<?> type, String text) throws DecodingException {
    int sep = text.lastIndexOf('_');
    String name = sep > 0 ? text.substring(0, sep) : text;
    try {
      return Enum.valueOf((Class<? extends Enum>) type, name);
    } catch (IllegalArgumentException e) {
      // fall back to the number
    }
    String number = sep >= 0 ? text.substring(sep + 1) : text;
    try {
      Method valueOf = type.getMethod("valueOf", int.class);
      Object v = valueOf.invoke(null, Integer.parseInt(number));
      if (v != null) {
        return v;
      }
    } catch (ReflectiveOperationException | NumberFormatException e) {
      // not a number
    }
    throw new DecodingException("Invalid " + type.getSimpleName() + " value: " + text);
  }

  /**
   * An ExtensionObject: TypeId and Body. The body element's name is the structure's name (e.g.
   * Argument, Range, EUInformation, EnumValueType); the class is the core class of that name, or the
   * class that the encodeable serializer knows for the TypeId.
   */
  private ExtensionObject decodeExtensionObject(Element e) throws DecodingException {
    Element bodyField = firstChild(e, "Body");
    Element body = bodyField == null ? null : firstChild(bodyField, null);
    if (body == null) {
      return null;
    }
    Class<?> clazz = null;
    try {
      Class<?> c = Class.forName(CORE_PACKAGE + localName(body));
      if (Structure.class.isAssignableFrom(c)) {
        clazz = c;
      }
    } catch (ClassNotFoundException ex) {
      // not a core structure
    }
    if (clazz == null && context != null) {
      Element typeIdField = firstChild(e, "TypeId");
      String id = typeIdField == null ? null : childText(typeIdField, "Identifier");
      if (id != null && !id.isEmpty()) {
        NodeId typeId = toContextNodeId(NodeId.parseNodeId(id));
        clazz = context.getEncodeableSerializer().getClass(context.getNamespaceTable().toExpandedNodeId(typeId));
      }
    }
    if (clazz == null) {
      throw new DecodingException("Unknown structure " + localName(body) + " in ExtensionObject");
    }
    try {
      return ExtensionObject.binaryEncode((Structure) decodeStructure(clazz, body), context);
    } catch (EncodingException ex) {
      throw new DecodingException("Cannot wrap " + localName(body) + ": " + ex.getMessage(), ex);
    }
  }

  /** A new instance of the structure class, filled by its setters from the child elements. */
  private Object decodeStructure(Class<?> type, Element e) throws DecodingException {
    if (Modifier.isAbstract(type.getModifiers()) || type.isInterface()) {
      // the element name may name a concrete subtype
      try {
        Class<?> c = Class.forName(CORE_PACKAGE + localName(e));
        if (type.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
          type = c;
        }
      } catch (ClassNotFoundException ex) {
        throw new DecodingException("Cannot instantiate " + type.getName());
      }
    }
    Object instance;
    try {
      instance = type.getConstructor().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new DecodingException("Cannot instantiate " + type.getName() + ": " + ex, ex);
    }
    for (Element field : children(e)) {
      Method setter = findSetter(type, "set" + localName(field));
      if (setter == null) {
        continue;
      }
      Object value = decode(setter.getParameterTypes()[0], field);
      try {
        setter.invoke(instance, value);
      } catch (IllegalAccessException | InvocationTargetException ex) {
        throw new DecodingException("Cannot set " + localName(field) + " of " + type.getSimpleName() + ": " + ex, ex);
      }
    }
    return instance;
  }

  private static Method findSetter(Class<?> type, String name) {
    for (Method m : type.getMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
        return m;
      }
    }
    return null;
  }

  /** The context's index of the namespace that the document's table has at the index. */
  private int mapNamespaceIndex(int index) {
    if (namespaceTable == null || context == null || context.getNamespaceTable() == null) {
      return index;
    }
    String uri = namespaceTable.getUri(index);
    int mapped = uri == null ? -1 : context.getNamespaceTable().getIndex(uri);
    return mapped < 0 ? index : mapped;
  }

  private NodeId toContextNodeId(NodeId id) {
    int ns = mapNamespaceIndex(id.getNamespaceIndex());
    return ns == id.getNamespaceIndex() ? id : NodeId.get(id.getIdType(), ns, id.getValue());
  }

  private ExpandedNodeId toContextExpandedNodeId(ExpandedNodeId id) {
    if (id.getNamespaceUri() != null) {
      return id;
    }
    int ns = mapNamespaceIndex(id.getNamespaceIndex());
    return ns == id.getNamespaceIndex() ? id : new ExpandedNodeId(id.getServerIndex(), ns, id.getValue());
  }

  private String serialize(Element element) throws DecodingException {
    try {
      Transformer t = XMLFactoryCache.getTransformerFactory().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(element), new StreamResult(w));
      return w.toString();
    } catch (Exception ex) {
      throw new DecodingException("Cannot write XmlElement: " + ex.getMessage(), ex);
    }
  }

  /** True for an element with xsi:nil="true". */
  private static boolean isNil(Element e) {
    NamedNodeMap attributes = e.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if ("nil".equals(localName(a)) && "true".equals(a.getNodeValue().trim())) {
        return true;
      }
    }
    return false;
  }

  private static String localName(Node n) {
    String name = n.getNodeName();
    int colon = name.indexOf(':');
    return colon < 0 ? name : name.substring(colon + 1);
  }

  private static String text(Element e) {
    return e.getTextContent().trim();
  }

  private static List<Element> children(Element e) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        result.add((Element) n);
      }
    }
    return result;
  }

  /** The first child element of the name (any name for null). */
  private static Element firstChild(Element e, String name) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
        return (Element) n;
      }
    }
    return null;
  }

  private static String childText(Element e, String name) {
    Element c = firstChild(e, name);
    return c == null ? null : text(c);
  }
}
