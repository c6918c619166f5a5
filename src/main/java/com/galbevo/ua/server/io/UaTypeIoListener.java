package com.galbevo.ua.server.io;

/**
 * A listener for the attribute reads and writes of every instance of a type (and of its
 * subtypes), registered with IoManagerUaNode.addTypeListener. The methods get the instance node
 * that the request concerns.
 */
public interface UaTypeIoListener extends IoManagerListener {
}
