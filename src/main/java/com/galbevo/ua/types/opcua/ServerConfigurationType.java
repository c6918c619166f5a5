/*
 * Describes a server's configuration: string arrays of capabilities and private key formats,
 * supported certificate type ids, a maximum trust list size and a multicast DNS flag, each with a
 * node getter, a value getter and a setter. It also exposes the trust list node and two server
 * calls.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The OPC UA ServerConfigurationType (i=12581).
 */
public interface ServerConfigurationType extends BaseObjectType {

  UaProperty getServerCapabilitiesNode();

  String[] getServerCapabilities();

  void setServerCapabilities(String[] value) throws StatusException;

  UaProperty getSupportedCertificateTypesNode();

  NodeId[] getSupportedCertificateTypes();

  void setSupportedCertificateTypes(NodeId[] value) throws StatusException;

  UaProperty getSupportedPrivateKeyFormatsNode();

  String[] getSupportedPrivateKeyFormats();

  void setSupportedPrivateKeyFormats(String[] value) throws StatusException;

  UaProperty getMaxTrustListSizeNode();

  UnsignedInteger getMaxTrustListSize();

  void setMaxTrustListSize(UnsignedInteger value) throws StatusException;

  UaProperty getMulticastDnsEnabledNode();

  Boolean isMulticastDnsEnabled();

  void setMulticastDnsEnabled(Boolean value) throws StatusException;

  TrustListType getTrustListNode();

  /**
   * Takes the certificate type id, the certificate and issuer certificate as raw bytes and the
   * issuer format as a string, and returns a Boolean.
   */
  Boolean updateCertificate(NodeId certificateTypeId, byte[] certificate, String issuerCertificateFormat, byte[] issuerCertificate) throws MethodCallStatusException, ServiceException, StatusException;

  void restart() throws MethodCallStatusException, ServiceException, StatusException;
}
