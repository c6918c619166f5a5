package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.FileTypeOpenMode;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.StatusCodes;

/**
 * A TrustListType node: the trust list of the server as a file (see {@link FileTypeNode#setFile}).
 * <p>
 * OpenWithMasks opens the file for reading and CloseAndUpdate closes it and records the update
 * time. Single certificates cannot be added or removed, since the node keeps no certificate store
 * of its own; subclasses override {@link #onAddCertificate} and {@link #onRemoveCertificate} to
 * support that.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=12522")
public class TrustListTypeNode extends TrustListTypeNodeBase {

  protected TrustListTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  protected void onAddCertificate(ServiceContext serviceContext, byte[] certificate,
      Boolean isTrustedCertificate) throws StatusException {
    // Always rejected, since the node keeps no certificate store. A subclass overrides this to
    // accept certificates.
    throw new StatusException(StatusCodes.Bad_NotSupported);
  }

  /**
   * Closes the file and sets LastUpdateTime.
   *
   * @return false: the changes need no restart of the server
   */
  @Override
  protected Boolean onCloseAndUpdate(ServiceContext serviceContext, UnsignedInteger fileHandle)
      throws StatusException {
    // The file is closed first. If the close throws, LastUpdateTime keeps its old value.
    onClose(serviceContext, fileHandle);
    setLastUpdateTime(DateTime.currentTime());
    return Boolean.FALSE;
  }

  /**
   * Opens the trust list for reading. The whole file is read, whichever lists the masks select.
   */
  @Override
  protected UnsignedInteger onOpenWithMasks(ServiceContext serviceContext, UnsignedInteger masks)
      throws StatusException {
    // The masks are ignored and the file always opens in Read mode, so this method never gives a
    // handle for writing.
    return onOpen(serviceContext, FileTypeOpenMode.getValue(FileTypeOpenMode.Read));
  }

  @Override
  protected void onRemoveCertificate(ServiceContext serviceContext, String thumbprint,
      Boolean isTrustedCertificate) throws StatusException {
    // Always rejected, for the same reason as onAddCertificate.
    throw new StatusException(StatusCodes.Bad_NotSupported);
  }
}
