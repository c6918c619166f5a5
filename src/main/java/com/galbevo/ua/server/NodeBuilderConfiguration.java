package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;

import java.util.ArrayList;
import java.util.List;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A node builder configuration that holds strategies for instance declarations given by NodeId.
 * <p>
 * The strategy of a declaration is looked up, in this order, by the NodeId of the declaration
 * node, by its browse paths from the type, and by its type definition. So
 * {@link #addOptional(NodeId)} with the id of a declaration makes that optional node be created,
 * and with the id of a type makes every optional declaration of that type be created.
 */
public abstract class NodeBuilderConfiguration extends AbstractNodeBuilderConfiguration {

	/**
	 * Makes the optional declaration (or every optional declaration of the type) with the given
	 * NodeId be created with the default strategy.
	 */
	public NodeBuilderConfiguration addOptional(NodeId nodeId) {
		// Returns this so calls can be chained.
		setInstantiationStrategy(nodeId, DEFAULT_INSTANTIATION_STRATEGY);
		return this;
	}

	/**
	 * Sets the strategy for the declaration (or the declarations of the type) with the given
	 * NodeId. A null strategy removes the setting.
	 */
	private NodeBuilderConfiguration setInstantiationStrategy(NodeId nodeId, InstantiationStrategy strategy) {
		// Wrapping the NodeId keeps NodeId keys apart from browse path keys in the shared table.
		setInstantiationStrategy(new InternalNodeId(nodeId), strategy);
		return this;
	}

	/**
	 * Makes the property declaration with the given NodeId be created as a reflective property
	 * (see {@link ReflectiveInstancePropertyInstantiationStrategy}).
	 */
	public NodeBuilderConfiguration setReflectiveInstancePropertyStrategy(NodeId nodeId) {
		// Each call installs a new strategy object.
		return setInstantiationStrategy(nodeId, new ReflectiveInstancePropertyInstantiationStrategy());
	}

	@Override
	protected List<InternalEntry> getInternalEntries(InstantiationStrategySearchParameters params) {
		// The order of the entries is the lookup priority: the declaration's own NodeId, then each
		// browse path, then the type definition.
		final List<InternalEntry> entries = new ArrayList<InternalEntry>();
		final InstanceDeclaration declaration = params.getInstanceDeclaration();
		final UaNode node = declaration.getNode();
		entries.add(new InternalNodeId(node.getNodeId()));
		for (final BrowsePath path : declaration.getBrowsePaths()) {
			entries.add(new InternalBrowsePath(path));
		}
		// Only instances have a type definition. For other nodes, or when the type is null, no
		// type entry is added.
		if (node instanceof UaInstance) {
			final UaType type = ((UaInstance) node).getTypeDefinition();
			if (type != null) {
				entries.add(new InternalNodeId(type.getNodeId()));
			}
		}
		return entries;
	}
}
