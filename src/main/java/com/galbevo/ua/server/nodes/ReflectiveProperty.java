package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A property whose value is read and written through the getter and setter of a Java object (see
 * {@link ReflectiveVariable}).
 */
public class ReflectiveProperty extends ReflectiveVariable implements UaProperty {

	/**
	 * The getter and setter are found in ReflectiveVariable by the property name; a missing one
	 * shows up as NoSuchMethodException.
	 */
	public ReflectiveProperty(NodeManagerUaNode nodeManager, NodeId nodeId, Object object, String propertyName,
			Locale locale) throws SecurityException, NoSuchMethodException {
		super(nodeManager, nodeId, object, propertyName, locale);
	}
}
