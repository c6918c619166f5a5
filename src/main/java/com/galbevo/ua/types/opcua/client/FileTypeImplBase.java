/*
 * Gives client code typed access to a remote OPC UA file object: four properties (Size, Writable,
 * UserWritable, OpenCount) and six methods (Open, Close, Read, Write, GetPosition, SetPosition).
 * Each property is looked up by browse name in the standard OPC UA namespace. It is read by
 * unwrapping its value and casting it, and written through the variable's setValue. Each method is
 * found as a component NodeId by browse name and then called either blocking, which returns the
 * first output cast to its type, or asynchronously, which returns the raw output array. Following
 * the OPC UA file model, the handle returned by Open is passed to the other methods until Close.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.FileType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * Abstract, so a concrete subclass supplies the instance; every lookup and call here builds on
 * getProperty, getComponentId, callMethod and callAsync inherited from BaseObjectTypeImpl.
 */
public abstract class FileTypeImplBase extends BaseObjectTypeImpl implements FileType {

	protected FileTypeImplBase(AddressSpace nodeManager, NodeId nodeId,
			QualifiedName qualifiedName, LocalizedText localizedName) {
		super(nodeManager, nodeId, qualifiedName, localizedName);
	}

	@Override
	@Mandatory
	public UaProperty getSizeNode() {
		// The getters and setters below treat a null from this lookup as a missing Size property.
		return getProperty(this.getQualifiedName("http://opcfoundation.org/UA/", "Size"));
	}

	@Override
	@Mandatory
	public UnsignedLong getSize() {
		final UaProperty f = getSizeNode();
		if (f == null) {
			return null;
		}
		// The value is unwrapped through three nested getValue calls down to the raw Java object,
		// and the cast throws ClassCastException if the server holds some other type.
		return (UnsignedLong) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setSize(UnsignedLong size) throws StatusException {
		final UaVariable f = getSizeNode();
		// A missing node raises an unchecked RuntimeException instead of being ignored, and a
		// StatusException from the write itself still reaches the caller.
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting Size failed, the Optional node does not exist");
		}
		f.setValue(size);
	}

	@Override
	@Mandatory
	public UaProperty getWritableNode() {
		return getProperty(this.getQualifiedName("http://opcfoundation.org/UA/", "Writable"));
	}

	@Override
	@Mandatory
	public Boolean isWritable() {
		final UaProperty f = getWritableNode();
		if (f == null) {
			return null;
		}
		// Returns a Boolean that may be null when the property is absent, so unboxing it directly
		// in a condition would throw NullPointerException.
		return (Boolean) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setWritable(Boolean writable) throws StatusException {
		final UaVariable f = getWritableNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting Writable failed, the Optional node does not exist");
		}
		f.setValue(writable);
	}

	@Override
	@Mandatory
	public UaProperty getUserWritableNode() {
		return getProperty(this.getQualifiedName("http://opcfoundation.org/UA/", "UserWritable"));
	}

	@Override
	@Mandatory
	public Boolean isUserWritable() {
		final UaProperty f = getUserWritableNode();
		if (f == null) {
			return null;
		}
		return (Boolean) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setUserWritable(Boolean userWritable) throws StatusException {
		final UaVariable f = getUserWritableNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting UserWritable failed, the Optional node does not exist");
		}
		f.setValue(userWritable);
	}

	@Override
	@Mandatory
	public UaProperty getOpenCountNode() {
		return getProperty(this.getQualifiedName("http://opcfoundation.org/UA/", "OpenCount"));
	}

	@Override
	@Mandatory
	public UnsignedShort getOpenCount() {
		final UaProperty f = getOpenCountNode();
		if (f == null) {
			return null;
		}
		// OpenCount is cast to UnsignedShort, so a count beyond that type's range cannot be
		// represented here.
		return (UnsignedShort) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setOpenCount(UnsignedShort openCount) throws StatusException {
		final UaVariable f = getOpenCountNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting OpenCount failed, the Optional node does not exist");
		}
		f.setValue(openCount);
	}

	/**
	 * The NodeId is looked up again on every call and is not stored in a field, so each sync or
	 * async invocation costs one lookup.
	 */
	private NodeId openMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Open"));
	}

	@Override
	public UnsignedInteger open(UnsignedByte mode) throws MethodCallStatusException,
			ServiceException {
		// Arguments are positional, so the array must follow the order of the server method's
		// input arguments.
		final Object[] _args = new Object[] { mode };
		final Object[] _results = callMethod(openMethodId(), _args);
		// Only the first output is used, and an empty result array would throw
		// ArrayIndexOutOfBoundsException here; the UnsignedInteger returned is the value the other
		// file methods take as fileHandle.
		return (UnsignedInteger) _results[0];
	}

	/**
	 * Returns the raw output array, so the caller must take element 0 and cast it to
	 * UnsignedInteger, as open does.
	 */
	public AsyncResult<Object[]> openAsync(UnsignedByte mode) {
		final Object[] _args = new Object[] { mode };
		return callAsync(openMethodId(), _args);
	}

	private NodeId closeMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Close"));
	}

	@Override
	public void close(UnsignedInteger fileHandle) throws MethodCallStatusException,
			ServiceException {
		final Object[] _args = new Object[] { fileHandle };
		callMethod(closeMethodId(), _args);
	}

	public AsyncResult<Object[]> closeAsync(UnsignedInteger fileHandle) {
		final Object[] _args = new Object[] { fileHandle };
		return callAsync(closeMethodId(), _args);
	}

	private NodeId readMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Read"));
	}

	@Override
	public byte[] read(UnsignedInteger fileHandle, Integer length) throws MethodCallStatusException,
			ServiceException {
		// The order is handle, then length; for example, read(h, 1024) sends {h, 1024} and returns
		// the first output as a byte array.
		final Object[] _args = new Object[] { fileHandle, length };
		final Object[] _results = callMethod(readMethodId(), _args);
		return (byte[]) _results[0];
	}

	public AsyncResult<Object[]> readAsync(UnsignedInteger fileHandle, Integer length) {
		final Object[] _args = new Object[] { fileHandle, length };
		return callAsync(readMethodId(), _args);
	}

	private NodeId writeMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Write"));
	}

	@Override
	public void write(UnsignedInteger fileHandle, byte[] data) throws MethodCallStatusException,
			ServiceException {
		final Object[] _args = new Object[] { fileHandle, data };
		// Any outputs are discarded; failures reach the caller only as the declared exceptions.
		callMethod(writeMethodId(), _args);
	}

	public AsyncResult<Object[]> writeAsync(UnsignedInteger fileHandle, byte[] data) {
		final Object[] _args = new Object[] { fileHandle, data };
		return callAsync(writeMethodId(), _args);
	}

	private NodeId getPositionMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "GetPosition"));
	}

	@Override
	public UnsignedLong getPosition(UnsignedInteger fileHandle) throws MethodCallStatusException,
			ServiceException {
		final Object[] _args = new Object[] { fileHandle };
		final Object[] _results = callMethod(getPositionMethodId(), _args);
		// The position comes back as the first output, cast to UnsignedLong.
		return (UnsignedLong) _results[0];
	}

	public AsyncResult<Object[]> getPositionAsync(UnsignedInteger fileHandle) {
		final Object[] _args = new Object[] { fileHandle };
		return callAsync(getPositionMethodId(), _args);
	}

	private NodeId setPositionMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "SetPosition"));
	}

	@Override
	public void setPosition(UnsignedInteger fileHandle, UnsignedLong position)
			throws MethodCallStatusException, ServiceException {
		// The handle comes first and the target position second; swapping them would send
		// arguments of the wrong types.
		final Object[] _args = new Object[] { fileHandle, position };
		callMethod(setPositionMethodId(), _args);
	}

	public AsyncResult<Object[]> setPositionAsync(UnsignedInteger fileHandle, UnsignedLong position) {
		final Object[] _args = new Object[] { fileHandle, position };
		return callAsync(setPositionMethodId(), _args);
	}

}
