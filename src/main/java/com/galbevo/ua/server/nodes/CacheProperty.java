/*
 * A property node that keeps the last DataValue set on it, with its status and timestamps, in
 * memory; all value handling is inherited from CacheVariable, and this class adds only the
 * UaProperty marker.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A property that keeps its last value (see {@link CacheVariable}).
 */
public class CacheProperty extends CacheVariable implements UaProperty {

	public CacheProperty(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	/**
	 * Takes the browse name as a plain String with a locale; both go unchanged to the matching
	 * CacheVariable constructor.
	 */
	public CacheProperty(NodeManagerUaNode nodeManager, NodeId nodeId, String browseName, Locale locale) {
		super(nodeManager, nodeId, browseName, locale);
	}
}
