package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.client.nodes.UaObjectImpl;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.types.opcua.BaseObjectType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * Binds this class to the standard BaseObjectType definition id, so the type is identified by
 * namespace URI rather than by index.
 */
@TypeDefinitionId(value = "nsu=http://opcfoundation.org/UA/;i=58")
public class BaseObjectTypeImpl extends UaObjectImpl implements BaseObjectType {

    public BaseObjectTypeImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
        super(addressSpace, nodeId, browseName, displayName);
    }
    
    /**
     * Call the method with given browse name, and providing variable number of input arguments.
     * @param browseName BrowseName of the method to be used for finding the method node.
     * @param inputArguments Call with no inputs arguments, if not provided. Otherwise provide as many as required by the called method.
     * @return the result of the method call
     * @throws MethodCallStatusException If a method-specific error occurs
     * @throws ServiceException If the method call fails at the service level
     */
    public Object[] callMethod(QualifiedName browseName, Object... inputArguments) throws MethodCallStatusException, ServiceException {
      // The component id is looked up before calling, so an unknown browse name throws
      // IllegalArgumentException instead of making a service call.
      return callMethod(getComponentId(browseName), inputArguments);
    }
    
    /**
     * Call the method with given browse name asynchronously, and providing variable number of input arguments.
     * @param browseName BrowseName of the method to be used for finding the method node.
     * @param inputArguments Call with no inputs arguments, if not provided. Otherwise provide as many as required by the called method.
     * @return An {@link AsyncResult} of the method result
     */
    public AsyncResult<Object[]> callMethodAsync(QualifiedName browseName, Object... inputArguments) {
      // Lookup happens eagerly, so a missing method throws synchronously rather than through the
      // AsyncResult.
      return callAsync(getComponentId(browseName), inputArguments);
    }
    
    /**
     * Create a qualified name using namespace URI to resolve the namespace index for it
     * @param namespace URI of the namespace
     * @param name name
     * @return a qualified name with the namespace index resolved
     */
    @Override
    public QualifiedName getQualifiedName(String namespace, String name) {
      // The index comes from the current server namespace table, so names built here are valid
      // only for that connection's address space.
      return new QualifiedName(getAddressSpace().getNamespaceTable().getIndex(namespace), name);
    }
    
    /**
     * Get the NodeId for a named component (typically a method), identified by its QualifiedName. 
     * Throws an IllegalArgumentException if the component is not found.
     * @param name BrowseName to be used for looking up the component
     * @return the id of the component 
     */
    protected NodeId getComponentId(QualifiedName name) {
      // Any component with the name is accepted, so a non-method node would give an id that fails
      // later at call time.
      UaNode node = getComponent(name);
      if (node == null) {
        throw new IllegalArgumentException("The method node '" + name + "' was not found in object '" + getBrowseName() + "', NodeId=" + this.getNodeId());
      }
      return node.getNodeId();
    }
}
