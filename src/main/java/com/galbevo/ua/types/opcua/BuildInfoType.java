package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.DateTime;

/**
 * The OPC UA BuildInfoType (i=3051).
 */
public interface BuildInfoType extends BaseDataVariableType {

  BaseDataVariableType getProductUriNode();

  String getProductUri();

  void setProductUri(String value) throws StatusException;

  BaseDataVariableType getManufacturerNameNode();

  String getManufacturerName();

  void setManufacturerName(String value) throws StatusException;

  BaseDataVariableType getProductNameNode();

  String getProductName();

  void setProductName(String value) throws StatusException;

  BaseDataVariableType getSoftwareVersionNode();

  String getSoftwareVersion();

  void setSoftwareVersion(String value) throws StatusException;

  BaseDataVariableType getBuildNumberNode();

  String getBuildNumber();

  void setBuildNumber(String value) throws StatusException;

  BaseDataVariableType getBuildDateNode();

  DateTime getBuildDate();

  void setBuildDate(DateTime value) throws StatusException;
}
