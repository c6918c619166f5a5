/*
 * Extends the file interface with a last update time property and four calls on the certificate
 * list, which declare the same three exceptions as the inherited file calls.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The OPC UA TrustListType (i=12522).
 */
public interface TrustListType extends FileType {

  UaProperty getLastUpdateTimeNode();

  DateTime getLastUpdateTime();

  void setLastUpdateTime(DateTime value) throws StatusException;

  /**
   * Returns an UnsignedInteger like FileType.open, the type closeAndUpdate takes as its file
   * handle.
   */
  UnsignedInteger openWithMasks(UnsignedInteger masks) throws MethodCallStatusException, ServiceException, StatusException;

  Boolean closeAndUpdate(UnsignedInteger fileHandle) throws MethodCallStatusException, ServiceException, StatusException;

  void addCertificate(byte[] certificate, Boolean isTrustedCertificate) throws MethodCallStatusException, ServiceException, StatusException;

  /**
   * Removal identifies a certificate by a thumbprint string, whereas addition takes the
   * certificate bytes.
   */
  void removeCertificate(String thumbprint, Boolean isTrustedCertificate) throws MethodCallStatusException, ServiceException, StatusException;
}
