/*
 * Reads and writes node attributes for the server, checking each request before handing it to a
 * listener chain and to overridable hooks. For the Value attribute it checks the node kind, the
 * access level or write mask, and on writes the data type. It then passes the DataValue to
 * readValue or writeValue; other attributes go through the write mask and readNonValue or
 * writeNonValue. The constructor registers the per-node listener and the default listener; on
 * writes the chain is asked first, and the hook runs only if no listener handled the write. Static
 * helpers cut a NumericRange out of array, byte array and string values for reads, and merge a
 * ranged write into the current value.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.io.IoManagerListener;
import com.galbevo.ua.server.io.IoManagerListenerChain;
import com.galbevo.ua.server.io.IoManagerListenerChainImpl;
import com.galbevo.ua.server.io.NodeIoManagerListener;
import com.galbevo.ua.server.io.UaNodeIoListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IoManager extends ServiceManagerBase {

  /**
   * Fallback listener, registered last in the chain by the constructor. Its permission callbacks
   * return the node's own access level, executable flag or write mask, or a fixed default when the
   * node is null. Its read and write callbacks return false, so they never claim an operation.
   */
  private static final IoManagerListener defaultListener = new IoManagerListener() {
    @Override
    public final EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext context, NodeId nodeId, UaVariable node) {
      // A null node gets AccessLevel.ALL here, while a null method node gets FALSE below; the
      // node-level checks in checkAccessLevel still apply on top of this.
      return node != null ? node.getAccessLevel() : AccessLevel.ALL;
    }

    @Override
    public final Boolean onGetUserExecutable(ServiceContext context, NodeId nodeId, UaMethod node) {
      return node != null ? node.getExecutable() : Boolean.FALSE;
    }

    @Override
    public final EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext context, NodeId nodeId, UaNode node) {
      return node != null ? node.getWriteMask() : WriteAccess.ALL;
    }

    @Override
    public final boolean onReadNonValue(ServiceContext context, NodeId nodeId, UaNode node, UnsignedInteger attributeId, DataValue value)
        throws StatusException {
      return false;
    }

    @Override
    public final boolean onReadValue(ServiceContext context, NodeId nodeId, UaValueNode node, NumericRange indexRange, TimestampsToReturn ttr,
        DateTime maxAge, DataValue value) throws StatusException {
      return false;
    }

    @Override
    public final boolean onWriteNonValue(ServiceContext context, NodeId nodeId, UaNode node, UnsignedInteger attributeId, DataValue value)
        throws StatusException {
      return false;
    }

    @Override
    public final boolean onWriteValue(ServiceContext context, NodeId nodeId, UaValueNode node, NumericRange indexRange, DataValue value)
        throws StatusException {
      return false;
    }
  };
  /**
   * Slices the value of a successful read in place; the DataValue keeps its status and timestamps
   * and only gets a new Variant. A bad status or a null or empty range leaves it untouched.
   */
  public static void applyIndexRangeToReadValue(DataValue dataValue, NumericRange indexRange) throws StatusException {
    logger.debug("applyIndexRangeToReadValue: dataValue={}", dataValue);
    logger.debug("applyIndexRangeToReadValue: indexRange={}", indexRange);
    if (dataValue.getStatusCode().isNotBad() && !NumericRange.isNullOrEmpty(indexRange)) {
      Object value = dataValue.getValue().getValue();
      // Starts the recursive slice at dimension 0; deeper dimensions are handled inside the
      // helper.
      value = applyIndexRangeToReadValue(value, indexRange, 0);

      if (logger.isDebugEnabled()) {
        logger.debug("applyIndexRangeToReadValue: value={}", MultiDimensionArrayUtils.toString(value));
        logger.debug("applyIndexRangeToReadValue: class={}", value.getClass());
      }
      // The sliced object is wrapped in a fresh Variant because the helper returns a new array or
      // string, not a view of the old one.
      dataValue.setValue(new Variant(value));

    }
  }
  
  /**
   * Merges a ranged write into the current value and returns the DataValue to store. Without a
   * range, the new DataValue is returned as given. With a range, the result is always a clone
   * holding the merged value, so the caller's newDataValue is not modified.
   */
  public static DataValue applyIndexRangeToWriteValue(DataValue currentValue, DataValue newDataValue, NumericRange indexRange) throws StatusException {

    logger.debug("applyIndexRangeToWriteValue: currentValue={}", currentValue);
    logger.debug("applyIndexRangeToWriteValue: newValue={}", newDataValue);
    logger.debug("applyIndexRangeToWriteValue: indexRange={}", indexRange);
    if (!NumericRange.isNullOrEmpty(indexRange)) {
      // Work on a clone so that setValue below does not change the DataValue the caller passed in.
      newDataValue = (DataValue) newDataValue.clone();
      // Read the current value
      Object currentData = currentValue.getValue().getValue();
      // A ranged write needs existing data to merge into, so an empty current value cannot take a
      // partial write.
      if (currentData == null) {
        throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
      }

      // For a String the characters begin..end of the current string are replaced by the first
      // end - begin + 1 characters of the written string, for example "abcdef" with range 1:3 and
      // "xyz" gives "axyzef". A range outside either string gives Bad_IndexRangeNoData.
      if (currentData instanceof String) {
        String stringValue = (String) currentData;
        String newData = (String) newDataValue.getValue().getValue();
        String newString;
        try {
          newString = stringValue.substring(0, indexRange.getBegin())
              + newData.substring(0, indexRange.getEnd() - indexRange.getBegin() + 1)
              + stringValue.substring(indexRange.getEnd() + 1);
        } catch (IndexOutOfBoundsException e) {
          logger.debug("Index error", e);
          throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
        }
        newDataValue.setValue(new Variant(newString));

      } else if (currentData instanceof byte[]) {
        // Byte strings are handled apart from Object[] because byte[] is a primitive array and
        // cannot be cast to Object[].
        byte[] byteArray = (byte[]) currentData;
        // Copy the current bytes so the node's stored array is not changed if the write fails part
        // way.
        byte[] newArray = Arrays.copyOfRange(byteArray, 0, byteArray.length);

        byte[] newData = (byte[]) newDataValue.getValue().getValue();
        try {
          // Copies newData[0], newData[1], … onto positions begin..end inclusive, e.g. current
          // {1,2,3,4}, range 1:2 and new {9,8} give {1,9,8,4}. New data shorter than the range, or
          // a range past the current array, throws and becomes Bad_IndexRangeNoData.
          for (int ixCurrentArray = indexRange.getBegin(), ixNewArray = 0; ixCurrentArray <= indexRange.getEnd(); ixCurrentArray++, ixNewArray++) {
            newArray[ixCurrentArray] = newData[ixNewArray];
          }
        } catch (ArrayIndexOutOfBoundsException e) {
          logger.debug("Index error", e);
          throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
        }
        newDataValue.setValue(new Variant(newArray));

      } else {
        // Assume an array
        Object[] objArray = (Object[]) currentData;
        // Passing objArray.getClass() keeps the runtime array type, so an Integer[] value stays an
        // Integer[] rather than becoming Object[].
        Object[] newArray = Arrays.copyOfRange(objArray, 0, objArray.length, objArray.getClass());
        Object[] newData = (Object[]) newDataValue.getValue().getValue();
        // FIXME consider multi-dimensional support

        try {
          // Same inclusive begin..end overwrite as for byte arrays, applied only to the first
          // dimension of the range.
          for (int ixCurrentArray = indexRange.getBegin(), ixNewArray = 0; ixCurrentArray <= indexRange.getEnd(); ixCurrentArray++, ixNewArray++) {
            newArray[ixCurrentArray] = newData[ixNewArray];
          }
        } catch (ArrayIndexOutOfBoundsException e) {
          logger.debug("Index error", e);
          throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
        }
        newDataValue.setValue(new Variant(newArray));
      }
      logger.debug("applyIndexRangeToWriteValue: newValue={}", newDataValue);
    }
    return newDataValue;
  }
  

  /**
   * Applies the index range of the given dimension to an array, byte array or string value.
   * 
   * @param value the value to take the range from
   * @param indexRange the requested index range
   * @param dimension the array dimension the range is applied to
   * @return the requested part of the value
   * @throws StatusException if the range cannot be applied to the value
   */
  protected static Object applyIndexRangeToReadValue(Object value, final NumericRange indexRange, int dimension) throws StatusException {
    if (logger.isDebugEnabled()) {
      logger.debug("applyIndexRangeToReadValue: dimension={} indexRange={}", dimension, indexRange);
      logger.debug("applyIndexRangeToReadValue: value={}", MultiDimensionArrayUtils.toString(value));
    }

    /**
     * If the value is a valid array, we must check the index range
     */
    if (value != null && Object[].class.isAssignableFrom(value.getClass())) {
      try {
        Object[] arrValue = (Object[]) value;
        // Object arrays must fully contain the range: a 3-element array with end 3 fails here,
        // while byte arrays below are truncated instead.
        if (arrValue.length < indexRange.getEnd(dimension) + 1) {
          throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
        }
        arrValue = Arrays.copyOfRange(arrValue, indexRange.getBegin(dimension), indexRange.getEnd(dimension) + 1, arrValue.getClass());
        // Only recurse while the range has more dimensions; the inner elements can be arrays, byte
        // arrays or strings, each sliced by its own branch.
        if (dimension + 1 < indexRange.getDimensions()) {
          for (int i = 0; i < arrValue.length; i++) {
            arrValue[i] = IoManager.applyIndexRangeToReadValue(arrValue[i], indexRange, dimension + 1);
          }
        }
        value = arrValue;
      } catch (Exception e) {
        logger.debug("Failed to copy the requested range " + indexRange.getBegin(dimension) + ":" + indexRange.getEnd(dimension), e);
        throw new StatusException(StatusCodes.Bad_IndexRangeNoData, e);
      }

    } else if (value instanceof byte[]) {
      try {
        // Fails only when the start lies past the data; an end past the data is allowed and cut
        // short below.
        if (((byte[]) value).length == 0 || indexRange.getBegin(dimension) > ((byte[]) value).length - 1) {
          throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
        } else if (((byte[]) value).length < indexRange.getEnd(dimension) + 1) {
          // End beyond the data is clipped: 4 bytes with range 2:9 returns bytes 2 and 3.
          value = Arrays.copyOfRange((byte[]) value, indexRange.getBegin(dimension), ((byte[]) value).length);
        } else {
          value = Arrays.copyOfRange((byte[]) value, indexRange.getBegin(dimension), indexRange.getEnd(dimension) + 1);
        }
      } catch (Exception e) {
        logger.debug(
            "Failed to copy the requested range " + indexRange.getBegin(dimension) + ":" + indexRange.getEnd(dimension) + " from byte array "
                + CryptoUtil.toHex((byte[]) value), e);
        throw new StatusException(StatusCodes.Bad_IndexRangeNoData, e);
      }

    } else if (value instanceof String) {
      try {
        // substring's end is exclusive, hence end + 1: "hello" with 1:3 gives "ell". Out-of-bounds
        // indexes throw and are mapped to Bad_IndexRangeNoData.
        value = ((String) value).substring(indexRange.getBegin(dimension), indexRange.getEnd(dimension) + 1);
      } catch (Exception e) {
        logger.debug("Failed to copy the requested range " + indexRange.getBegin(dimension) + ":" + indexRange.getEnd(dimension) + " from string "
            + value, e);
        throw new StatusException(StatusCodes.Bad_IndexRangeNoData, e);
      }
    } else {
      /**
       * The value was not an array or a string and we also had a non empty indexRange => thrown an error
       */
      throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
    }

    if (logger.isDebugEnabled())
      logger.debug("applyIndexRangeToReadValue: result={}", MultiDimensionArrayUtils.toString(value));

    return value;
  }

  /**
   * Checks a range dimension against the size of a Collection or the length of a String. Any other
   * value type passes without a check.
   */
  protected static void checkIndexRange(Object value, final NumericRange indexRange, int dimension) throws StatusException {
    if (value instanceof Collection<?>) {
      Collection<?> numericRange = (Collection<?>) value;
      validateIndexRange(dimension, numericRange.size(), indexRange);
    } else if (value instanceof String) {
      final String stringValue = (String) value;
      validateIndexRange(dimension, stringValue.length(), indexRange);
    }
  }

  /**
   * Shared by the static range helpers and by instances; being static, it is set up when the class
   * is initialised, before any of these methods can run.
   */
  private static Logger logger = LoggerFactory.getLogger(IoManager.class);
  /**
   * @param dimension the dimension whose range is checked
   * @param valueSize the size of the value in that dimension
   * @param indexRange the requested index range
   * @throws StatusException if the range is outside the value
   */
  protected static void validateIndexRange(int dimension, int valueSize, final NumericRange indexRange) throws StatusException {
    final int begin = indexRange.getBegin(dimension);
    final int end = indexRange.getEnd(dimension);
    if (begin >= valueSize || end >= valueSize) {
      throw new StatusException(StatusCodes.Bad_IndexRangeNoData);
    }
  }

  /**
   * Holds the listeners consulted for user permissions and for reads and writes; add, remove and
   * set below all change this one chain.
   */
  private final IoManagerListenerChain listenerChain = new IoManagerListenerChainImpl();
  /**
   * Keeps listeners per NodeId; addNodeListener feeds it, and it sits first in the chain.
   */
  private final NodeIoManagerListener nodeListener = new NodeIoManagerListener();

  private final NodeManager nodeManager;

  public IoManager(NodeManager nodeManager) {
    // The base class is built with the server taken from the given node manager.
    super(nodeManager.getServer());

    this.nodeManager = nodeManager;
    // Gives the node manager a back reference to this IoManager, so the two are tied one to one
    // from construction.
    nodeManager.setIoManager(this);

    // setListeners replaces the whole chain, so a later call to setListeners drops both of these
    // unless they are passed again.
    listenerChain.setListeners(nodeListener, defaultListener);
  }

  public void addListeners(IoManagerListener... listeners) {
    listenerChain.addListeners(listeners);
  }

  public void addNodeListener(NodeId nodeId, UaNodeIoListener listener) {
    nodeListener.addListener(nodeId, listener);
  }

  /**
   * Converts a {@link Variant} to another data type. Byte arrays will be converted to {@link UnsignedByte} arrays if required data type is
   * {@link UnsignedByte}.
   * 
   * @param value The value to be converted.
   * @param dataTypeId The new data type.
   * @return Converted value.
   */
  public final Variant autoConvert(final Variant value, NodeId dataTypeId) {
    if (value != null && value.getValue() != null) {
      Object rawValue = value.getValue();
      if (rawValue instanceof byte[]) {
        try {
          // convert byte to UnsignedByte
          final UaType dataType = nodeManager.getNodeManagerTable().getNodeManagerRoot().getType(dataTypeId);
          if (dataType.inheritsFrom(Identifiers.Byte)) {
            final byte[] bytes = (byte[]) rawValue;
            UnsignedByte[] unsignedBytes = new UnsignedByte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
              unsignedBytes[i] = UnsignedByte.getFromBits(bytes[i]);
            }
            return new Variant(unsignedBytes);
          }
        } catch (Exception e) {
          logger.error("Error while autoconverting Value={} to DataTypeId={}", value, dataTypeId, e);
        }
      }
    }
    return value;
  }

  public IoManagerListener getDefaultListener() {
    return defaultListener;
  }

  public IoManagerListener getNodeListener() {
    return nodeListener;
  }

  public NodeManager getNodeManager() {
    return nodeManager;
  }

  /**
   * Internal read without a client session: uses the internal operation context, no operation
   * object and both timestamps, and returns a fresh DataValue filled by the full read path.
   */
  public DataValue readAttribute(NodeId nodeId, UnsignedInteger attributeId, NumericRange indexRange, DateTime maxAge) throws StatusException {
    DataValue dataValue = new DataValue();
    readAttribute(ServiceContext.INTERNAL_OPERATION_CONTEXT, null, nodeId, attributeId, indexRange, TimestampsToReturn.Both, maxAge, dataValue);
    return dataValue;
  }

  public void removeListeners(IoManagerListener... listeners) {
    listenerChain.removeListeners(listeners);
  }

  public void setListeners(IoManagerListener... listeners) {
    listenerChain.setListeners(listeners);
  }

  /**
   * Write the value of a node attribute.
   * 
   * @param nodeId node ID
   * @param attributeId id of the attribute being written
   * @param indexRange range of indexes for an index-array-value to be written
   * @param value value to be written
   * @throws StatusException if writing the attribute fails
   */
  public void writeAttribute(NodeId nodeId, UnsignedInteger attributeId, NumericRange indexRange, DataValue value) throws StatusException {
    // Runs the full write path with checks and listeners under the internal context; whether
    // anything handled the write is not reported.
    writeAttribute(ServiceContext.INTERNAL_OPERATION_CONTEXT, null, nodeId, attributeId, indexRange, value);
  }

  /**
   * Base version does no work and returns null.
   */
  protected Object beginRead(ServiceContext context, ReadValueId[] nodesToRead, TimestampsToReturn timestampsToReturn, DateTime maxAge,
      DataValue[] results, DiagnosticInfo[] diagnosticInfos) throws ServiceException {
    return null;
  }

  protected Object beginWrite(ServiceContext context, WriteValue[] nodesToWrite, StatusCode[] results, DiagnosticInfo[] diagnosticInfos)
      throws ServiceException {
    return null;
  }

  /**
   * Two-stage check: the node's own access level must include the requested bit, and then the user
   * access level from the listener chain must include it too. A missing or null node level gives
   * Bad_NotReadable for CurrentRead or HistoryRead, or Bad_NotWritable for others. A failing user
   * level gives Bad_UserAccessDenied.
   */
  protected void checkAccessLevel(ServiceContext context, Object operation, NodeId nodeId, UaVariable node, AccessLevel accessLevel)
      throws StatusException {
    logger.debug("checkAccessLevel: variable={}", node);
    EnumSet<AccessLevel> nodeAccessLevel = getAccessLevel(context, operation, nodeId, node);
    logger.debug("variableAccessLevel={}", nodeAccessLevel);
    if (nodeAccessLevel != null && nodeAccessLevel.contains(accessLevel)) {
      EnumSet<AccessLevel> userAccessLevel = getUserAccessLevel(context, operation, nodeId, node);
      logger.debug("userAccessLevel={}", userAccessLevel);
      if (userAccessLevel != null && userAccessLevel.contains(accessLevel)) {
        return;
      } else {
        throw new StatusException(String.format("UserAccessLevel of node '(ID=%s) does not enable %s'", nodeId, accessLevel),
            StatusCodes.Bad_UserAccessDenied);
      }
    }
    throw new StatusException(String.format("AccessLevel of node '%s(ID=%s) does not enable %s'", node == null ? "" : node.getClass(), nodeId,
        accessLevel), accessLevel.equals(AccessLevel.CurrentRead) || accessLevel.equals(AccessLevel.HistoryRead) ? StatusCodes.Bad_NotReadable
        : StatusCodes.Bad_NotWritable);
  }

  /**
   * @throws StatusException
   *           if type does not match
   */
  protected void checkDataType(NodeId nodeId, UaValueNode node, DataValue value) throws StatusException {
    // autoConvert's result is stored back into the caller's DataValue before comparing, so a
    // byte[] written to a Byte-typed node reaches the listeners and writeValue as UnsignedByte[].
    NodeId nodeDataTypeId = getVariableDataType(nodeId, node);
    value.setValue(autoConvert(value.getValue(), nodeDataTypeId));
    if (!dataTypeEquals(value.getValue(), nodeDataTypeId)) {
      throw new StatusException(StatusCodes.Bad_TypeMismatch);
    }
  }

  protected void checkSupportsAttribute(ServiceContext context, NodeId nodeId, UaNode node, UnsignedInteger attributeId) throws StatusException {
    // A null node is let through here; only a present node that rejects the attribute gives
    // Bad_AttributeIdInvalid.
    if (node != null) {
      if (!node.supportsAttribute(attributeId)) {
        throw new StatusException(String.format("Attribute '%s' not supported by node type '%s'", AttributesUtil.toString(attributeId), node
            .getClass()), StatusCodes.Bad_AttributeIdInvalid);
      }
    }
  }

  /**
   * Same two stages as checkAccessLevel but for write masks. A null mask counts as no access,
   * giving Bad_NotWritable at node level or Bad_UserAccessDenied at user level.
   */
  protected void checkWriteMask(ServiceContext context, Object operation, NodeId nodeId, UaNode node, UnsignedInteger attributeId)
      throws StatusException {
    logger.debug("checkWriteMask: node={}", node);
    EnumSet<WriteAccess> nodeWriteMask;
    nodeWriteMask = getWriteMask(context, operation, nodeId, node);
    logger.debug("checkWriteMask:nodeWriteMask={}", nodeWriteMask);
    if (nodeWriteMask == null || !WriteAccess.hasAccessToAttribute(nodeWriteMask, attributeId)) {
      throw new StatusException(String.format("Attribute '%s' not writable in node '%s(ID=%s)'", AttributesUtil.toString(attributeId), node
          .getClass(), nodeId), StatusCodes.Bad_NotWritable);
    }
    EnumSet<WriteAccess> userWriteMask = getUserWriteMask(context, operation, nodeId, node);
    if (userWriteMask == null || !WriteAccess.hasAccessToAttribute(userWriteMask, attributeId)) {
      throw new StatusException(String.format("Attribute '%s' not user writable in node '(ID=%s)'", AttributesUtil.toString(attributeId),
          nodeId), StatusCodes.Bad_UserAccessDenied);
    }
  }

  protected void endRead(ServiceContext context, Object operation, ReadValueId[] nodesToRead, TimestampsToReturn timestampsToReturn, DateTime maxAge,
      DataValue[] results, DiagnosticInfo[] diagnosticInfos) throws ServiceException {}

  protected void endWrite(ServiceContext context, Object operation, WriteValue[] nodesToWrite, StatusCode[] results, DiagnosticInfo[] diagnosticInfos)
      throws ServiceException {}

  /**
   * Reads the AccessLevel attribute through the readNonValue hook and accepts either an EnumSet or
   * an integer mask. It returns null when the hook leaves the DataValue empty or sets a bad
   * status.
   */
  protected EnumSet<AccessLevel> getAccessLevel(ServiceContext context, Object operation, NodeId nodeId, UaVariable node) throws StatusException {
    DataValue dataValue = new DataValue();
    readNonValue(context, operation, nodeId, node, Attributes.AccessLevel, dataValue);
    if (!dataValue.isNull() && !dataValue.getStatusCode().isBad()) {
      Variant value = dataValue.getValue();
      Object valueObj = value.getValue();
      if (valueObj instanceof EnumSet) {
        return (EnumSet<AccessLevel>) valueObj;
      } else {
        return AccessLevel.getSet(value.intValue());
      }
    }

    return null;
  }

  /**
   * Same pattern for Executable, giving false when nothing usable was read.
   */
  protected boolean getExecutable(ServiceContext context, Object operation, NodeId nodeId, UaMethod node) throws StatusException {
    DataValue dataValue = new DataValue();
    readNonValue(context, operation, nodeId, node, Attributes.Executable, dataValue);
    if (!dataValue.isNull() && !dataValue.getStatusCode().isBad()) {
      Variant value = dataValue.getValue();
      return value.booleanValue();
    }
    return false;
  }

  /**
   * Unlike the node-level getters, the user-level values come from the listener chain, not from
   * readNonValue.
   */
  protected EnumSet<AccessLevel> getUserAccessLevel(ServiceContext context, Object operation, NodeId nodeId, UaVariable node) {
    return listenerChain.onGetUserAccessLevel(context, nodeId, node);
  }

  protected boolean getUserExecutable(ServiceContext context, Object operation, NodeId nodeId, UaMethod node) {
    return listenerChain.onGetUserExecutable(context, nodeId, node);
  }

  protected EnumSet<WriteAccess> getUserWriteMask(ServiceContext context, Object operation, NodeId nodeId, UaNode node) {
    return listenerChain.onGetUserWriteMask(context, nodeId, node);
  }

  protected NodeId getVariableDataType(NodeId nodeId, UaValueNode node) throws StatusException {
    return getNodeManager().getVariableDataType(nodeId, node);
  }

  /**
   * Same pattern as getAccessLevel, for the WriteMask attribute.
   */
  protected EnumSet<WriteAccess> getWriteMask(ServiceContext context, Object operation, NodeId nodeId, UaNode node) throws StatusException {
    DataValue writeMask = new DataValue();
    readNonValue(context, operation, nodeId, node, Attributes.WriteMask, writeMask);
    if (!writeMask.isNull() && !writeMask.getStatusCode().isBad()) {
      Variant value = writeMask.getValue();
      Object valueObj = value.getValue();
      if (valueObj instanceof EnumSet) {
        return (EnumSet<WriteAccess>) valueObj;
      } else {
        return WriteAccess.getSet(value.intValue());
      }
    }

    return null;
  }

  protected void initializeMonitoredDataItem(ServiceContext context, MonitoredDataItem item, DataValue value) throws StatusException {
    // DateTime.MIN_VALUE is passed as maxAge for the first value of a monitored item, with no
    // operation object.
    readAttribute(context, null, item.getNodeId(), item.getAttributeId(), item.getIndexRange(), item.getTimestampsToReturn(), DateTime.MIN_VALUE,
        value);
  }

  /**
   * Reads a node attribute into the given data value and notifies the listeners.
   * 
   * @throws StatusException if the attribute cannot be read
   */
  protected void readAttribute(ServiceContext context, Object operation, NodeId nodeId, UnsignedInteger attributeId, NumericRange indexRange,
      TimestampsToReturn timestampsToReturn, DateTime maxAge, DataValue dataValue) throws StatusException {
    // Value reads check access only for variables, fill the DataValue via readValue, then notify
    // the chain; the listener's boolean result is not used here.
    UaNode node = getNode(nodeId);
    if (attributeId.equals(Attributes.Value)) {
      checkIsValueNode(node);
      UaValueNode valueNode = (UaValueNode) node;
      if (isVariable(valueNode)) {
        checkAccessLevel(context, operation, nodeId, (UaVariable) valueNode, AccessLevel.CurrentRead);
      }
      readValue(context, operation, nodeId, valueNode, indexRange, timestampsToReturn, maxAge, dataValue);
      logger.debug("fireReadValue");
      listenerChain.onReadValue(context, nodeId, valueNode, indexRange, timestampsToReturn, maxAge, dataValue);
    } else {
      // Set first so that branches and hooks which do not touch the status leave a good result.
      dataValue.setStatusCode(StatusCode.GOOD);
      if (attributeId.equals(Attributes.AccessLevel)) {
        checkIsVariable(node);
        EnumSet<AccessLevel> nodeAccessLevel = getAccessLevel(context, operation, nodeId, (UaVariable) node);
        // A null access level is reported as the mask of NONE rather than as an empty value.
        dataValue.setValue(new Variant(AccessLevel.getMask(nodeAccessLevel == null ? AccessLevel.NONE : nodeAccessLevel)));
      } else if (attributeId.equals(Attributes.UserAccessLevel)) {
        checkIsVariable(node);
        UaVariable variable = (UaVariable) node;
        EnumSet<AccessLevel> userAccessLevel = getUserAccessLevel(context, operation, nodeId, variable);
        EnumSet<AccessLevel> nodeAccessLevel = getAccessLevel(context, operation, nodeId, variable);
        if (nodeAccessLevel != null && userAccessLevel != null) {
          // Copied before retainAll so the set returned by a listener or node is not modified. For
          // example, user {CurrentRead, CurrentWrite} and node {CurrentRead} give {CurrentRead};
          // if either is null the user set is used as is.
          userAccessLevel = EnumSet.copyOf(userAccessLevel);
          userAccessLevel.retainAll(nodeAccessLevel);
        }
        dataValue.setValue(new Variant(AccessLevel.getMask(userAccessLevel == null ? AccessLevel.NONE : userAccessLevel)));
      } else if (attributeId.equals(Attributes.Executable)) {
        checkIsMethod(node);
        boolean executable = getExecutable(context, operation, nodeId, (UaMethod) node);
        dataValue.setValue(new Variant(executable));
      } else if (attributeId.equals(Attributes.UserExecutable)) {
        checkIsMethod(node);
        boolean userExecutable = getUserExecutable(context, operation, nodeId, (UaMethod) node);
        boolean executable = getExecutable(context, operation, nodeId, (UaMethod) node);
        // Both flags must be true, so a user can never be reported as able to execute a method
        // that is not executable.
        boolean value = userExecutable && executable;
        dataValue.setValue(new Variant(value));
      } else if (attributeId.equals(Attributes.WriteMask)) {
        // Unlike the access-level branches, the write-mask branches apply to any node kind, with
        // no node-kind check.
        EnumSet<WriteAccess> nodeWriteMask = getWriteMask(context, operation, nodeId, node);
        dataValue.setValue(new Variant(WriteAccess.getMask(nodeWriteMask == null ? WriteAccess.NONE : nodeWriteMask)));

      } else if (attributeId.equals(Attributes.UserWriteMask)) {
        EnumSet<WriteAccess> userWriteMask = getUserWriteMask(context, operation, nodeId, node);
        EnumSet<WriteAccess> nodeWriteMask = getWriteMask(context, operation, nodeId, node);
        if (nodeWriteMask != null && userWriteMask != null) {
          userWriteMask = EnumSet.copyOf(userWriteMask);
          userWriteMask.retainAll(nodeWriteMask);
        }
        dataValue.setValue(new Variant(WriteAccess.getMask(userWriteMask == null ? WriteAccess.NONE : userWriteMask)));
      } else {
        readNonValue(context, operation, nodeId, node, attributeId, dataValue);
      }
      // Set the current timestamp to results
      dataValue.setServerTimestamp(new DateTime());
      listenerChain.onReadNonValue(context, nodeId, node, attributeId, dataValue);
    }
  }

  /**
   * Base hook that leaves the DataValue as it is; the node-level getters above rely on an override
   * to get any data.
   */
  protected void readNonValue(ServiceContext context, Object operation, NodeId nodeId, UaNode node, UnsignedInteger attributeId, DataValue dataValue)
      throws StatusException {}

  protected void readValue(ServiceContext context, Object operation, NodeId nodeId, UaValueNode node, NumericRange indexRange,
      TimestampsToReturn timestampsToReturn, DateTime maxAge, DataValue dataValue) throws StatusException {}

  /**
   * Writes a node attribute, first through the listeners and then through this manager.
   * 
   * @return true if writeAttribute handled
   * @throws StatusException if the attribute cannot be written
   */
  protected boolean writeAttribute(ServiceContext context, Object operation, NodeId nodeId, UnsignedInteger attributeId, NumericRange indexRange,
      DataValue value) throws StatusException {
    logger.debug("writeAttribute: nodeId={}; attributeId={}; indexRange={}; value={}", nodeId, attributeId, indexRange, value);
    UaNode node = getNode(nodeId);
    if (attributeId.equals(Attributes.Value)) {
      checkIsValueNode(node);
      UaValueNode valueNode = (UaValueNode) node;
      // Variables are gated by their CurrentWrite access level; other value nodes are gated by the
      // write mask for the Value attribute.
      if (isVariable(valueNode)) {
        checkAccessLevel(context, operation, nodeId, (UaVariable) valueNode, AccessLevel.CurrentWrite);
      } else {
        checkWriteMask(context, operation, nodeId, valueNode, Attributes.Value);
      }
      checkDataType(nodeId, valueNode, value);
      // Short-circuit: when a listener returns true, writeValue is not called; the value passed on
      // may already have been converted by checkDataType.
      if (listenerChain.onWriteValue(context, nodeId, valueNode, indexRange, value) || writeValue(context, operation, nodeId, valueNode, indexRange, value)) {
        return true;
      }
    } else {
      logger.debug("checking that node supports attribute");
      checkSupportsAttribute(context, nodeId, node, attributeId);
      logger.debug("node does support attribute, checking writeMask");
      checkWriteMask(context, operation, nodeId, node, attributeId);
      logger.debug("node supports writing attribute");
      // Same order for other attributes: the listener chain first, then writeNonValue only if no
      // listener took it.
      if (listenerChain.onWriteNonValue(context, nodeId, node, attributeId, value)
          || writeNonValue(context, operation, nodeId, node, attributeId, value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Base hook that handles nothing.
   */
  protected boolean writeNonValue(ServiceContext context, Object operation, NodeId nodeId, UaNode node, UnsignedInteger attributeId, DataValue value)
      throws StatusException {
    return false;
  }

  /**
   * Base hook that handles nothing.
   */
  protected boolean writeValue(ServiceContext context, Object operation, NodeId nodeId, UaValueNode node, NumericRange indexRange, DataValue value)
      throws StatusException {
    return false;
  }
}
