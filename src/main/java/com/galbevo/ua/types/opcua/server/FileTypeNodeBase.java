package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.FileType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * A server Object that represents a file on the disk, for transferring.
 */
public abstract class FileTypeNodeBase extends BaseObjectTypeNode implements FileType {



    /**
     * All nodes must provide a constructor
     *
     * @param context the context to use
     * @param nodeId the id
     * @param browseName the name
     * @param displayName the display name.
     */
    protected FileTypeNodeBase(NodeManagerUaNode context, NodeId nodeId,
            QualifiedName browseName, LocalizedText displayName) {
        super(context, nodeId, browseName, displayName);
    }

    @Override
    public void afterCreate() {
        super.afterCreate();
    }

    /**
     * @see #getSize()
     */
    @Override
    @Mandatory
    public UaProperty getSizeNode() {
        // The property is looked up by browse name in the standard UA namespace and may be null if
        // the node was built without it.
        return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Size"));
    }

    /**
     * <b>Mandatory Variable</b><br />
     * The Size Property indicates the length of the file in number of bytes.
     * This is just a cached value since the actual value is available from the
     * file system.
     *
     * @return Size value
     */
    @Override
    @Mandatory
    public UnsignedLong getSize() {
        final UaVariable node = getSizeNode();
        if (node == null) {
            throw new RuntimeException(
                    "Mandatory node Size does not exist");
        }
        // This assumes the stored value is an UnsignedLong. A null Variant value yields null, and
        // any other type throws ClassCastException.
        return (UnsignedLong)node.getValue().getValue().getValue();
    }

    /**
     * <b>Mandatory Variable</b><br />
     * The Size Property indicates the length of the file in number of bytes.
     * This is just a cached value since the actual value is available from the
     * file system.
     *
     * @param value
     *            new Size value
     */
    @Override
    @Mandatory
    public void setSize( UnsignedLong value) {
        // This overload stores only the value. FileTypeNode adds an overload that also sets the
        // status and source timestamp.
        final UaVariable node = getSizeNode();
        if (node == null) {
            throw new RuntimeException("Setting Size failed: does not exist " +
                    "(Optional Nodes must be configured in NodeBuilder)");
        }
        try {
            // The StatusException from setValue is wrapped because the FileType interface setter
            // cannot declare it.
            node.setValue(value);
        } catch (final StatusException e) {
            throw new RuntimeException("Setting Size failed unexpectedly",e);
        }
    }

    /**
     * @see #isWritable()
     */
    @Override
    @Mandatory
    public UaProperty getWritableNode() {
        return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Writable"));
    }

    /**
     * <b>Mandatory Variable</b><br />
     * Indicates whether the file is writable.
     *
     * @return Writable value
     */
    @Override
    @Mandatory
    public Boolean isWritable() {
        final UaVariable node = getWritableNode();
        if (node == null) {
            throw new RuntimeException(
                    "Mandatory node Writable does not exist");
        }
        // This returns null when the value is unset; FileTypeNode.isCurrentWritable treats that
        // null as false.
        return (Boolean)node.getValue().getValue().getValue();
    }

    /**
     * <b>Mandatory Variable</b><br />
     * Indicates whether the file is writable.
     *
     * @param value
     *            new Writable value
     */
    @Override
    @Mandatory
    public void setWritable( Boolean value) {
        final UaVariable node = getWritableNode();
        if (node == null) {
            throw new RuntimeException("Setting Writable failed: does not exist " +
                    "(Optional Nodes must be configured in NodeBuilder)");
        }
        try {
            // This sets only the node property; the file's OS permission is changed in
            // FileTypeNode.setCurrentWritable.
            node.setValue(value);
        } catch (final StatusException e) {
            throw new RuntimeException("Setting Writable failed unexpectedly",e);
        }
    }

    /**
     * @see #isUserWritable()
     */
    @Override
    @Mandatory
    public UaProperty getUserWritableNode() {
        return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "UserWritable"));
    }

    /**
     * <b>Mandatory Variable</b><br />
     * Indicates whether the file is writable for the current user, i.e. the
     * user context under which the current Session is operating.
     *
     * @return UserWritable value
     */
    @Override
    @Mandatory
    public Boolean isUserWritable() {
        final UaVariable node = getUserWritableNode();
        if (node == null) {
            throw new RuntimeException(
                    "Mandatory node UserWritable does not exist");
        }
        // This is a single stored value and not computed per session, even though it describes the
        // current user.
        return (Boolean)node.getValue().getValue().getValue();
    }

    /**
     * <b>Mandatory Variable</b><br />
     * Indicates whether the file is writable for the current user, i.e. the
     * user context under which the current Session is operating.
     *
     * @param value
     *            new UserWritable value
     */
    @Override
    @Mandatory
    public void setUserWritable( Boolean value) {
        final UaVariable node = getUserWritableNode();
        if (node == null) {
            throw new RuntimeException("Setting UserWritable failed: does not exist " +
                    "(Optional Nodes must be configured in NodeBuilder)");
        }
        try {
            node.setValue(value);
        } catch (final StatusException e) {
            throw new RuntimeException("Setting UserWritable failed unexpectedly",e);
        }
    }

    /**
     * @see #getOpenCount()
     */
    @Override
    @Mandatory
    public UaProperty getOpenCountNode() {
        return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "OpenCount"));
    }

    /**
     * <b>Mandatory Variable</b><br />
     * Indicates how often the file is currently open.
     *
     * @return OpenCount value
     */
    @Override
    @Mandatory
    public UnsignedShort getOpenCount() {
        final UaVariable node = getOpenCountNode();
        if (node == null) {
            throw new RuntimeException(
                    "Mandatory node OpenCount does not exist");
        }
        // The cast requires the stored value to be an UnsignedShort, as
        // FileTypeNode.updateOpenCount writes.
        return (UnsignedShort)node.getValue().getValue().getValue();
    }

    /**
     * <b>Mandatory Variable</b><br />
     * Indicates how often the file is currently open.
     *
     * @param value
     *            new OpenCount value
     */
    @Override
    @Mandatory
    public void setOpenCount( UnsignedShort value) {
        final UaVariable node = getOpenCountNode();
        if (node == null) {
            throw new RuntimeException("Setting OpenCount failed: does not exist " +
                    "(Optional Nodes must be configured in NodeBuilder)");
        }
        try {
            node.setValue(value);
        } catch (final StatusException e) {
            throw new RuntimeException("Setting OpenCount failed unexpectedly",e);
        }
    }

    /*
     * Dispatches the FileType methods to the corresponding on* handlers.
     */
    @Override
    public Variant[] callMethod(ServiceContext serviceContext, NodeId methodId,
 final Variant[] inputValues, StatusCode[] inputValueResults,
            DiagnosticInfo[] inputDiagnosticInfos) throws StatusException {
        Variant[] outputValues;

        // Each standard method is matched by comparing its component NodeId with methodId. A
        // missing component is skipped, and calls that match nothing fall through to super.
        UaNode method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Open"));
        if ((method != null) && (method.getNodeId().equals(methodId))) {
            // The inputs are cast without checks. A wrong argument count or type throws
            // ArrayIndexOutOfBounds or ClassCastException instead of a UA status.
            final UnsignedInteger fileHandle = onOpen(serviceContext, (UnsignedByte)inputValues[0].getValue());
            outputValues = new Variant[] {
                    new Variant(fileHandle) };
            return outputValues;
        }

        method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Close"));
        if ((method != null) && (method.getNodeId().equals(methodId))) {
            onClose(serviceContext, (UnsignedInteger)inputValues[0].getValue());
            // Close, Write and SetPosition have no output arguments, so null is returned.
            return null;
        }

        method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Read"));
        if ((method != null) && (method.getNodeId().equals(methodId))) {
            // Read takes the handle as UInt32 and the length as Int32, in that order.
            final byte[] data = onRead(serviceContext, (UnsignedInteger)inputValues[0].getValue(), (Integer)inputValues[1].getValue());
            outputValues = new Variant[] {
                    new Variant(data) };
            return outputValues;
        }

        method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Write"));
        if ((method != null) && (method.getNodeId().equals(methodId))) {
            onWrite(serviceContext, (UnsignedInteger)inputValues[0].getValue(), (byte[])inputValues[1].getValue());
            return null;
        }

        method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "GetPosition"));
        if ((method != null) && (method.getNodeId().equals(methodId))) {
            final UnsignedLong position = onGetPosition(serviceContext, (UnsignedInteger)inputValues[0].getValue());
            outputValues = new Variant[] {
                    new Variant(position) };
            return outputValues;
        }

        method = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SetPosition"));
        if ((method != null) && (method.getNodeId().equals(methodId))) {
            onSetPosition(serviceContext, (UnsignedInteger)inputValues[0].getValue(), (UnsignedLong)inputValues[1].getValue());
            return null;
        }

        return super.callMethod(serviceContext, methodId, inputValues, inputValueResults, inputDiagnosticInfos);
    }

    /*
     * (non-Javadoc)
     * @see com.galbevo.ua.types.opcua.FileType#open(org.opcfoundation.ua.builtintypes.UnsignedByte)
     */
    @Override
    public UnsignedInteger open(UnsignedByte mode) throws StatusException {
        // Local calls run under the internal operation context, whose session keys the handle maps
        // in FileTypeNode. Handles opened through the method call service therefore are not
        // visible here, and the reverse holds too.
        return onOpen(ServiceContext.INTERNAL_OPERATION_CONTEXT, mode);
    }


    /**
     * @param serviceContext
     * @param mode
     * @return fileHandle
     * @throws StatusException
     * @see #open(UnsignedByte)
     */
    protected abstract UnsignedInteger onOpen(ServiceContext serviceContext,
 UnsignedByte mode) throws StatusException;

    /*
     * (non-Javadoc)
     * @see com.galbevo.ua.types.opcua.FileType#close(org.opcfoundation.ua.builtintypes.UnsignedInteger)
     */
    @Override
    public void close(UnsignedInteger fileHandle) throws StatusException {
        // A handle must be closed through the same context it was opened with, or the lookup does
        // not find it.
        onClose(ServiceContext.INTERNAL_OPERATION_CONTEXT, fileHandle);
    }


    /**
     * @param serviceContext
     * @param fileHandle
     * @see #close(UnsignedInteger)
     */
    protected abstract void onClose(ServiceContext serviceContext,
 UnsignedInteger fileHandle) throws StatusException;

    /*
     * (non-Javadoc)
     * @see com.galbevo.ua.types.opcua.FileType#read(org.opcfoundation.ua.builtintypes.UnsignedInteger,
     * java.lang.Integer)
     */
    @Override
    public byte[] read(UnsignedInteger fileHandle, Integer length) throws StatusException {
        // This goes through the same path as a client call, including the MaxByteString clamp.
        return onRead(ServiceContext.INTERNAL_OPERATION_CONTEXT, fileHandle, length);
    }


    /**
     * @param serviceContext
     * @param fileHandle
     * @param length
     * @return data
     * @throws StatusException
     * @see #read(UnsignedInteger, Integer)
     */
    protected abstract byte[] onRead(ServiceContext serviceContext,
 UnsignedInteger fileHandle, Integer length) throws StatusException;

    /*
     * (non-Javadoc)
     * @see com.galbevo.ua.types.opcua.FileType#write(org.opcfoundation.ua.builtintypes.UnsignedInteger,
     * byte[])
     */
    @Override
    public void write(UnsignedInteger fileHandle, byte[] data) throws StatusException {
        // Write permission is checked only at open time; this call does not check it again.
        onWrite(ServiceContext.INTERNAL_OPERATION_CONTEXT, fileHandle, data);
    }


    /**
     * @param serviceContext
     * @param fileHandle
     * @param data
     * @see #write(UnsignedInteger, byte[])
     */
    protected abstract void onWrite(ServiceContext serviceContext,
 UnsignedInteger fileHandle, byte[] data) throws StatusException;

    /*
     * (non-Javadoc)
     * @see com.galbevo.ua.types.opcua.FileType#getPosition(org.opcfoundation.ua.builtintypes.UnsignedInteger)
     */
    @Override
    public UnsignedLong getPosition(UnsignedInteger fileHandle) throws StatusException {
        // This returns the position of the handle in the internal context's session.
        return onGetPosition(ServiceContext.INTERNAL_OPERATION_CONTEXT, fileHandle);
    }


    /**
     * @param serviceContext
     * @param fileHandle
     * @return position
     * @throws StatusException
     * @see #getPosition(UnsignedInteger)
     */
    protected abstract UnsignedLong onGetPosition(
            ServiceContext serviceContext,
            UnsignedInteger fileHandle) throws StatusException;

    /*
     * (non-Javadoc)
     * @see
     * com.galbevo.ua.types.opcua.FileType#setPosition(org.opcfoundation.ua.builtintypes.UnsignedInteger
     * , org.opcfoundation.ua.builtintypes.UnsignedLong)
     */
    @Override
    public void setPosition(UnsignedInteger fileHandle, UnsignedLong position) throws StatusException {
        // The position is passed unsigned; FileTypeNode converts it to long and clamps it to the
        // file length.
        onSetPosition(ServiceContext.INTERNAL_OPERATION_CONTEXT, fileHandle, position);
    }


    /**
     * @param serviceContext
     * @param fileHandle
     * @param position
     * @throws StatusException
     * @see #setPosition(UnsignedInteger, UnsignedLong)
     */
    protected abstract void onSetPosition(ServiceContext serviceContext,
            UnsignedInteger fileHandle, UnsignedLong position) throws StatusException;

}
