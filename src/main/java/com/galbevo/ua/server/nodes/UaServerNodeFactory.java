/*
 * Creates server-side node objects by reflection, choosing the Java class from a node class and an
 * optional type definition id. Registration looks up a constructor once, taking
 * (NodeManagerUaNode, NodeId, QualifiedName, LocalizedText), and stores it in one of two maps: one
 * keyed by node class and one by type definition. Every createNode overload funnels into
 * getConstructor, which picks a constructor, and then createInstance, which invokes it with this
 * factory's node manager and sets the type definition on instance nodes. The constructor fills the
 * node-class map with defaults for eight node classes and maps PropertyType to CacheProperty.
 */
package com.galbevo.ua.server.nodes;

import java.lang.reflect.Constructor;

import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UaServerNodeFactory implements com.galbevo.ua.nodes.UaNodeFactory
{
	protected final Logger logger = LoggerFactory.getLogger(UaServerNodeFactory.class);

	/**
	 * Fallback constructors, used when no type-specific class applies; registering the same node
	 * class again replaces the earlier entry.
	 */
	private final java.util.Map<org.opcfoundation.ua.core.NodeClass, Constructor<? extends com.galbevo.ua.nodes.UaNode>> nodeClassConstructors;

	/**
	 * Constructors chosen by exact type definition NodeId; these take precedence over both the
	 * registered-classes lookup and the node-class defaults.
	 */
	private final java.util.Map<org.opcfoundation.ua.builtintypes.NodeId, Constructor<? extends com.galbevo.ua.nodes.UaNode>> typeDefinitionConstructors;
	/**
	 * Further type-id-to-class mappings, taken from the server when the factory is built.
	 */
	private final com.galbevo.ua.RegisteredClasses registeredClasses;
	private final com.galbevo.ua.server.NodeManagerUaNode nodeManager;

	/**
	 * Creates a new server node factory. This allows adding nodes that are
	 * extended from the base classes of a custom type supported by the server.
	 * <p>
	 * Any custom nodes should define a constructor
	 * 
	 * <pre>
	 * MyCustomNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName)
	 * </pre>
	 * 
	 * Nodes that have a custom TypeDefinition should also support this type with
	 * this factory:
	 * 
	 * <pre>
	 * factory.registerTypeDefinition(Identifiers.MyTypeDefinition, MyCustomNode.class);
	 * </pre>
	 */
	public UaServerNodeFactory(final com.galbevo.ua.server.NodeManagerUaNode nodeManager)
	{
		nodeClassConstructors = new java.util.HashMap<org.opcfoundation.ua.core.NodeClass, Constructor<? extends com.galbevo.ua.nodes.UaNode>>();
		typeDefinitionConstructors = new java.util.HashMap<org.opcfoundation.ua.builtintypes.NodeId, Constructor<? extends com.galbevo.ua.nodes.UaNode>>();
		// Reads the registered classes through the node manager before the defaults are
		// registered, so a null node manager fails here with NullPointerException.
		registeredClasses = nodeManager.getServer().getRegisteredClasses();

		try
		{
			// Each registration checks its class immediately. A default class lacking the
			// four-argument constructor therefore makes this constructor throw a RuntimeException
			// wrapping the factory exception.
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.Object, com.galbevo.ua.server.nodes.UaObjectNode.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.Variable, com.galbevo.ua.server.nodes.CacheVariable.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.Method, com.galbevo.ua.server.nodes.UaMethodNode.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.ObjectType, com.galbevo.ua.server.nodes.UaObjectTypeNode.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.VariableType, com.galbevo.ua.server.nodes.UaVariableTypeNode.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.ReferenceType, com.galbevo.ua.server.nodes.UaReferenceTypeNode.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.DataType, com.galbevo.ua.server.nodes.UaDataTypeNode.class);
			this.registerNodeClass(org.opcfoundation.ua.core.NodeClass.View, com.galbevo.ua.server.nodes.UaViewNode.class);

			this.registerTypeDefinition(org.opcfoundation.ua.core.Identifiers.PropertyType, com.galbevo.ua.server.nodes.CacheProperty.class);
		}
		catch (final com.galbevo.ua.nodes.UaNodeFactoryException e)
		{
			throw new RuntimeException("Error creating default server node factory", e);
		}
		// The node manager field is set last; the registrations above do not read it, because
		// constructor lookup is static.
		this.nodeManager = nodeManager;
	}

	@Override
	public com.galbevo.ua.nodes.UaNode createNode(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId nodeId, org.opcfoundation.ua.builtintypes.QualifiedName browseName, org.opcfoundation.ua.builtintypes.LocalizedText displayName) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		// The cast selects the NodeId overload, so a null type id resolves to the node-class
		// default.
		return this.createNode(nodeClass, nodeId, browseName, displayName, (org.opcfoundation.ua.builtintypes.NodeId) null);
	}

	@Override
	public com.galbevo.ua.nodes.UaNode createNode(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId nodeId, org.opcfoundation.ua.builtintypes.QualifiedName browseName, org.opcfoundation.ua.builtintypes.LocalizedText displayName, org.opcfoundation.ua.builtintypes.ExpandedNodeId typeId) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = getConstructor(nodeClass, typeId);
		return createInstance(c, nodeId, browseName, displayName, typeId);
	}

	@Override
	public com.galbevo.ua.nodes.UaNode createNode(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId nodeId, org.opcfoundation.ua.builtintypes.QualifiedName browseName, org.opcfoundation.ua.builtintypes.LocalizedText displayName, org.opcfoundation.ua.builtintypes.NodeId typeId) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = getConstructor(nodeClass, typeId);
		// A NodeId type id is wrapped as an ExpandedNodeId for the instance's type definition;
		// null stays null.
		return createInstance(c, nodeId, browseName, displayName, typeId == null ? null : new org.opcfoundation.ua.builtintypes.ExpandedNodeId(typeId));
	}

	@Override
	public com.galbevo.ua.nodes.UaNode createNode(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId nodeId, String browseName, java.util.Locale locale) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		// The browse name text becomes both the qualified name, in this node manager's namespace,
		// and the display name in the given locale.
		return createNode(nodeClass, nodeId, createQualifiedName(browseName), new org.opcfoundation.ua.builtintypes.LocalizedText(browseName, locale));
	}

	@Override
	public com.galbevo.ua.nodes.UaNode createNode(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId nodeId, String browseName, java.util.Locale locale, org.opcfoundation.ua.builtintypes.ExpandedNodeId typeId) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		return createNode(nodeClass, nodeId, createQualifiedName(browseName), new org.opcfoundation.ua.builtintypes.LocalizedText(browseName, locale), typeId);
	}

	@Override
	public com.galbevo.ua.nodes.UaNode createNode(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId nodeId, String browseName, java.util.Locale locale, org.opcfoundation.ua.builtintypes.NodeId typeId) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		return createNode(nodeClass, nodeId, createQualifiedName(browseName), new org.opcfoundation.ua.builtintypes.LocalizedText(browseName, locale), typeId);
	}

	@Override
	public Class<? extends com.galbevo.ua.nodes.UaNode> getClassType(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.ExpandedNodeId typeId)
	{
		final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = getConstructor(nodeClass, typeId);
		// Reports the class that would be instantiated for the same arguments, following the same
		// precedence as createNode.
		return c.getDeclaringClass();
	}

	@Override
	public Class<? extends com.galbevo.ua.nodes.UaNode> getClassType(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId typeId)
	{
		final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = getConstructor(nodeClass, typeId);
		return c.getDeclaringClass();
	}

	@Override
	public void registerNodeClass(org.opcfoundation.ua.core.NodeClass nodeClass, Class<? extends com.galbevo.ua.nodes.UaNode> nodeClassTypeDeclaringClass) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = findAccessibleConstructor(nodeClassTypeDeclaringClass);
		nodeClassConstructors.put(nodeClass, c);
	}

	@Override
	public void registerTypeDefinition(org.opcfoundation.ua.builtintypes.NodeId typeDefinitionNodeId, Class<? extends com.galbevo.ua.nodes.UaNode> classType) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = findAccessibleConstructor(classType);
		typeDefinitionConstructors.put(typeDefinitionNodeId, c);
	}

	private QualifiedName createQualifiedName(final String browseName)
	{
		return new QualifiedName(nodeManager.getNamespaceIndex(), browseName);
	}

	private com.galbevo.ua.nodes.UaNode createInstance(Constructor<? extends com.galbevo.ua.nodes.UaNode> c, org.opcfoundation.ua.builtintypes.NodeId nodeId, org.opcfoundation.ua.builtintypes.QualifiedName browseName, org.opcfoundation.ua.builtintypes.LocalizedText displayName, org.opcfoundation.ua.builtintypes.ExpandedNodeId typeId) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		logger.debug("createInstance: " + c);
		try
		{
			// Passes this factory's node manager to every node. Only nodes that implement
			// UaInstance receive the type definition, so type nodes ignore typeId.
			final com.galbevo.ua.nodes.UaNode inst = c.newInstance(nodeManager, nodeId, browseName, displayName);
			if (inst instanceof com.galbevo.ua.nodes.UaInstance)
				((com.galbevo.ua.nodes.UaInstance) inst).setTypeDefinitionId(typeId);

			return inst;
		}
		catch (final Exception e)
		{
			// Any failure, including an exception thrown by the node's own constructor, is logged
			// at debug level and rethrown as UaNodeFactoryException naming the constructor.
			logger.debug("got following error in UaServerNodeFactory:", e);
			throw new com.galbevo.ua.nodes.UaNodeFactoryException("Cannot create a new UaNode instance of class " + c.getName(), e);
		}
	}

	private static Constructor<? extends com.galbevo.ua.nodes.UaNode> findAccessibleConstructor(Class<? extends com.galbevo.ua.nodes.UaNode> nodeClassTypeDeclaringClass) throws com.galbevo.ua.nodes.UaNodeFactoryException
	{
		try
		{
			// getDeclaredConstructor only finds constructors declared in the class itself, of any
			// visibility, so a subclass must declare its own four-argument constructor.
			// setAccessible lets non-public constructors be invoked.
			final Constructor<? extends com.galbevo.ua.nodes.UaNode> c = nodeClassTypeDeclaringClass.getDeclaredConstructor(new Class<?>[] { com.galbevo.ua.server.NodeManagerUaNode.class, org.opcfoundation.ua.builtintypes.NodeId.class, org.opcfoundation.ua.builtintypes.QualifiedName.class, org.opcfoundation.ua.builtintypes.LocalizedText.class });
			c.setAccessible(true);
			return c;
		}
		catch (final NoSuchMethodException e)
		{
			throw new com.galbevo.ua.nodes.UaNodeFactoryException("Cannot create a new UaNode instance: " + "The constructor(NodeManagerUaNode, NodeId, QualifiedName, LocalizedText) is not found from class " + nodeClassTypeDeclaringClass.getName(), e);
		}
		catch (final SecurityException e)
		{
			throw new com.galbevo.ua.nodes.UaNodeFactoryException("Cannot create a new UaNode instance: " + "The constructor(NodeManagerUaNode, NodeId, QualifiedName, LocalizedText) is not public" + " or accessible in class " + nodeClassTypeDeclaringClass.getName(), e);
		}
	}

	protected Constructor<? extends com.galbevo.ua.nodes.UaNode> getConstructor(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.ExpandedNodeId typeId)
	{
		org.opcfoundation.ua.builtintypes.NodeId typeIdResolved = null;
		// Only a non-null, local expanded id is converted to a NodeId through the namespace table.
		// A non-local id, or one whose conversion fails and is logged, leaves the resolved id
		// null, so the node-class default is used.
		if (!org.opcfoundation.ua.builtintypes.ExpandedNodeId.isNull(typeId))
		{
			if (typeId.isLocal())
				try
				{
					typeIdResolved = nodeManager.getNamespaceTable().toNodeId(typeId);
				}
				catch (final org.opcfoundation.ua.common.ServiceResultException e)
				{
					logger.warn("ServiceResultException: ", e);
				}
		}
		return getConstructor(nodeClass, typeIdResolved);
	}

	protected Constructor<? extends com.galbevo.ua.nodes.UaNode> getConstructor(org.opcfoundation.ua.core.NodeClass nodeClass, org.opcfoundation.ua.builtintypes.NodeId typeId)
	{
		// Lookup order is a constructor registered for the exact type definition, then a class the
		// server has registered for that type, then the node-class default. For example,
		// PropertyType with NodeClass.Variable yields CacheProperty rather than CacheVariable.
		if (typeId != null)
		{
			// Override with TypeDefinition specific constructor
			if (typeDefinitionConstructors.containsKey(typeId))
				return typeDefinitionConstructors.get(typeId);

			// Override nodeClass specific constructor with registered TypeId
			// based class
			final org.opcfoundation.ua.builtintypes.ExpandedNodeId typeIdExpanded = nodeManager.getNamespaceTable().toExpandedNodeId(typeId);
			// This branch looks the constructor up again on every call instead of storing it in
			// the maps.
			if (registeredClasses.containsClass(typeIdExpanded))
				return findAccessibleConstructor(registeredClasses.getClass(typeIdExpanded));
		}
		// Default based on node class
		return nodeClassConstructors.get(nodeClass);
	}
}
