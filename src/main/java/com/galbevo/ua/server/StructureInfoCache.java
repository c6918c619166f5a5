package com.galbevo.ua.server;

import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.Structure;

/**
 * 
 * This class contains descriptions of registered Structures, so that it is not
 * necessary to recreate the information for each of the Structure.
 * 
 * 
 */
public class StructureInfoCache {

	private final ConcurrentHashMap<Class<? extends Structure>, StructureInfo> structureInfos = new ConcurrentHashMap<Class<? extends Structure>, StructureInfo>();

	/**
	 * Two threads can both build an info for the same class, but putIfAbsent keeps only the first
	 * one, and reading the map again returns that stored instance to every caller.
	 */
	public StructureInfo getStructureInfo(Class<? extends Structure> structureClass) {
		StructureInfo i = structureInfos.get(structureClass);
		if (i == null) {
			i = new StructureInfo(structureClass);
			structureInfos.putIfAbsent(structureClass, i);
		}
		return structureInfos.get(structureClass);
	}

}
