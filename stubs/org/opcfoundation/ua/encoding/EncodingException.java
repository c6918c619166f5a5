// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;

/** An encoding failure, Bad_EncodingError. */
public class EncodingException extends ServiceResultException {

  private static final long serialVersionUID = 1L;

  /** Bad_EncodingError. */
  private static final StatusCode BAD_ENCODING_ERROR = new StatusCode(UnsignedInteger.valueOf(0x80060000L));

  public EncodingException(String text) {
    super(BAD_ENCODING_ERROR, text);
  }
}
