package com.galbevo.ua;

import com.galbevo.ua.nodes.UaNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.xml.sax.SAXException;

/**
 * The address space of an application: the nodes of the server, or the nodes
 * of the server that a client sees.
 */
public interface UaAddressSpace {

	/**
	 * Adds a node to the address space.
	 *
	 * @param node
	 *            the node to add
	 */
	void addNode(UaNode node);

	/**
	 * Finds a node of the address space.
	 *
	 * @param nodeId
	 *            the id of the node
	 * @return the node, or null if it is not found
	 */
	UaNode findNode(NodeId nodeId);

	/**
	 * @return the converter between the data types and the Java classes of
	 *         the address space
	 */
	DataTypeConverter getDataTypeConverter();

	/**
	 * @return the encoder context of the address space
	 */
	EncoderContext getEncoderContext();

	/**
	 * @return the namespace table of the address space
	 */
	NamespaceTable getNamespaceTable();

	/**
	 * Loads the nodes of an information model from a NodeSet XML stream.
	 */
	void loadModel(InputStream inputStream)
			throws ModelException, ServiceException, IOException, SAXException;

	/**
	 * Loads the nodes of an information model from a NodeSet XML file.
	 */
	void loadModel(URI xmlDefinition)
			throws ModelException, ServiceException, IOException, SAXException;
}
