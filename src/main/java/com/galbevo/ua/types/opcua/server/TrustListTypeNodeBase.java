/*
 * Abstract base for a trust-list node layered on a file node. It exposes a mandatory
 * LastUpdateTime property and routes four methods, OpenWithMasks, CloseAndUpdate, AddCertificate
 * and RemoveCertificate, into abstract on* hooks that subclasses implement. Client calls reach the
 * hooks through callMethod with the caller's ServiceContext. Local calls reach them through the
 * public wrappers, which pass INTERNAL_OPERATION_CONTEXT instead. Method ids that match none of
 * the four fall through to the file node's own callMethod.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.TrustListType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;

public abstract class TrustListTypeNodeBase
    extends
      FileTypeNode
    implements
      TrustListType {

  protected TrustListTypeNodeBase(NodeManagerUaNode context, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(context, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    super.afterCreate();
  }

  @Override
  @Mandatory
  public UaProperty getLastUpdateTimeNode() {
    // The property is looked up by browse name in the standard OPC UA namespace; the getter and
    // setter below treat a null result as a missing node and throw.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "LastUpdateTime"));
  }

  @Override
  @Mandatory
  public DateTime getLastUpdateTime() {
    final UaVariable node = getLastUpdateTimeNode();
    if (node == null)
    {
        throw new RuntimeException("Mandatory node LastUpdateTime does not exist");
    }
    // The stored value is unwrapped through its wrapper layers and cast, so a value of any other
    // type than DateTime raises ClassCastException.
    return (DateTime)node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setLastUpdateTime(DateTime LastUpdateTime) {
    final UaVariable node = getLastUpdateTimeNode();
    if (node == null)
    {
        throw new RuntimeException("Setting LastUpdateTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try
    {
        // A StatusException from storing the value is rewrapped unchecked, because this setter
        // declares no checked exception.
        node.setValue(LastUpdateTime);
    } catch (final StatusException e)
    {
        throw new RuntimeException("Setting LastUpdateTime failed unexpectedly", e);
    }
  }

  @Override
  public Variant[] callMethod(ServiceContext serviceContext,
      NodeId methodId, Variant[] inputArguments, StatusCode[] inputArgumentResults,
      DiagnosticInfo[] inputArgumentDiagnosticInfos)
      throws StatusException {

    // One variable is reused for each lookup below; it is assigned inside each condition before
    // its node id is compared.
    UaNode method = null;

    // A branch fires only when this instance has a component with that browse name and its node id
    // equals methodId. Arguments are read by position and cast directly, so the caller must supply
    // them in the declared order and types.
    if ((method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "OpenWithMasks"))) != null && method.getNodeId().equals(methodId))
    {
        final UnsignedInteger openWithMasksRet = onOpenWithMasks(serviceContext,
            (UnsignedInteger)inputArguments[0].getValue());
        // The single output is returned as a one-element Variant array.
        return new Variant[]{new Variant(openWithMasksRet)};
    }

    if ((method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CloseAndUpdate"))) != null && method.getNodeId().equals(methodId))
    {
        final Boolean closeAndUpdateRet = onCloseAndUpdate(serviceContext,
            (UnsignedInteger)inputArguments[0].getValue());
        return new Variant[]{new Variant(closeAndUpdateRet)};
    }

    if ((method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "AddCertificate"))) != null && method.getNodeId().equals(methodId))
    {
        onAddCertificate(serviceContext,
            (byte[])inputArguments[0].getValue(),
            (Boolean)inputArguments[1].getValue());
        // AddCertificate and RemoveCertificate have no outputs, so null is returned instead of an
        // array.
        return null;
    }

    if ((method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "RemoveCertificate"))) != null && method.getNodeId().equals(methodId))
    {
        onRemoveCertificate(serviceContext,
            (String)inputArguments[0].getValue(),
            (Boolean)inputArguments[1].getValue());
        return null;
    }

    // Any other method id, including one whose component is absent here, is handed to the
    // file-node base.
    return super.callMethod(serviceContext, methodId, inputArguments,
                inputArgumentResults, inputArgumentDiagnosticInfos);
  }

  @Override
  public UnsignedInteger openWithMasks(UnsignedInteger Masks) throws StatusException {
    // Passing the internal context lets a hook tell local calls apart from client session calls
    // through its serviceContext argument.
    return onOpenWithMasks(ServiceContext.INTERNAL_OPERATION_CONTEXT, Masks);
  }

  protected abstract UnsignedInteger onOpenWithMasks(ServiceContext serviceContext,
      UnsignedInteger Masks) throws StatusException;

  @Override
  public Boolean closeAndUpdate(UnsignedInteger FileHandle) throws StatusException {
    return onCloseAndUpdate(ServiceContext.INTERNAL_OPERATION_CONTEXT, FileHandle);
  }

  protected abstract Boolean onCloseAndUpdate(ServiceContext serviceContext,
      UnsignedInteger FileHandle) throws StatusException;

  @Override
  public void addCertificate(byte[] Certificate, Boolean IsTrustedCertificate) throws StatusException {
    onAddCertificate(ServiceContext.INTERNAL_OPERATION_CONTEXT, Certificate, IsTrustedCertificate);
  }

  protected abstract void onAddCertificate(ServiceContext serviceContext,
      byte[] Certificate, Boolean IsTrustedCertificate) throws StatusException;

  @Override
  public void removeCertificate(String Thumbprint, Boolean IsTrustedCertificate) throws StatusException {
    onRemoveCertificate(ServiceContext.INTERNAL_OPERATION_CONTEXT, Thumbprint, IsTrustedCertificate);
  }

  protected abstract void onRemoveCertificate(ServiceContext serviceContext,
      String Thumbprint, Boolean IsTrustedCertificate) throws StatusException;
}
