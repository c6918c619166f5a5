// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding.utils;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncodeType;
import org.opcfoundation.ua.encoding.IDecoder;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.encoding.binary.IEncodeableSerializer;

/** A serializer of one structure class, known by its binary and XML encoding ids. */
public abstract class AbstractSerializer implements IEncodeableSerializer {

  private final Class<? extends IEncodeable> clazz;
  private final ExpandedNodeId binaryEncodeId;
  private final ExpandedNodeId xmlEncodeId;
  private ExpandedNodeId typeId;
  private boolean typeIdRead;

  public AbstractSerializer(Class<? extends IEncodeable> clazz, ExpandedNodeId binaryEncodeId,
      ExpandedNodeId xmlEncodeId) {
    this.clazz = clazz;
    this.binaryEncodeId = binaryEncodeId;
    this.xmlEncodeId = xmlEncodeId;
  }

  public abstract IEncodeable getEncodeable(IDecoder decoder) throws DecodingException;

  /** The DataType id: the class's static ID field, or getTypeId() of a new instance of a Structure. */
  private synchronized ExpandedNodeId getTypeId() {
    if (!typeIdRead) {
      typeIdRead = true;
      try {
        Object id = clazz.getField("ID").get(null);
        if (id instanceof ExpandedNodeId) {
          typeId = (ExpandedNodeId) id;
        }
      } catch (ReflectiveOperationException | RuntimeException e) {
        // no ID field
      }
      if (typeId == null && Structure.class.isAssignableFrom(clazz)) {
        try {
          typeId = ((Structure) clazz.getConstructor().newInstance()).getTypeId();
        } catch (ReflectiveOperationException | RuntimeException e) {
          // no public no-arg constructor
        }
      }
    }
    return typeId;
  }

  @Override
  public Class<? extends IEncodeable> getClass(ExpandedNodeId id) {
    if (id == null) {
      return null;
    }
    return id.equals(binaryEncodeId) || id.equals(xmlEncodeId) || id.equals(getTypeId()) ? clazz : null;
  }

  @Override
  public ExpandedNodeId getNodeId(Class<?> clazz, EncodeType type) {
    if (!this.clazz.equals(clazz)) {
      return null;
    }
    if (type == null) {
      return getTypeId();
    }
    return type == EncodeType.Binary ? binaryEncodeId : xmlEncodeId;
  }
}
