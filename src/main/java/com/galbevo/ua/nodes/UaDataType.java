package com.galbevo.ua.nodes;

/**
 * A DataType node of the address space.
 */
public interface UaDataType extends UaType {
}
