package com.galbevo.ua.types.opcua;

import com.galbevo.ua.nodes.UaInstance;

/**
 * Common super-interface of the generated object and variable types.
 */
public interface BaseInstanceType extends UaInstance {
}
