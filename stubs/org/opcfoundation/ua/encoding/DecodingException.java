// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;

/** A decoding failure, Bad_DecodingError. */
public class DecodingException extends ServiceResultException {

  private static final long serialVersionUID = 1L;

  /** Bad_DecodingError. */
  private static final StatusCode BAD_DECODING_ERROR = new StatusCode(UnsignedInteger.valueOf(0x80070000L));

  public DecodingException(String text) {
    super(BAD_DECODING_ERROR, text);
  }

  public DecodingException(String text, Throwable cause) {
    super(BAD_DECODING_ERROR, cause, text);
  }
}
