package com.galbevo.ua.types.opcua;

/**
 * The OPC UA FolderType (i=61).
 */
public interface FolderType extends BaseObjectType {
}
