package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.types.opcua.AddressSpaceFileType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * Client-side base for AddressSpaceFile instances; adds only the ExportNamespace method to the
 * file type.
 */
public abstract class AddressSpaceFileTypeImplBase extends FileTypeImpl implements AddressSpaceFileType {

  protected AddressSpaceFileTypeImplBase(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
    super(addressSpace, nodeId, browseName, displayName);
  }
  

  /**
   * Get the id for BrowseName {http://opcfoundation.org/UA/}ExportNamespace
   * @return id of the component node
   * @throws IllegalArgumentException if the component node is not found
   */
  private NodeId getExportNamespaceMethodId() {
    return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "ExportNamespace"));
  }

  @Override
  public void exportNamespace() throws MethodCallStatusException, ServiceException {
    // ExportNamespace takes no input arguments, so an empty array is passed rather than null.
    Object[] inputs = new Object[] {
          };
    callMethod(getExportNamespaceMethodId(), inputs);
  }
  
  /**
   * Asynchronous version of the method exportNamespace.
   * @see #exportNamespace()
   */
	public AsyncResult<Object[]> exportNamespaceAsync() {
    Object[] inputs = new Object[] {
          };
		// The id lookup runs before the async call, so a missing method throws here instead of
		// failing the AsyncResult.
		return callAsync(getExportNamespaceMethodId(), inputs);
	}
}
