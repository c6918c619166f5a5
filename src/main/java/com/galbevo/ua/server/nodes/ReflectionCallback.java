/*
 * Reads and writes one named property of a given object through reflection, so a variable node can
 * expose that property as its value. The getter is resolved for each instance, in the constructor
 * unless LAZY_INIT is set and otherwise on first use, from a cache shared by the class and keyed
 * by class name and property name. The setter is resolved on the first write from the getter's
 * return type. A property without a matching setter is cached with this class's own getValue
 * method as a marker, which resolveSetter turns into null. getValue and setValue turn reflection
 * failures into StatusExceptions, and setValue skips the setter when the new value equals the
 * current one.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UaVariableCallback for accessing the variable value with reflection.
 * 
 * The getter is looked up as "get" + propertyName or "is" + propertyName, and
 * the setter as "set" + propertyName, taking the getter's return type.
 * 
 */
public class ReflectionCallback implements UaVariableCallback {

	/**
	 * If false (which is default), the getter is loaded from the object in the
	 * constructor. If true, it is loaded on first use.
	 */
	public static boolean LAZY_INIT = false;

	/**
	 * Used only as a sentinel in setterCache for a read-only property, because a null from a map
	 * lookup already means "not looked up yet".
	 */
	private static final Method getValueMethod;

	/**
	 * Keys have the form className + "." + propertyName and are shared by every ReflectionCallback
	 * instance.
	 */
	private static Map<String, Method> getterCache = new HashMap<String, Method>();

	private static Logger logger = LoggerFactory.getLogger(ReflectionCallback.class);

	/**
	 * Keys have the same form as getterCache, and a value may be the getValueMethod marker rather
	 * than a real setter.
	 */
	private static Map<String, Method> setterCache = new HashMap<String, Method>();

	static {
		try {
			// getValue is public on this class, so the lookup fails only on a security check, and
			// any failure aborts class initialization.
			getValueMethod = ReflectionCallback.class.getMethod("getValue");
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * For property "Running" it tries getRunning and then isRunning. If neither exists it rethrows
	 * the exception from the "get" lookup, so the message names the get form. Nothing is cached on
	 * failure, so a later call tries again.
	 */
	private static Method findGetter(Class<? extends Object> clazz, String propertyName) throws NoSuchMethodException, SecurityException {
		Method getter;
		String key = clazz.getName() + "." + propertyName;
		getter = getterCache.get(key);
		if (getter == null) {
			try {
				getter = clazz.getMethod("get" + propertyName);
			} catch (NoSuchMethodException e) {
				try {
					getter = clazz.getMethod("is" + propertyName);
				} catch (NoSuchMethodException e1) {
					throw e;// NoSuchMethodException for traditional getter
				}
			}

			getterCache.put(key, getter);
			// getMethod finds only public methods, and setAccessible(true) turns off access checks
			// so that invoke also works when the declaring class itself is not public.
			getter.setAccessible(true);
		}
		return getter;
	}

	/**
	 * getMethod matches parameter types exactly, so a getter returning int needs setInt-style
	 * setX(int) and not setX(Integer). Any failure is cached as the marker, so a read-only
	 * property is not looked up again.
	 */
	private static Method findSetter(Class<? extends Object> clazz, String propertyName, Class<?> valueClass) {
		Method setter;
		String key = clazz.getName() + "." + propertyName;
		setter = setterCache.get(key);
		if (setter == null) {
			try {
				setter = clazz.getMethod("set" + propertyName, valueClass);
				setter.setAccessible(true);
			} catch (Exception e) {
				/*
				 * No setter found: cache getValueMethod as a marker of a
				 * read-only property
				 */
				setter = getValueMethod;
			}
			setterCache.put(key, setter);
		}
		return setter;
	}

	/**
	 * Both fields are filled lazily, and setter may hold the getValueMethod marker.
	 */
	private Method getter = null;
	private final Object object;
	private final String propertyName;
	private Method setter = null;

	public ReflectionCallback(Object object, String propertyName) throws SecurityException, NoSuchMethodException {
		logger.debug("ReflectionCallback(object: {}, propertyName: {})", object, propertyName);
		this.object = object;
		this.propertyName = propertyName;
		// With eager loading, a missing getter fails here with NoSuchMethodException rather than
		// at the first read.
		if (!LAZY_INIT) {
			resolveGetter();
		}
	}

	@Override
	public Object getValue() throws StatusException {
		Method getter;

		try {
			// A missing getter becomes a StatusException that carries only the exception message.
			getter = resolveGetter();
		} catch (NoSuchMethodException e) {
			throw new StatusException(e.getMessage());
		}
		try {
			// The getter takes no arguments, and a primitive result comes back boxed.
			Object value = getter.invoke(object);
			logger.debug("getValue: getter={}, object={}, value={}", getter, object, value);
			return value;
		} catch (IllegalArgumentException e) {
			if (logger.isDebugEnabled())
				logger.debug("getValue: getter=" + getter + ", object=" + object, e);
			// Argument problems map to Bad_InvalidArgument, while access failures and exceptions
			// thrown inside the getter map to Bad_NotReadable.
			throw new StatusException(StatusCodes.Bad_InvalidArgument, e);
		} catch (IllegalAccessException e) {
			if (logger.isDebugEnabled())
				logger.debug("getValue: getter=" + getter + ", object=" + object, e);
			throw new StatusException(StatusCodes.Bad_NotReadable, e);
		} catch (InvocationTargetException e) {
			if (logger.isDebugEnabled())
				logger.debug("getValue: getter=" + getter + ", object=" + object, e);
			throw new StatusException(StatusCodes.Bad_NotReadable, e);
		}
	}

	@Override
	public boolean setValue(Object value) throws StatusException {
		// Null means either that the marker was cached or that no getter could be resolved to
		// supply the parameter type.
		Method setter = resolveSetter();
		if (setter == null) {
			// no setter, the property is read only
			throw new StatusException(StatusCodes.Bad_NotWritable);
		}
		try {
			// The current value is read through the getter and compared with equals, so writing
			// Integer 5 over 5 returns false without calling the setter.
			if (value == null && getValue() == null) {
				// no change
				return false;
			}
			if (value != null && value.equals(getValue())) {
				// no change
				return false;
			}
			// An exception thrown inside the setter arrives as InvocationTargetException and is
			// reported as Bad_InvalidArgument.
			setter.invoke(object, value);
			return true;
		} catch (IllegalArgumentException e) {
			throw new StatusException(StatusCodes.Bad_InvalidArgument, e);
		} catch (IllegalAccessException e) {
			throw new StatusException(StatusCodes.Bad_NotWritable, e);
		} catch (InvocationTargetException e) {
			throw new StatusException(StatusCodes.Bad_InvalidArgument, e);
		}
	}

	private Method resolveSetter() {
		if (setter == null) {
			Class<? extends Object> returnType = null;
			try {
				// If the getter is missing, the error is logged and setter stays null, so the
				// lookup is retried on the next write.
				returnType = resolveGetter().getReturnType();
			} catch (NoSuchMethodException e) {
				logger.error("NoSuchMethodException: ", e);
			}
			if (returnType != null) {
				setter = findSetter(object.getClass(), propertyName, returnType);
			}
		}
		if (setter == getValueMethod) {
			// getValueMethod marks that no real setter was found
			return null;

		} else {

			return setter;
		}
	}

	/**
	 * Package-visible so that the reflective variable classes can read the getter's return type to
	 * derive a DataType.
	 */
	final Method resolveGetter() throws NoSuchMethodException {
		if (getter == null) {
			getter = findGetter(object.getClass(), propertyName);
		}
		return getter;
	}

}
