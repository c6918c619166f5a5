/*
 * A property node whose value of type T is held in memory as in PlainVariable; it adds nothing but
 * the UaProperty marker, so reads and writes behave as for a PlainVariable of the same type.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A property that keeps its value in memory (see {@link PlainVariable}).
 */
public class PlainProperty<T> extends PlainVariable<T> implements UaProperty {

	public PlainProperty(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	/**
	 * The String and the locale are passed unchanged to the matching PlainVariable constructor.
	 */
	public PlainProperty(NodeManagerUaNode nodeManager, NodeId nodeId, String displayName, Locale locale) {
		super(nodeManager, nodeId, displayName, locale);
	}
}
