package com.galbevo.ua.types.opcua;

/**
 * The OPC UA VendorServerInfoType (i=2033).
 */
public interface VendorServerInfoType extends BaseObjectType {
}
