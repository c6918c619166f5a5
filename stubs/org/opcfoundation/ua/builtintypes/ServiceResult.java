// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

/** The result of an operation: its status code. */
public class ServiceResult {

  private final StatusCode code;

  public ServiceResult(StatusCode code) {
    this.code = code;
  }

  public ServiceResult(UnsignedInteger code) {
    this(new StatusCode(code));
  }

  public StatusCode getCode() {
    return code;
  }

  public boolean isBad() {
    return code.isBad();
  }

  @Override
  public String toString() {
    return String.valueOf(code);
  }
}
