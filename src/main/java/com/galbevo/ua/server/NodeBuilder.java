/*
 * Builds a node instance of an ObjectType or VariableType, together with its child nodes, in a
 * NodeManagerUaNode. Callers set a name and namespace index, or an explicit browse name, display
 * name and node id, through the chained setters and then call build. build fetches the type's
 * instance declaration hierarchy and creates the root node with a configured or default
 * InstantiationStrategy. Unless that strategy creates the whole hierarchy, createNodes walks the
 * declarations depth first to create children, and build then adds references and attributes to
 * the new nodes.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.VariableAttributes;
import org.opcfoundation.ua.core.VariableTypeAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder for creating {@link UaNode}s.
 *
 * @param <T>
 *            the NodeClass of the instance node the {@link UaType} defines. For
 *            example if the type describes an Object node the T will be
 *            <b>UaObject</b>
 *
 */
public final class NodeBuilder<T extends UaInstance> {

	/**
	 * Reports whether a declared reference belongs only to the type, such as HasModellingRule or
	 * GeneratesEvent, so build does not copy it onto an instance.
	 */
	protected static boolean isTypeOnlyReference(final ExternalReferenceDeclaration declaration) {
		return typeOnlyReferenceIds.contains(declaration.getReferenceType().getNodeId());
	}

	private static final Logger logger = LoggerFactory.getLogger(NodeBuilder.class);

	/**
	 * A set for reference types which should not be added for
	 * InstantiatedNodes since the reference defines to which type node the node
	 * points to
	 */
	private static Set<NodeId> typeOnlyReferenceIds;
	/**
	 * The three fields below may be derived in build from name and defaultNameSpaceIndex when they
	 * are null.
	 */
	private QualifiedName browseName;
	private final UaNodeBuilderConfiguration configuration;
	/**
	 * A value of -1 means unset: build only derives a browse name and node id when the index is
	 * zero or above.
	 */
	private int defaultNameSpaceIndex = -1;
	private LocalizedText displayName;
	private String name;
	private NodeId nodeId;
	private final NodeManagerUaNode nodeManager;

	private final UaType type;
	/**
	 * Used for the root and for Mandatory children when the configuration returns no strategy.
	 */
	private static final InstantiationStrategy DEFAULT_INSTANTIATION_STRATEGY = UaNodeBuilderConfiguration.DEFAULT_INSTANTIATION_STRATEGY;

	/**
	 * Creates new NodeBuilder.
	 *
	 * @param nodeManager
	 *            the NodeManager
	 * @param configuration
	 *            configuration
	 * @param type
	 *            the type definition which describes the node.
	 * @throws InvalidTypeNodeException
	 *             if the type parameter is of unknown NodeClass.
	 */
	public NodeBuilder(final NodeManagerUaNode nodeManager, final UaNodeBuilderConfiguration configuration,
			final UaType type) throws InvalidTypeNodeException {
		// These should only exist in the type node itself, not the
		// instantiated (default) node
		typeOnlyReferenceIds = new HashSet<>();
		// Each constructor call replaces the static set with a new one that holds these two
		// reference types.
		typeOnlyReferenceIds.add(Identifiers.HasModellingRule);
		typeOnlyReferenceIds.add(Identifiers.GeneratesEvent);
		if (nodeManager == null) {
			throw new NullPointerException("NodeBuilder: nodeManager");
		}
		if (configuration == null) {
			throw new NullPointerException("NodeBuilder: configuration");
		}
		if (type == null) {
			throw new NullPointerException("NodeBuilder: type");
		}
		this.nodeManager = nodeManager;
		this.type = type;
		this.configuration = configuration;

		// Only ObjectType and VariableType nodes are accepted; any other NodeClass fails here,
		// after the fields are already assigned.
		switch (type.getNodeClass()) {
		case ObjectType:
		case VariableType:
			break;
		default:
			throw new InvalidTypeNodeException(
					"NodeBuilder: Invalid NodeClass of type node.");
		}
	}

	/**
	 * Builds a new node instance
	 *
	 * @return the new instance
	 * @throws NodeBuilderException
	 *             if building failed
	 */
	public final synchronized T build() throws NodeBuilderException {
		// With name "Pump" and index 2, this gives browse name 2:Pump and node id ns=2 with the
		// string identifier "Pump". The display name becomes "Pump" with an empty locale even if
		// no index was set.
		if (browseName == null && name != null && defaultNameSpaceIndex >= 0) {
			setBrowseName(new QualifiedName(defaultNameSpaceIndex, name));
		}
		if (displayName == null && name != null) {
			displayName = new LocalizedText(name, "");
			setDisplayName(displayName);
		}
		if (nodeId == null && name != null && defaultNameSpaceIndex >= 0) {
			setNodeId(new NodeId(defaultNameSpaceIndex, name));
		}
		// Any of the three values still null after derivation stops the build before any node is
		// created.
		if (browseName == null) {
			throw new NodeBuilderException("Browse name is not set.");
		}
		if (displayName == null) {
			throw new NodeBuilderException("Display name is not set.");
		}
		if (nodeId == null) {
			throw new NodeBuilderException("Node id is not set.");
		}

		logger.debug("build: browseName={} type={}", this.browseName, this.type);
		final InstanceDeclarationHierarchy hierarchy = nodeManager.getNodeManagerTable()
				.getInstanceDeclarationHierarchyCache().getForType(type);
		final InstanceDeclaration root = hierarchy.getRoot();
		// The root has no parent declarations, so an empty array is passed for the search.
		InstantiationStrategy rootStrategy = configuration.getInstantiationStrategy(
				new UaNodeBuilderConfiguration.InstantiationStrategySearchParameters(root,
						nodeManager.getNamespaceTable(), new InstanceDeclaration[0]));
		if (rootStrategy == null) {
			rootStrategy = DEFAULT_INSTANTIATION_STRATEGY;
		}
		logger.debug("build: rootStrategy={}", rootStrategy);
		final T nodeInstance = (T) rootStrategy
				.createInstance(new InstantiationParameters(root, this.nodeManager, this.nodeId, null,
						this.browseName, this.displayName));
		// Set the attributes from the type...
		final NodeAttributes attr = nodeInstance.getAttributes();
		// Description, write masks and, for variables, array dimensions, value rank, data type and
		// default value are copied from a clone of the type's attributes onto the new instance.
		final NodeAttributes attrT = type.getAttributes().clone();
		attr.setDescription(attrT.getDescription());
		attr.setUserWriteMask(attrT.getUserWriteMask());
		attr.setWriteMask(attrT.getWriteMask());
		if (attr instanceof VariableAttributes && attrT instanceof VariableTypeAttributes) {
			final VariableAttributes va = (VariableAttributes) attr;
			final VariableTypeAttributes vat = (VariableTypeAttributes) attrT;
			va.setArrayDimensions(vat.getArrayDimensions());
			va.setValueRank(vat.getValueRank());
			va.setDataType(vat.getDataType());
			// Default value from the type:
			va.setValue(vat.getValue());
		}
		((UaNode) nodeInstance).setAttributes(attr);

		nodeInstance.setTypeDefinition(type);
		if (logger.isDebugEnabled()) {
			logger.debug("build: rootStrategy.createsCompleteHierarchy()={}",
					rootStrategy.createsCompleteHierarchy());
		}
		// When the root strategy builds the whole hierarchy, no child nodes, references or
		// attribute pass are added here.
		if (rootStrategy.createsCompleteHierarchy()) {
			return nodeInstance;
		} else {
			final Map<InstanceDeclaration, InstantiationParameters> instantiationParameterMap = new HashMap<>();
			final Map<InstanceDeclaration, UaNode> nodeMap = new HashMap<>();
			// The root is mapped first, so createNodes can resolve instance references that point
			// back to it.
			nodeMap.put(root, nodeInstance);
			createNodes(root, new InstanceDeclaration[] { root }, nodeMap, nodeInstance,
					instantiationParameterMap);

			for (final InstanceDeclaration id : nodeMap.keySet()) {
				final UaNode sourceNode = nodeMap.get(id);
				// Do not add references for nodes that are mapped to other
				// instances (we assume they already contain the neccessary
				// references.
				if (sourceNode != id.getNode()) {
					logger.trace("build: references for node={}", sourceNode);
					for (final ExternalReferenceDeclaration externalReference : id.getExternalReferences()) {
						// HasModellingRule and GeneratesEvent references are left out; every other
						// external reference is added as a forward reference.
						if (!isTypeOnlyReference(externalReference)) {
							logger.trace("build: externalReference={}", externalReference);
							sourceNode.addReference(externalReference.getTarget(),
									externalReference.getReferenceType().getNodeId(), false);
						}
					}
					for (final InstanceReferenceDeclaration instanceReference : id.getInstanceReferences()) {
						// Instance references to declarations that were skipped, because they are
						// optional and have no strategy, have no node in the map and are dropped.
						if (nodeMap.containsKey(instanceReference.getInstance())) {
							logger.trace("build: instanceReference={}", instanceReference);
							sourceNode.addReference(nodeMap.get(instanceReference.getInstance()),
									instanceReference.getReferenceType().getNodeId(), false);
						}
					}

				}

			}
			for (final Map.Entry<InstanceDeclaration, UaNode> entry : nodeMap.entrySet()) {
				final UaNode node = entry.getValue();
				// The root is excluded because it has no entry in instantiationParameterMap, since
				// only children are stored there; reused nodes keep their own attributes.
				if (node != nodeInstance && node != entry.getKey().getNode()) {
					logger.trace("build: attributes for node={}", node);

					node.setAttributes(instantiationParameterMap.get(entry.getKey()).getNodeAttributes());
				}
			}
			if (nodeInstance instanceof GeneratedNode) {
				((GeneratedNode) nodeInstance).afterCreate();
			}

			// Resets the per-node settings so the next build on this builder must supply new names
			// and ids; the type, manager and configuration stay.
			clear();

			return nodeInstance;
		}
	}

	/**
	 * Sets defaultNameSpaceIndex back to -1, so build stops deriving the browse name and node id
	 * from name until it is set again.
	 */
	public final void clear() {
		browseName = null;
		defaultNameSpaceIndex = -1;
		displayName = null;
		name = null;
		nodeId = null;
	}

	public final NodeBuilder<T> setBrowseName(final QualifiedName browseName) {
		this.browseName = browseName;
		return this;
	}

	/**
	 * Sets namespace index. Will be used together with name to create the
	 * browse name and the node id, if they are not set.
	 *
	 * @param namespaceIndex
	 *            index
	 * @return this builder
	 */
	public final NodeBuilder<T> setDefaultNameSpaceIndex(final int namespaceIndex) {
		defaultNameSpaceIndex = namespaceIndex;
		return this;
	}

	public final NodeBuilder<T> setDisplayName(final LocalizedText displayName) {
		this.displayName = displayName;
		return this;
	}

	public final NodeBuilder<T> setName(final String name) {
		this.name = name;
		return this;
	}

	public final NodeBuilder<T> setNodeId(final NodeId nodeId) {
		this.nodeId = nodeId;
		return this;
	}

	private void createNodes(final InstanceDeclaration instanceDeclaration,
			final InstanceDeclaration[] parentInstanceDeclarations,
			final Map<InstanceDeclaration, UaNode> nodeMap, final UaNode parentNode,
			final Map<InstanceDeclaration, InstantiationParameters> instantiationParameterMap)
			throws NodeBuilderException {
		for (final InstanceDeclaration childDeclaration : instanceDeclaration.getNextDeclarations()) {
			// A declaration reachable through more than one parent is created only once; later
			// visits keep the first node.
			if (nodeMap.get(childDeclaration) != null) {
				// Already created for another parent...
				continue;
			}

			InstantiationStrategy instantiationStrategy = configuration.getInstantiationStrategy(
					new UaNodeBuilderConfiguration.InstantiationStrategySearchParameters(childDeclaration,
							nodeManager.getNamespaceTable(), parentInstanceDeclarations));
			logger.debug("createNodes: instanceDeclaration={} instantiationStrategy={}",
					childDeclaration, instantiationStrategy);

			// With no configured strategy, Mandatory children use the default strategy, and every
			// other child, together with its whole subtree, is not instantiated.
			if (instantiationStrategy == null) {
				if (childDeclaration.getModellingRule() == ModellingRule.Mandatory) {
					instantiationStrategy = DEFAULT_INSTANTIATION_STRATEGY;
				} else {
					/*
					 * Strategy is null (not defined) and ModellingRule is not
					 * Mandatory, so skipping...
					 */
					logger.debug("createNodes: skipped");
					continue;
				}
			}

			// The child's node id is derived from the new parent node and the declaration's browse
			// name.
			final NodeId newNodeId = nodeManager.createNodeId(parentNode,
					childDeclaration.getNode().getBrowseName());
			final InstantiationParameters instantiationParameters = new InstantiationParameters(childDeclaration,
					newNodeId, nodeManager, parentNode);

			final UaNode node = instantiationStrategy.createInstance(instantiationParameters);
			// The node is put into both maps before the null check, so a null node from a strategy
			// is stored just before the exception.
			nodeMap.put(childDeclaration, node);
			instantiationParameterMap.put(childDeclaration, instantiationParameters);
			// When the strategy returns the declaration's own node, it is reused: it is not added
			// to the manager and its children are not visited.
			if (node != childDeclaration.getNode()) {
				if (node == null) {
					throw new NodeBuilderException("Nodebuilder.addNode, node cannot be null");
				}
				try {
					nodeManager.addNode(node);
				} catch (final StatusException e) {
					throw new NodeBuilderException("Could not add node " + node + " to NodeManager", e);
				}
				if (!instantiationStrategy.createsCompleteHierarchy()) {
					// The parent chain is copied into a new array for each child, so siblings do
					// not share or change each other's path. For example, root then A becomes
					// root, A, B when B is visited.
					final ArrayList<InstanceDeclaration> parentDecls = new ArrayList<>();
					for (final InstanceDeclaration parentDeclaration : parentInstanceDeclarations) {
						parentDecls.add(parentDeclaration);
					}
					parentDecls.add(childDeclaration);
					createNodes(childDeclaration, parentDecls.toArray(new InstanceDeclaration[] {}), nodeMap,
							node, instantiationParameterMap);
				}
			}
		}
	}
}
