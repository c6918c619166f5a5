// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;

public class ActivateSessionRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ActivateSessionRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 467));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 466));

  private RequestHeader requestHeader;
  private SignatureData clientSignature;
  private SignedSoftwareCertificate[] clientSoftwareCertificates;
  private String[] localeIds;
  private ExtensionObject userIdentityToken;
  private SignatureData userTokenSignature;

  public ActivateSessionRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public SignatureData getClientSignature() {
    return clientSignature;
  }

  public void setClientSignature(SignatureData clientSignature) {
    this.clientSignature = clientSignature;
  }

  public SignedSoftwareCertificate[] getClientSoftwareCertificates() {
    return clientSoftwareCertificates;
  }

  public void setClientSoftwareCertificates(SignedSoftwareCertificate[] clientSoftwareCertificates) {
    this.clientSoftwareCertificates = clientSoftwareCertificates;
  }

  public String[] getLocaleIds() {
    return localeIds;
  }

  public void setLocaleIds(String[] localeIds) {
    this.localeIds = localeIds;
  }

  public ExtensionObject getUserIdentityToken() {
    return userIdentityToken;
  }

  public void setUserIdentityToken(ExtensionObject userIdentityToken) {
    this.userIdentityToken = userIdentityToken;
  }

  public SignatureData getUserTokenSignature() {
    return userTokenSignature;
  }

  public void setUserTokenSignature(SignatureData userTokenSignature) {
    this.userTokenSignature = userTokenSignature;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public ActivateSessionRequest clone() {
    ActivateSessionRequest result = new ActivateSessionRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.clientSignature = clientSignature == null ? null : clientSignature.clone();
    result.clientSoftwareCertificates = clientSoftwareCertificates == null ? null : cloneAll(clientSoftwareCertificates);
    result.localeIds = localeIds == null ? null : localeIds.clone();
    result.userIdentityToken = userIdentityToken;
    result.userTokenSignature = userTokenSignature == null ? null : userTokenSignature.clone();
    return result;
  }

  private static SignedSoftwareCertificate[] cloneAll(SignedSoftwareCertificate[] array) {
    SignedSoftwareCertificate[] copy = new SignedSoftwareCertificate[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
