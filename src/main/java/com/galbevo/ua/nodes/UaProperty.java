package com.galbevo.ua.nodes;

/**
 * A Variable of PropertyType, attached to its parent node with a HasProperty
 * reference.
 */
public interface UaProperty extends UaVariable {
}
