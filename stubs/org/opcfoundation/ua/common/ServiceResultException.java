// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.common;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/** An error with an OPC UA status code and an optional additional text. */
public class ServiceResultException extends Exception {

  private static final long serialVersionUID = 1L;

  /** Bad_UnexpectedError. */
  private static final UnsignedInteger BAD_UNEXPECTED_ERROR = UnsignedInteger.valueOf(0x80010000L);

  private final StatusCode statusCode;
  private final String text;

  public ServiceResultException(StatusCode statusCode, Throwable cause, String text) {
    super(text == null ? String.valueOf(statusCode) : statusCode + ": " + text, cause);
    this.statusCode = statusCode;
    this.text = text;
  }

  public ServiceResultException(StatusCode statusCode) {
    this(statusCode, null, null);
  }

  public ServiceResultException(StatusCode statusCode, String text) {
    this(statusCode, null, text);
  }

  public ServiceResultException(StatusCode statusCode, Throwable cause) {
    this(statusCode, cause, cause == null ? null : cause.getMessage());
  }

  public ServiceResultException(UnsignedInteger statusCode, String text) {
    this(new StatusCode(statusCode), text);
  }

  public ServiceResultException(UnsignedInteger statusCode, Throwable cause) {
    this(new StatusCode(statusCode), cause);
  }

  /** Bad_UnexpectedError with the text. */
  public ServiceResultException(String text) {
    this(new StatusCode(BAD_UNEXPECTED_ERROR), text);
  }

  /** The status code of a ServiceResultException cause, otherwise Bad_UnexpectedError. */
  public ServiceResultException(Throwable cause) {
    this(cause instanceof ServiceResultException ? ((ServiceResultException) cause).getStatusCode()
        : new StatusCode(BAD_UNEXPECTED_ERROR), cause);
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  /** The additional text, or null. */
  public String getAdditionalTextField() {
    return text;
  }
}
