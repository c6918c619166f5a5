package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.FileTypeOpenMode;
import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.client.nodes.UaPropertyImpl;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of FileType.
 * <p>
 * This wraps the FileTypeImplBase class. It implements reading the size and
 * other properties from the server (via value read call), and opening the
 * file with FileTypeOpenMode values.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11575")
public class FileTypeImpl extends FileTypeImplBase {
	/**
	 * Shared by all instances; used to log fallbacks and errors while reading the file properties.
	 */
	private static Logger logger = LoggerFactory.getLogger(FileTypeImpl.class);

	public FileTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * Get the timestamp in the size value.
	 * @return the source timestamp of the value of the Size attribute.
	 */
	public DateTime getTimestamp() throws StatusException {
		DataValue ds = readSizeValue();
		// The timestamp comes from the same DataValue that readSizeValue gets, so it may come from
		// the cached fallback instead of a fresh read.
		return ds.getSourceTimestamp();
	}

	public UnsignedInteger open(EnumSet<FileTypeOpenMode> modeSet)
			throws MethodCallStatusException, ServiceException {
		// Folds the mode flags into the single mode value that the Open method takes.
		return open(FileTypeOpenMode.getValue(modeSet));
	}

	public UnsignedInteger open(FileTypeOpenMode... modes)
			throws MethodCallStatusException, ServiceException {
		// Varargs form of the same open call; the order of the modes does not affect the folded
		// value.
		return open(FileTypeOpenMode.getValue(modes));
	}

	/**
	 * Read the open count value attribute value. The value is read from the server.
	 * 
	 * @return the current openCount value
	 * @throws StatusException if the read of the value failed for example due to lack of permissions. 
	 */
	public UnsignedShort readOpenCount() throws StatusException {
		DataValue ds;
		try {
			// Reads the value fresh from the server; the cast assumes the client property
			// implementation.
			ds = ((UaPropertyImpl)getOpenCountNode()).readValue();
		} catch (ServiceException e) {
			logger.debug("getOpenCount: Failed to readValue: "+e);
			// Falls back to the locally held value when the service call fails, so the result may
			// be stale.
			ds = getOpenCountNode().getValue();
		}
		// A bad status code becomes StatusException even when the fallback value was used.
		if (ds.getStatusCode().isBad())
			throw new StatusException(ds.getStatusCode());
		if (ds.isNull())
			return null;
		return (UnsignedShort) ds.getValue().getValue();
	}

	/**
	 * Read the file size value attribute value. The value is read from the server.
	 * 
	 * @return the current file size
	 * @throws StatusException if the read of the value failed for example due to lack of permissions. 
	 */
	public UnsignedLong readSize() throws StatusException {
		DataValue ds = readSizeValue();
		// A null variant here gives a NullPointerException instead of a null result, unlike
		// readOpenCount and readWritable.
		Object obj = ds.getValue().getValue();
		return (UnsignedLong) obj;
	}

	/**
	 * Read a DataValue for the file size value attribute value. The DataValue 
	 * is read from the server to ensure that the information is up-to-date.
	 * If the read fails with a ServiceException, 
	 * getSizeNode().getValue() is used as fall-back.
	 * 
	 * @return a DataValue for the size value, containing a value and its source timestamp.
	 * @throws StatusException if the read of the value failed for example due to lack of permissions. 
	 */
	public DataValue readSizeValue() throws StatusException {
		DataValue ds;
		try {
			// A missing Size node gives NullPointerException on the cast result, and a
			// non-property node gives ClassCastException; both are handled below.
			ds = ((UaPropertyImpl)getSizeNode()).readValue();
		} catch (ServiceException e) {
			if (logger.isDebugEnabled())
				logger.debug("getSize: Failed to readValue: "+e);
			ds = getSizeNode().getValue();
		} catch (NullPointerException e) {
			logger.info("Could not read Size: no such property");
			// An absent Size property is reported as an unknown node, not as a
			// NullPointerException.
			throw new StatusException(StatusCodes.Bad_NodeIdUnknown);			
		} catch (ClassCastException e) {
			/*
			 * The Size may exist as variable, but not as a property - in this case
			 * we won't be able to read the value.
			 */
			logger.info("Could not read Size: not a property node");
			throw new StatusException(StatusCodes.Bad_NodeIdUnknown);						
		}
		// Checked after either source, so a bad cached value also throws.
		if (ds.getStatusCode().isBad())
			throw new StatusException(ds.getStatusCode());
		return ds;
	}

	/**
	 * Read the writable attribute value. The value is read from the server.
	 * 
	 * @return the writable node value
	 * @throws StatusException if the read of the value failed for example due to lack of permissions. 
	 */
	public Boolean readWritable() throws StatusException {
		DataValue ds;
		try {
			// There is no NullPointerException or ClassCastException handling here, unlike
			// readSizeValue, so a missing Writable node throws unchecked.
			ds = ((UaPropertyImpl)getWritableNode()).readValue();
		} catch (ServiceException e) {
			logger.debug("isWritable: Failed to readValue: "+e);
			ds = getWritableNode().getValue();
		}
		if (ds.getStatusCode().isBad())
			throw new StatusException(ds.getStatusCode());
		// Null is returned for an empty value with good status, so callers must not unbox this
		// result directly.
		if (ds.isNull())
			return null;
		return (Boolean) ds.getValue().getValue();
	}

}
