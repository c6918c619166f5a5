package com.galbevo.ua.types.opcua;

/**
 * The OPC UA NamespacesType (i=11645).
 */
public interface NamespacesType extends BaseObjectType {
}
