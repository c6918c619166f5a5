/*
 * Gives typed access to the product URI and product name children of a build-info variable, each
 * exposed as its own data variable node.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;

/**
 * The OPC UA BuildInfoType (i=3051).
 */
public interface BuildInfoType extends BaseDataVariableType {

  BaseDataVariableType getProductUriNode();

  String getProductUri();

  void setProductUri(String value) throws StatusException;

  BaseDataVariableType getProductNameNode();

  String getProductName();

  void setProductName(String value) throws StatusException;
}
