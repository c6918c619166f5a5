/*
 * Client-side base for a certificate trust list held in a file node. It reads and writes the
 * LastUpdateTime property and calls the OpenWithMasks, CloseAndUpdate, AddCertificate and
 * RemoveCertificate server methods. openWithMasks returns its first output as an UnsignedInteger,
 * and closeAndUpdate takes an UnsignedInteger file handle. Each call resolves its method node id
 * by browse name, then either blocks in callMethod or returns an AsyncResult from callAsync.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.TrustListType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.transport.AsyncResult;

public abstract class TrustListTypeImplBase
extends FileTypeImpl
implements TrustListType {

	protected TrustListTypeImplBase(AddressSpace context, NodeId nodeId,
		QualifiedName browseName, LocalizedText displayName) {
		super(context, nodeId, browseName, displayName);
	}

	/**
	 * @see TrustListType#getLastUpdateTimeNode()
	 */
	@Mandatory
	public UaProperty getLastUpdateTimeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/","LastUpdateTime"));
	}

	/**
	 * @see TrustListType#getLastUpdateTime()
	 */
	@Mandatory
	public DateTime getLastUpdateTime() {
		UaProperty n = getLastUpdateTimeNode();
		// Returns null when the property is absent rather than throwing, while the setter below
		// throws in that case.
		if (n==null)
			return null;
		return (org.opcfoundation.ua.builtintypes.DateTime)n.getValue().getValue().getValue();
	}

	/**
	 * @see TrustListType#setLastUpdateTime(DateTime)
	 */
	@Mandatory
	public void setLastUpdateTime(DateTime value) throws StatusException {
		UaVariable n = getLastUpdateTimeNode();
		if (n==null)
			throw new RuntimeException("Setting LastUpdateTime failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * Looked up on every call; the four method id helpers differ only in browse name.
	 */
	private NodeId openWithMasksMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","OpenWithMasks")); }

	/**
	 * @see TrustListType#openWithMasks(UnsignedInteger)
	 */
	public UnsignedInteger openWithMasks(UnsignedInteger masks) throws MethodCallStatusException, ServiceException {
		Object[] args = new Object[] {masks};
		// Blocks until the server answers; a failed call surfaces as MethodCallStatusException or
		// ServiceException before the result is read.
		Object[] res = callMethod(openWithMasksMethodId(), args);
		// Only the first output argument is used, cast to UnsignedInteger, so any further outputs
		// are ignored.
		return (UnsignedInteger)res[0];
	}

	public AsyncResult<Object[]> openWithMasksAsync(UnsignedInteger masks) {
		Object[] args = new Object[] {masks};
		// The async variant hands back the whole output array, so the caller must extract and cast
		// element 0 itself.
		return callAsync(openWithMasksMethodId(), args);
	}

	private NodeId closeAndUpdateMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","CloseAndUpdate")); }

	/**
	 * @see TrustListType#closeAndUpdate(UnsignedInteger)
	 */
	public Boolean closeAndUpdate(UnsignedInteger fileHandle) throws MethodCallStatusException, ServiceException {
		Object[] args = new Object[] {fileHandle};
		Object[] res = callMethod(closeAndUpdateMethodId(), args);
		// The first output is returned as a Boolean, and any meaning of true or false is left to
		// the caller.
		return (Boolean)res[0];
	}

	public AsyncResult<Object[]> closeAndUpdateAsync(UnsignedInteger fileHandle) {
		Object[] args = new Object[] {fileHandle};
		return callAsync(closeAndUpdateMethodId(), args);
	}

	private NodeId addCertificateMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","AddCertificate")); }

	/**
	 * @see TrustListType#addCertificate(byte[], Boolean)
	 */
	public void addCertificate(byte[] certificate, Boolean isTrustedCertificate) throws MethodCallStatusException, ServiceException {
		// Inputs are sent in this order, certificate bytes first and then the trust flag, matching
		// the order of the method's input arguments.
		Object[] args = new Object[] {certificate, isTrustedCertificate};
		callMethod(addCertificateMethodId(), args);
	}

	public AsyncResult<Object[]> addCertificateAsync(byte[] certificate, Boolean isTrustedCertificate) {
		Object[] args = new Object[] {certificate, isTrustedCertificate};
		return callAsync(addCertificateMethodId(), args);
	}

	private NodeId removeCertificateMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","RemoveCertificate")); }

	/**
	 * @see TrustListType#removeCertificate(String, Boolean)
	 */
	public void removeCertificate(String thumbprint, Boolean isTrustedCertificate) throws MethodCallStatusException, ServiceException {
		// The certificate to remove is named by its thumbprint string, and the flag selects the
		// same trusted or untrusted choice that addCertificate takes.
		Object[] args = new Object[] {thumbprint, isTrustedCertificate};
		callMethod(removeCertificateMethodId(), args);
	}

	public AsyncResult<Object[]> removeCertificateAsync(String thumbprint, Boolean isTrustedCertificate) {
		Object[] args = new Object[] {thumbprint, isTrustedCertificate};
		return callAsync(removeCertificateMethodId(), args);
	}

}
