// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.util.Objects;

/** OPC UA DataValue: a value with its status code, timestamps and picoseconds. */
public class DataValue implements Cloneable {

  private Variant value = Variant.NULL;
  private StatusCode statusCode = StatusCode.GOOD;
  private DateTime sourceTimestamp;
  private UnsignedShort sourcePicoseconds;
  private DateTime serverTimestamp;
  private UnsignedShort serverPicoseconds;

  public DataValue() {
  }

  public DataValue(Variant value) {
    setValue(value);
  }

  public DataValue(StatusCode statusCode) {
    setStatusCode(statusCode);
  }

  public DataValue(Variant value, StatusCode statusCode) {
    setValue(value);
    setStatusCode(statusCode);
  }

  public DataValue(Variant value, StatusCode statusCode, DateTime sourceTimestamp, DateTime serverTimestamp) {
    this(value, statusCode);
    this.sourceTimestamp = sourceTimestamp;
    this.serverTimestamp = serverTimestamp;
  }

  public DataValue(Variant value, StatusCode statusCode, DateTime sourceTimestamp,
      UnsignedShort sourcePicoseconds, DateTime serverTimestamp, UnsignedShort serverPicoseconds) {
    this(value, statusCode, sourceTimestamp, serverTimestamp);
    this.sourcePicoseconds = sourcePicoseconds;
    this.serverPicoseconds = serverPicoseconds;
  }

  /** True when there is no value. */
  public boolean isNull() {
    return value == null || value.isEmpty();
  }

  /** The value; an empty Variant when none was set. */
  public Variant getValue() {
    return value;
  }

  /** Sets the value; null stands for an empty Variant. */
  public void setValue(Variant value) {
    this.value = value == null ? Variant.NULL : value;
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  /** Sets the status code; null stands for Good. */
  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode == null ? StatusCode.GOOD : statusCode;
  }

  public DateTime getSourceTimestamp() {
    return sourceTimestamp;
  }

  public void setSourceTimestamp(DateTime sourceTimestamp) {
    this.sourceTimestamp = sourceTimestamp;
  }

  public UnsignedShort getSourcePicoseconds() {
    return sourcePicoseconds;
  }

  public void setSourcePicoseconds(UnsignedShort sourcePicoseconds) {
    this.sourcePicoseconds = sourcePicoseconds;
  }

  public DateTime getServerTimestamp() {
    return serverTimestamp;
  }

  public void setServerTimestamp(DateTime serverTimestamp) {
    this.serverTimestamp = serverTimestamp;
  }

  public UnsignedShort getServerPicoseconds() {
    return serverPicoseconds;
  }

  public void setServerPicoseconds(UnsignedShort serverPicoseconds) {
    this.serverPicoseconds = serverPicoseconds;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DataValue)) {
      return false;
    }
    DataValue o = (DataValue) obj;
    return Objects.equals(value, o.value) && Objects.equals(statusCode, o.statusCode)
        && Objects.equals(sourceTimestamp, o.sourceTimestamp)
        && Objects.equals(sourcePicoseconds, o.sourcePicoseconds)
        && Objects.equals(serverTimestamp, o.serverTimestamp)
        && Objects.equals(serverPicoseconds, o.serverPicoseconds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, statusCode, sourceTimestamp, sourcePicoseconds, serverTimestamp, serverPicoseconds);
  }

  @Override
  public String toString() {
    return "DataValue(value=" + value + ", statusCode=" + statusCode + ", sourceTimestamp=" + sourceTimestamp
        + ", sourcePicoseconds=" + sourcePicoseconds + ", serverTimestamp=" + serverTimestamp
        + ", serverPicoseconds=" + serverPicoseconds + ")";
  }
}
