/*
 * Describes what a server supports: string arrays of profiles and locales, a minimum sample rate,
 * and limits on continuation points, array length and string length, each with a node getter, a
 * value getter and a setter. The operation limits and modelling rules children are reached only as
 * nodes.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * The OPC UA ServerCapabilitiesType (i=2013).
 */
public interface ServerCapabilitiesType extends BaseObjectType {

  UaProperty getServerProfileArrayNode();

  String[] getServerProfileArray();

  void setServerProfileArray(String[] value) throws StatusException;

  UaProperty getLocaleIdArrayNode();

  String[] getLocaleIdArray();

  void setLocaleIdArray(String[] value) throws StatusException;

  UaProperty getMinSupportedSampleRateNode();

  Double getMinSupportedSampleRate();

  void setMinSupportedSampleRate(Double value) throws StatusException;

  /**
   * Continuation point limits are UnsignedShort, so they range from 0 to 65535, while the array
   * and string length limits use UnsignedInteger.
   */
  UaProperty getMaxBrowseContinuationPointsNode();

  UnsignedShort getMaxBrowseContinuationPoints();

  void setMaxBrowseContinuationPoints(UnsignedShort value) throws StatusException;

  UaProperty getMaxQueryContinuationPointsNode();

  UnsignedShort getMaxQueryContinuationPoints();

  void setMaxQueryContinuationPoints(UnsignedShort value) throws StatusException;

  UaProperty getMaxHistoryContinuationPointsNode();

  UnsignedShort getMaxHistoryContinuationPoints();

  void setMaxHistoryContinuationPoints(UnsignedShort value) throws StatusException;

  UaProperty getMaxArrayLengthNode();

  UnsignedInteger getMaxArrayLength();

  void setMaxArrayLength(UnsignedInteger value) throws StatusException;

  UaProperty getMaxStringLengthNode();

  UnsignedInteger getMaxStringLength();

  void setMaxStringLength(UnsignedInteger value) throws StatusException;

  /**
   * Returned as an OperationLimitsType rather than a plain folder, so callers can read its
   * per-call limit getters directly.
   */
  OperationLimitsType getOperationLimitsNode();

  FolderType getModellingRulesNode();
}
