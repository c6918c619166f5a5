// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.core.RequestHeader;

/** A service request structure. */
public interface ServiceRequest extends Structure {

  RequestHeader getRequestHeader();

  void setRequestHeader(RequestHeader requestHeader);
}
