/*
 * Builds client-side node objects by reflection, choosing the class from a node's type definition
 * when one is registered and otherwise from its NodeClass. Every createNode overload reduces its
 * arguments to a QualifiedName, LocalizedText and type definition, then calls getConstructor to
 * pick a constructor and createInstance to invoke it. Explicit type-definition registrations are
 * checked first, then classes registered with the client and keyed by namespace URI, and finally
 * the per-NodeClass defaults set up in the constructor. Every registered class must declare a
 * constructor taking (AddressSpace, NodeId, QualifiedName, LocalizedText).
 */
package com.galbevo.ua.client.nodes;

import com.galbevo.ua.RegisteredClasses;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;
import com.galbevo.ua.nodes.UaNodeFactoryException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating objects of {@link UaNode} implementations that are used on the OPC UA client.
 *
 */
public class UaClientNodeFactory implements UaNodeFactory {
    /**
     * May be null; without it, type definitions are never converted from ExpandedNodeId, and
     * registered client classes are never consulted.
     */
    private final AddressSpace addressSpace;
    /**
     * Constructors indexed by NodeClass
     */
    private final Map<NodeClass, Constructor<? extends UaNode>> constructorsByNodeClass;
    /**
     * Constructors indexed by TypeDefinition
     */
    private Map<NodeId, Constructor<? extends UaNode>> constructorsByTypeDefinition;
    protected final Logger logger = LoggerFactory.getLogger(UaClientNodeFactory.class);
    private RegisteredClasses registeredClasses;

    /**
     * Default registrations cover the eight NodeClass values plus PropertyType, and a failure is
     * only printed, so the factory is still built with whatever was registered before it.
     */
    public UaClientNodeFactory(AddressSpace addressSpace) {
        constructorsByNodeClass = new HashMap<NodeClass, Constructor<? extends UaNode>>();
        constructorsByTypeDefinition = new HashMap<NodeId, Constructor<? extends UaNode>>();
        try {
            registerNodeClass(NodeClass.Object, UaObjectImpl.class);
            registerNodeClass(NodeClass.Variable, UaVariableImpl.class);
            registerNodeClass(NodeClass.Method, UaMethodImpl.class);
            registerNodeClass(NodeClass.ObjectType, UaObjectTypeImpl.class);
            registerNodeClass(NodeClass.VariableType, UaVariableTypeImpl.class);
            registerNodeClass(NodeClass.ReferenceType, UaReferenceTypeImpl.class);
            registerNodeClass(NodeClass.DataType, UaDataTypeImpl.class);
            registerNodeClass(NodeClass.View, UaViewImpl.class);
            registerTypeDefinition(Identifiers.PropertyType, UaPropertyImpl.class);
        } catch (UaNodeFactoryException e) {
            e.printStackTrace();
        }
        this.addressSpace = addressSpace;
        // Read once here, so classes must be registered with the client before this factory is
        // built. A non-null address space must return a client.
        this.registeredClasses = addressSpace != null ? addressSpace.getClient().getRegisteredClasses() : null;
    }

    @Override
    public UaNode createNode(NodeClass nodeClass, NodeId nodeId, QualifiedName browseName,
            LocalizedText displayName) throws UaNodeFactoryException {
        // The cast picks the NodeId overload with no type definition, so only the per-NodeClass
        // default constructor is used.
        return createNode(nodeClass, nodeId, browseName, displayName, (NodeId) null);
    }

    @Override
    public UaNode createNode(NodeClass nodeClass, NodeId nodeId, QualifiedName browseName,
            LocalizedText displayName, ExpandedNodeId typeDefinition) throws UaNodeFactoryException {
        // The expanded type definition is kept as given for the new instance, even if it could not
        // be converted to a local NodeId for the constructor lookup.
        Constructor<? extends UaNode> constr = getConstructor(nodeClass, typeDefinition);

        return createInstance(constr, nodeId, browseName, displayName, typeDefinition);
    }

    @Override
    public UaNode createNode(NodeClass nodeClass, NodeId nodeId, QualifiedName browseName,
            LocalizedText displayName, NodeId typeDefinition) throws UaNodeFactoryException {

        Constructor<? extends UaNode> constr = getConstructor(nodeClass, typeDefinition);

        // A null type definition stays null instead of being wrapped, so setTypeDefinitionId
        // receives null.
        return createInstance(constr, nodeId, browseName, displayName,
                typeDefinition == null ? null : new ExpandedNodeId(typeDefinition));
    }

    @Override
    public UaNode createNode(NodeClass nodeClass, NodeId nodeId, String browseName, Locale locale)
            throws UaNodeFactoryException {
        // The one string serves as both the browse name and the display text, with the display
        // text tagged with the given locale.
        return createNode(nodeClass, nodeId, new QualifiedName(browseName), new LocalizedText(browseName,
                locale));
    }

    @Override
    public UaNode createNode(NodeClass nodeClass, NodeId nodeId, String browseName, Locale locale,
            ExpandedNodeId typeDefinition) throws UaNodeFactoryException {
        return createNode(nodeClass, nodeId, new QualifiedName(browseName), new LocalizedText(browseName,
                locale), typeDefinition);
    }

    @Override
    public UaNode createNode(NodeClass nodeClass, NodeId nodeId, String browseName, Locale locale,
            NodeId typeDefinition) throws UaNodeFactoryException {
        return createNode(nodeClass, nodeId, new QualifiedName(browseName), new LocalizedText(browseName,
                locale), typeDefinition);
    }

    @Override
    public Class<? extends UaNode> getClassType(NodeClass nodeClass, ExpandedNodeId typeDefinition) {
        // Runs the same lookup as createNode but returns the chosen class without creating a node.
        return getConstructor(nodeClass, typeDefinition).getDeclaringClass();
    }

    @Override
    public Class<? extends UaNode> getClassType(NodeClass nodeClass, NodeId typeDefinition) {
        return getConstructor(nodeClass, typeDefinition).getDeclaringClass();
    }

    @Override
    public void registerNodeClass(NodeClass nodeClass, Class<? extends UaNode> model)
            throws UaNodeFactoryException {
        // A later registration for the same NodeClass replaces the earlier one. If findConstructor
        // throws, the map is left unchanged.
        constructorsByNodeClass.put(nodeClass, findConstructor(model));
    }

    @Override
    public void registerTypeDefinition(NodeId typeDefinition, Class<? extends UaNode> model)
            throws UaNodeFactoryException {
        // These entries take precedence over NodeClass registrations in getConstructor.
        constructorsByTypeDefinition.put(typeDefinition, findConstructor(model));
    }

    private UaNode createInstance(Constructor<? extends UaNode> constr, NodeId nodeId,
            QualifiedName browseName, LocalizedText displayName,
            ExpandedNodeId typeDefinition) throws UaNodeFactoryException {
        logger.debug("createInstance: {}", constr);
        try {
			// Only UaInstance nodes get a type definition. Type nodes such as ObjectType are
			// created without one.
			UaNode node = constr.newInstance(addressSpace, nodeId, browseName, displayName);
			if (node instanceof UaInstance) {
				((UaInstance)node).setTypeDefinitionId(typeDefinition);
			}
			return node;
        } catch (Exception e) {
            // Any reflective failure is wrapped here, including an exception thrown by the node
            // constructor itself.
            throw new UaNodeFactoryException("Cannot create a new UaNode instance of class " + constr.getName(), e);
        }
    }

    private static Constructor<? extends UaNode> findConstructor(Class<? extends UaNode> model)
            throws UaNodeFactoryException {
        try {
            // setAccessible lets classes keep this constructor non-public.
            final Constructor<? extends UaNode> constr = model.getDeclaredConstructor(AddressSpace.class, NodeId.class,
                    QualifiedName.class, LocalizedText.class);
            constr.setAccessible(true);
            return constr;
        } catch (NoSuchMethodException e) {
            throw new UaNodeFactoryException(
                    "Cannot create a new UaNode instance: The constructor(NodeId, QualifiedName, LocalizedText) is not found from class "
                            + model.getName(), e);
        } catch (SecurityException e) {
            throw new UaNodeFactoryException(
                    "Cannot create a new UaNode instance: The constructor(NodeId, QualifiedName, LocalizedText) is not public or accessible in class "
                            + model.getName(), e);
        }
    }

    protected Constructor<? extends UaNode> getConstructor(NodeClass nodeClass,
            ExpandedNodeId typeDefinition) {
        NodeId id = null;
        // A null or non-local type definition, or a conversion failure that is only logged, leaves
        // id null, so the NodeClass default is used.
        if (addressSpace != null && !ExpandedNodeId.isNull(typeDefinition) && typeDefinition.isLocal()) {
            try {
                id = addressSpace.getNamespaceTable().toNodeId(typeDefinition);
            } catch (ServiceResultException e) {
                logger.warn("ServiceResultException: ", e);
            }
        }
        // identify the registered type definition for the node
        return getConstructor(nodeClass, id);
    }

    protected Constructor<? extends UaNode> getConstructor(NodeClass nodeClass, NodeId typeDefinitionId) {

        // Lookup order, for example for a Variable: a PropertyType definition yields
        // UaPropertyImpl. Any other definition is looked up in registeredClasses by namespace URI
        // and identifier. If that fails too, UaVariableImpl is used.
        if (typeDefinitionId != null) {
            // check the constructors registered by type definition
            if (constructorsByTypeDefinition.containsKey(typeDefinitionId)) {
                return constructorsByTypeDefinition.get(typeDefinitionId);
            }
            // The namespace index is swapped for its URI because registeredClasses is keyed by
            // URI. addressSpace is non-null here whenever registeredClasses is, as the constructor
            // ensures.
            ExpandedNodeId expandedId = registeredClasses == null ? null : new ExpandedNodeId(null,
                addressSpace.getNamespaceTable().getUri(typeDefinitionId.getNamespaceIndex()), typeDefinitionId.getValue());
            if (expandedId != null && registeredClasses.containsClass(expandedId)) {
                try {
                    // The constructor of a client-registered class is looked up again on every
                    // call, not stored in constructorsByTypeDefinition.
                    return findConstructor(registeredClasses.getClass(expandedId));
                } catch (UaNodeFactoryException e) {
                    // this method declares no checked exceptions
                    throw new RuntimeException(e);
                }
            }
        }

        // check the default constructors
        return constructorsByNodeClass.get(nodeClass);
    }
}
