/*
 * Variable whose value is read and written by a ReflectionCallback on a named property, and whose
 * display name is that property name. When no DataType is set, or only BaseDataType, getDataType
 * maps the getter's Java return type to a DataType through the root node manager's converter and
 * sets it on the node.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.lang.reflect.Method;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectiveVariable extends CallbackVariable implements UaVariable {

	private static final Logger logger = LoggerFactory.getLogger(ReflectiveVariable.class);

	public ReflectiveVariable(NodeManagerUaNode nodeManager, NodeId nodeId, Object object, String propertyName, Locale locale)
			throws SecurityException, NoSuchMethodException {
		super(nodeManager, nodeId, propertyName, locale);
		// Unless LAZY_INIT is set, a missing getter makes this constructor throw
		// NoSuchMethodException.
		setCallback(new ReflectionCallback(object, propertyName));
	}

	@Override
	public UaType getDataType() {
		UaType dataType;
		dataType = super.getDataType();
		// BaseDataType is treated like an unset type, so a more specific type mapped from the
		// getter can replace it.
		if (dataType == null || dataType.getNodeId().equals(Identifiers.BaseDataType)) {
			try {
				ReflectionCallback callback = (ReflectionCallback) this.callback;
				Method getter = callback.resolveGetter();
				Class<? extends Object> returnType = getter.getReturnType();
				dataType = this.nodeManager.getNodeManagerTable().getNodeManagerRoot().getDataTypeConverter().getDataTypeForJavaClass(returnType);
				setDataType(dataType);
			} catch (NoSuchMethodException ex) {
				// A missing getter or an unmapped Java class leaves the DataType unknown, and the
				// lookup is tried again on the next call.
				logger.debug("getter not found: " + ex.getMessage());
			} catch (IllegalArgumentException ex) {
				// An unmapped return type leaves dataType at the value returned by super, which is
				// null or BaseDataType.
				logger.info("JavaClass for dataType not found: " + ex.getMessage());
			}
		}
		return dataType;
	};

}
