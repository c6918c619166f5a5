package com.galbevo.ua.nodes;

/**
 * A VariableType node of the address space. Its value is the default value of
 * the instances.
 */
public interface UaVariableType extends UaType, UaValueNode {
}
