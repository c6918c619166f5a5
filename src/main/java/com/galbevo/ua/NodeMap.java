package com.galbevo.ua;

import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.NodeClass;

/**
 * Holds UaNodes by their NodeId. The server keeps the nodes of a node manager
 * in one; the client caches the nodes it has read from the server in one.
 */
public abstract class NodeMap {

	/**
	 * The factory that creates the nodes of this map.
	 */
	protected final UaNodeFactory nodeFactory;

	/**
	 * @param nodeFactory
	 *            the factory that creates the nodes of this map
	 */
	public NodeMap(UaNodeFactory nodeFactory) {
		// Must not be null: addType calls the factory without a check.
		this.nodeFactory = nodeFactory;
	}

	/**
	 * Adds a node to the map. A node with the same NodeId is replaced.
	 *
	 * @param node
	 *            the node to add
	 * @return the node that was replaced, or null
	 */
	public abstract UaNode addNode(UaNode node);

	/**
	 * Removes all nodes from the map.
	 */
	public abstract void clear();

	/**
	 * @param nodeId
	 *            the id of the node
	 * @return the node, or null if the map does not hold it
	 */
	public abstract UaNode getNode(NodeId nodeId);

	/**
	 * @param nodeId
	 *            the id of the node
	 * @return true if the map holds a node with the id
	 */
	public abstract boolean hasNode(NodeId nodeId);

	/**
	 * Removes the node with the given id.
	 *
	 * @param nodeId
	 *            the id of the node
	 * @return the removed node, or null if the map did not hold it
	 */
	public abstract UaNode remove(NodeId nodeId);

	/**
	 * Removes the node.
	 *
	 * @param node
	 *            the node to remove
	 * @return the removed node, or null if the map did not hold it
	 */
	public UaNode remove(UaNode node) {
		// Removal goes by NodeId only, so a different node object with the same id is removed as
		// well.
		return remove(node.getNodeId());
	}

	/**
	 * Creates a type node with the node factory and adds it to the map.
	 *
	 * @param nodeClass
	 *            the node class of the type
	 * @param nodeId
	 *            the id of the type
	 * @param name
	 *            the browse name and display name of the type
	 * @param javaClass
	 *            the Java class of the type, may be null
	 * @return the new type node
	 * @throws UaNodeFactoryException
	 *             if the factory cannot create the node
	 */
	protected UaType addType(NodeClass nodeClass, NodeId nodeId, String name, Class<?> javaClass)
			throws UaNodeFactoryException {
		// The browse name takes the namespace index of the node id, and the same text becomes the
		// display name without a locale. E.g. id ns=2;i=5 and name "Foo" give browse name 2:Foo.
		// The cast requires the factory to return a UaType for the given node class, or a
		// ClassCastException follows.
		final UaType type = (UaType) nodeFactory.createNode(nodeClass, nodeId,
				new QualifiedName(nodeId.getNamespaceIndex(), name), new LocalizedText(name, LocalizedText.NO_LOCALE));
		type.setJavaClass(javaClass);
		// A node already held under the same NodeId is replaced; the replaced node is not returned
		// to the caller.
		addNode(type);
		return type;
	}

	/**
	 * Creates a data type node as a subtype of the given data type and adds it
	 * to the map.
	 *
	 * @param superType
	 *            the supertype of the new data type
	 * @param nodeId
	 *            the id of the data type
	 * @param name
	 *            the browse name and display name of the data type
	 * @param javaClass
	 *            the Java class of the values of the data type, may be null
	 * @return the new data type node
	 * @throws UaNodeFactoryException
	 *             if the factory cannot create the node
	 */
	protected UaDataType addType(UaDataType superType, NodeId nodeId, String name, Class<?> javaClass)
			throws UaNodeFactoryException {
		// NodeClass.DataType must make the factory create a UaDataType, which this cast relies on.
		final UaDataType type = (UaDataType) addType(NodeClass.DataType, nodeId, name, javaClass);
		// The links are set in both directions. superType must not be null: the new node is
		// already in the map when superType.addSubType runs.
		type.setSuperType(superType);
		superType.addSubType(type);
		return type;
	}
}
