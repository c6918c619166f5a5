package com.galbevo.ua.server;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.opcfoundation.ua.builtintypes.Structure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that is used to contain information of a Structure for its
 * contained fields and their get and set methods
 */
public class StructureInfo {

	/**
	 * Built through reflection once per Structure class, so one code path serves all Structure
	 * types.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StructureInfo.class);

	// Stores the mapping from a property String, to the get and set methods
	private final Map<String, Method> readMap = new HashMap<String, Method>();
	private final Map<String, Method> writeMap = new HashMap<String, Method>();

	/**
	 * Structure information is generated with the help of the Java reflection,
	 * and is used so that there does not need to be multiple code for each
	 * individual Structure
	 * 
	 * @param structureClass
	 */
	StructureInfo(Class<? extends Structure> structureClass) {
		logger.debug("Creating StructureInfo of the Structure {}", structureClass);
		try {
			// Only public methods, including inherited ones, are considered.
			Method[] allMethods = structureClass.getMethods(); // returned
			// methods are
			// public

			//
			// Iterate through methods add all ...
			//
			for (Method m : allMethods) {
				String name = m.getName();
				logger.trace("StructureInfo: name={}", name);
				logger.trace("StructureInfo: m.getReturnType()={}", m.getReturnType());
				logger.trace("StructureInfo: m.getParameterTypes().length={}", m.getParameterTypes().length);
				// A property is kept only when it has a void setter with exactly one parameter and
				// a matching getter. Setters with no getter are ignored in both maps, so readMap
				// and writeMap always have the same keys.
				if (!name.startsWith("set")) {
					continue;
				}
				if (!m.getReturnType().equals(void.class)) {
					continue;
				}
				if (m.getParameterTypes().length != 1) {
					continue;
				}
				String propertyName = m.getName().substring(3);
				logger.trace("propertyName={}", propertyName);

				// Searching now for the corresponding get or is method
				for (Method methodGet : allMethods) {
					String nameGet = methodGet.getName();
					logger.trace("getterName={}", nameGet);
					// An "is" prefix is checked before "get". The first method whose suffix
					// matches the setter's suffix wins, in whatever order getMethods returns them.
					if (nameGet.startsWith("is")) {
						if (propertyName.equals(nameGet.substring(2))) {
							readMap.put(propertyName, methodGet);
							writeMap.put(propertyName, m);
							break;
						} else {
							continue;
						}
					}
					if (nameGet.startsWith("get")) {
						if (propertyName.equals(nameGet.substring(3))) {
							readMap.put(propertyName, methodGet);
							writeMap.put(propertyName, m);
							break;
						} else {
							continue;
						}
					}

				}

			}

		} catch (Exception e) {
			// A failure leaves the maps partly filled rather than failing construction.
			logger.error("Could not figure out the fields of the Structure {}", structureClass, e);
		}
	}

	public Class<?> getFieldJavaClass(String fieldName) {
		try {
			// An unknown field makes get return null, and the resulting exception is logged; null
			// is returned to the caller.
			return readMap.get(fieldName).getReturnType();
		} catch (Exception e) {
			logger.error("Trying to get Java Class of unknown field:{}", fieldName, e);
			return null;
		}

	}

	public Set<String> getFields() {
		return Collections.unmodifiableSet(readMap.keySet());
	}

	/**
	 * Returns null both for an unknown field and when the getter throws, so a null result cannot
	 * tell these apart from a real null value.
	 */
	public Object getFieldValue(Structure structure, String fieldName) {
		// Return the value of the structure field fieldName
		Method method = readMap.get(fieldName);
		if (method == null) {
			return null;
		} else {
			try {
				return method.invoke(structure);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Fields whose getter throws are left out of the map instead of aborting the whole read.
	 */
	public Map<String, Object> getSubComponents(Structure structure) {
		Map<String, Object> sub = new HashMap<String, Object>();
		for (String field : readMap.keySet()) {
			try {
				sub.put(field, readMap.get(field).invoke(structure));
			} catch (Exception e) {
				logger.error("Error in reading value for property {} in Structure {}", field, structure, e);
			}
		}
		return sub;
	}

	/**
	 * Returns false when the field is unknown, an enum index is out of range, or the setter
	 * throws.
	 */
	public boolean setFieldValue(Structure structure, String fieldName, Object value) {
		logger.trace("SetFieldValue value={}, fieldName={}, Structure={}", value, fieldName, structure);
		Method method = writeMap.get(fieldName);
		if (method == null) {
			return false;
		} else {
			try {
				Class<?>[] classes = method.getParameterTypes(); // this must
				// be only one
				// element,
				// because
				// the
				// parameter is
				// now directly
				// a java
				// primitive or
				// class
				if (classes.length != 1) {
					logger.error("Error, a set method has more than one parameter");
				}
				// if enumeration, then we are getting an integer
				if (classes[0].isEnum() && (value instanceof Integer)) {
					Integer index = (Integer) value;
					if ((index < 0) || (index >= classes[0].getEnumConstants().length)) {
						logger.error("Trying to set enum with integer, and the interger value is out of bounds of the enum.values");
						return false;
					} else {
						Object o = classes[0].getEnumConstants()[index]; // with
						// reflection
						// we
						// can
						// get
						// the
						// values
						// of
						// the
						// enum
						method.invoke(structure, o);
						return true;
					}
				} else {
					method.invoke(structure, value);
					return true;
				}
			} catch (Exception e) {
				logger.error("Could not set the field {} for Structure {}, newValue={}", fieldName, structure, value, e);
				return false;
			}

		}
	}

	/**
	 * Unlike setFieldValue, no Integer-to-enum conversion is done here, and failures are only
	 * logged.
	 */
	public void setSubComponents(Structure structure, Map<String, Object> sub) {
		for (Map.Entry<String, Object> entry : sub.entrySet()) {

			// Find the method
			Method method = writeMap.get(entry.getKey());
			if (method == null) {
				logger.error("Error, this StructureInfo does not support writing property {} for Structure {}", entry.getKey(), structure);
				continue;
			}

			try {
				method.invoke(structure, entry.getValue());
			} catch (Exception e) {
				logger.error("Error in writing value for property {} in Structure {}", entry.getKey(), structure, e);
			}

		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StructureInfo [readMap=");
		builder.append(readMap);
		builder.append(", writeMap=");
		builder.append(writeMap);
		builder.append("]");
		return builder.toString();
	}

}
