// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.core.ResponseHeader;

/** A service response structure (ServiceFault included). */
public interface ServiceResponse extends Structure {

  ResponseHeader getResponseHeader();

  void setResponseHeader(ResponseHeader responseHeader);
}
