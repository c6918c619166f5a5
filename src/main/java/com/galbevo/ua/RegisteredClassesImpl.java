/*
 * Registers UaInstance classes against type definition ids and answers lookups in both directions
 * from two concurrent maps that registerClass keeps in step. Annotation-based registration reads
 * the id through AnnotationUtils and then delegates to the explicit form, while bulk registration
 * logs and skips each class that fails.
 */
package com.galbevo.ua;

import com.galbevo.ua.nodes.UaInstance;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link RegisteredClasses} held in two maps: type definition to class and
 * class to type definition. Type definition ids are compared with
 * ExpandedNodeId equality, so an id with the OPC UA namespace URI matches the
 * same id with namespace index 0.
 */
public class RegisteredClassesImpl implements RegisteredClasses {

	private static final Logger logger = LoggerFactory.getLogger(RegisteredClassesImpl.class);

	private final Map<ExpandedNodeId, Class<? extends UaInstance>> classesByTypeDefinition =
			new ConcurrentHashMap<ExpandedNodeId, Class<? extends UaInstance>>();

	private final Map<Class<? extends UaInstance>, ExpandedNodeId> typeDefinitionsByClass =
			new ConcurrentHashMap<Class<? extends UaInstance>, ExpandedNodeId>();

	@Override
	public boolean containsClass(ExpandedNodeId typeDefinitionId) {
		// A null reference or null-valued id is answered before the lookup, since
		// ConcurrentHashMap rejects null keys.
		if (ExpandedNodeId.isNull(typeDefinitionId)) {
			return false;
		}
		return classesByTypeDefinition.containsKey(typeDefinitionId);
	}

	@Override
	public Class<? extends UaInstance> getClass(ExpandedNodeId typeDefinitionId) {
		// Same guard as containsClass, so a null id yields null instead of an exception.
		if (ExpandedNodeId.isNull(typeDefinitionId)) {
			return null;
		}
		return classesByTypeDefinition.get(typeDefinitionId);
	}

	@Override
	public ExpandedNodeId getTypeDefinitionId(Class<? extends UaInstance> clazz) {
		return typeDefinitionsByClass.get(clazz);
	}

	@Override
	public void registerClass(Class<? extends UaInstance> clazz) throws AnnotationException {
		registerClass(clazz, AnnotationUtils.readTypeDefinitionId(clazz));
	}

	@Override
	public void registerClass(Class<? extends UaInstance> clazz, ExpandedNodeId typeDefinitionId) {
		logger.debug("registerClass: {} for {}", clazz.getName(), typeDefinitionId);
		// When a different class already held this id, its reverse entry is dropped so
		// getTypeDefinitionId stops reporting the replaced class; re-registering the same class
		// skips the removal.
		final Class<? extends UaInstance> previous = classesByTypeDefinition.put(typeDefinitionId, clazz);
		if (previous != null && previous != clazz) {
			typeDefinitionsByClass.remove(previous);
		}
		typeDefinitionsByClass.put(clazz, typeDefinitionId);
	}

	@Override
	public void registerClasses(Collection<Class<? extends UaInstance>> classes) {
		for (Class<? extends UaInstance> clazz : classes) {
			try {
				// Each class is tried on its own, so one missing or invalid annotation does not
				// stop the rest.
				registerClass(clazz);
			} catch (AnnotationException e) {
				logger.error("Cannot register class " + clazz.getName(), e);
			}
		}
	}
}
