/*
 * Extends the file type with exportNamespace, a no-argument call that returns nothing and signals
 * failure only by exceptions.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;

/**
 * The OPC UA AddressSpaceFileType (i=11595).
 */
public interface AddressSpaceFileType extends FileType {

  void exportNamespace() throws MethodCallStatusException, ServiceException, StatusException;
}
