package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.FileTypeOpenMode;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.server.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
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
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File Objects support transferring files of arbitrary size.
 * <p>
 * This class is a server implementation of the object type FileType, which
 * reads and writes the file data on disk.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11575")
public class FileTypeNode extends FileTypeNodeBase {

    /**
     * Shared by every FileTypeNode instance because it is static, so handles are unique across all
     * file objects, not just this one. It is only incremented inside nextHandle, which locks the
     * instance and not the class, so two nodes opening at the same moment are not serialized
     * against each other.
     */
    private static long handleCounter = 0L;
    private static Logger logger = LoggerFactory.getLogger(FileTypeNode.class);
    /**
     * The file, which this object represents, in the file system of the
     * server.
     */
    private File file;
    /**
     * Each open call opens a new RandomAccessFile, which is mapped by a unique
     * integer handle.
     */
    private Map<Session, Map<Long, RandomAccessFile>> openFiles = null;

    /**
     * This variable is true, when an open call is writing, so that at most 1
     * write call can be on at any time.
     */
    private boolean writing;

    /**
     * @param context
     * @param nodeId
     * @param browseName
     * @param displayName
     */
    protected FileTypeNode(NodeManagerUaNode context, NodeId nodeId,
            QualifiedName browseName, LocalizedText displayName) {
        super(context, nodeId, browseName, displayName);
    }

    @Override
    public void afterCreate() {
        // The node version is set first, then OpenCount and Writable are given values before
        // super.afterCreate runs, so the mandatory properties never hold an undefined value. The
        // file is still null here, which is why Writable is forced to false:
        // setCurrentWritable(false) never touches the file system.
        initNodeVersion();
        try {
            updateOpenCount();
            setCurrentWritable(false);
        } catch (final StatusException e) {
            // afterCreate cannot throw checked exceptions, so a failure to set the initial
            // property values aborts node creation.
            throw new RuntimeException(e);
        }

        super.afterCreate();
    }

    /**
     * Closes a handle for a session.
     *
     * @param session
     * @param handle
     * @throws StatusException
     */
    public synchronized void close(Session session, Long handle)
            throws StatusException {
        final Map<Long, RandomAccessFile> map = getSessionFiles(session, false);
        if (map == null) {
            // Closing with no open files for this session is a silent no-op, not an error.
            return;
        }

        // An unknown handle gives null here, and raf.close() below then throws
        // NullPointerException rather than a StatusException.
        final RandomAccessFile raf = map.remove(handle);
        // Empty maps are pruned at both levels so that openFiles is null exactly when nothing is
        // open, which getSessionFiles(session, false) relies on.
        if (map.isEmpty()) {
            openFiles.remove(session);
            if (openFiles.isEmpty()) {
                openFiles = null;
            }
        }
        try {
            // A failure to close is ignored, and the handle is already gone from the maps either
            // way.
            raf.close();
        } catch (final IOException e) {
        }
        // This is cleared on any close, even of a read handle. That is consistent only because
        // open() never allows a writer alongside other handles, so while writing is true the only
        // open handle is the writer.
        writing = false;
        updateOpenCount();
        // The size is refreshed so that bytes written through this handle show up in the Size
        // property.
        updateFileSize();
    }

    /**
     * @return the number of all open handles
     */
    public synchronized int getCurrentOpenCount() {
        // This is the total across all sessions; open() uses it to refuse writes while any reader
        // exists.
        int i = 0;
        if (openFiles != null) {
            for (final Map<Long, RandomAccessFile> map : openFiles.values()) {
                i += map.size();
            }
        }
        return i;
    }

    /**
     * Get the position of the filehandle from the file
     *
     * @param fileHandleValue
     * @return
     * @throws StatusException
     */
    public synchronized long getCurrentPosition(Session session,
            Long fileHandleValue) throws StatusException {
        final RandomAccessFile randomAccessFile = getRandomAccessFile(session,
                fileHandleValue);
        long position;
        try {
            position = randomAccessFile.getFilePointer();
        } catch (final IOException e) {
            // The IOException detail is dropped and clients see only Bad_UnexpectedError.
            throw new StatusException(StatusCodes.Bad_UnexpectedError);
        }
        return position;
    }

    /**
     * @return file's current size from the file system
     * @throws StatusException
     *             if the file does not exist
     */
    public synchronized long getCurrentSize() throws StatusException {
        checkFileExists();
        return file.length();
    }

    /**
     * @return the file's last modified time
     * @throws StatusException
     */
    public synchronized DateTime getCurrentTimestamp() throws StatusException {
        checkFileExists();
        final Calendar c = Calendar.getInstance();
        // The file system gives milliseconds since the epoch, which go through a Calendar to build
        // the UA DateTime.
        c.setTimeInMillis(file.lastModified());
        return new DateTime(c);
    }

    /**
     * @return the file
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * The source timestamp of the Size property.
     *
     * @return
     * @throws StatusException
     */
    public DateTime getTimestamp() throws StatusException {
        // This is not synchronized, and it reads the cached property rather than the file, so it
        // reflects the last updateFileSize call.
        return (getSizeNode().getValue().getSourceTimestamp());
    }

    /**
     * @return true, if the file is writable
     */
    public synchronized boolean isCurrentWritable() {
        // A null Writable value counts as not writable.
        return Boolean.TRUE.equals(isWritable());
    }

    /**
     * @return true, if this object is already writing data into the file
     */
    public synchronized boolean isWriting() {
        return writing;
    }

    /**
     * The Open Method is used to open a file represented by a FileType Object
     * for read, possibly write and append or to create a new file.
     *
     * @param mode
     *            A bit mask used to specify how the file shall be opened.
     * @return fileHandle identifier of the file which is used by other Methods.
     * @throws StatusException
     */
    public synchronized Long open(Session session, Set<FileTypeOpenMode> mode)
            throws StatusException {
        if (logger.isDebugEnabled()) {
            logger.debug("open: mode=" + Arrays.toString(mode.toArray()));
        }
        // Only the Write bit decides the RandomAccessFile mode. EraseExisting and Append are acted
        // on separately below, even without Write.
        final boolean write = mode.contains(FileTypeOpenMode.Write);

        // The file allows either a single writer or any number of readers. A reader is refused
        // while a writer is open, and a writer is refused while anything is open, regardless of
        // session.
        if (isWriting() || (write && (getCurrentOpenCount() > 0))) {
            // A file may only be opened for writing by a single client.
            throw new StatusException(write ? StatusCodes.Bad_NotWritable
                    : StatusCodes.Bad_NotReadable,
                    new DiagnosticInfo(
                            "File already open.", null, null, null, null, null, null));
        }
        if ((write || mode.contains(FileTypeOpenMode.EraseExisting))
                && !isCurrentWritable()) {
            // File cannot be opened for writing.
            throw new StatusException(StatusCodes.Bad_NotWritable,
                    new DiagnosticInfo(
                            "File not Writable", null, null, null, null, null, null));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("open: " + file.getPath() + " file.exists=" + file.exists());
        }

        RandomAccessFile raf;
        // The "rw" mode creates the file if it is absent. The "r" mode throws
        // FileNotFoundException, which maps to Bad_NotFound.
        final String fileMode = write ? "rw" : "r";
        // The file is deleted before the write checks on the RandomAccessFile, so EraseExisting
        // can remove the file even if the open then fails. The boolean result of delete is
        // ignored.
        if (mode.contains(FileTypeOpenMode.EraseExisting)) {
            if (file.exists()) {
                file.delete();
            }
        }
        try {
            if (file.exists()) {
                logger.debug("open: file.canWrite=" + file.canWrite());
            }

            raf = new RandomAccessFile(file, fileMode);
            if (mode.contains(FileTypeOpenMode.Append)) {
                try {
                    // Seeking to the length makes the first write land at the end of the file; a
                    // later SetPosition can still move the pointer back.
                    raf.seek(raf.length());
                } catch (final IOException e1) {
                    // the filepointer remains as it was..., can't do anything
                }
            }
            final Map<Long, RandomAccessFile> sessionFiles = getSessionFiles(
                    session, true);
            // Handles are never reused within this JVM run. onOpen narrows the handle to
            // UnsignedInteger, so the counter has to stay within that range.
            final Long handle = nextHandle();
            sessionFiles.put(handle, raf);
            // This is set only after the handle is stored, so a failed open leaves the writing
            // state unchanged.
            writing = write;
            updateOpenCount();
            return handle;
        } catch (final FileNotFoundException e) {
            throw new StatusException(StatusCodes.Bad_NotFound);
        }
    }

    /**
     * The Read Method is used to read from a file. It takes a file handle and a
     * length as input. The length is the number of bytes to be returned. It
     * returns a byte string.
     *
     * The client can read the file in multiple sections of length MaxByteString
     * of the endpoint configuration.
     *
     * @param fileHandleValue
     * @param length
     * @return the bytes read from the file
     * @throws StatusException
     */
    public synchronized byte[] read(Session session, Long fileHandleValue,
            int length) throws StatusException {
        int maxByteString = getNodeManager().getServer().getEndpointConfiguration().getMaxByteStringLength();
        // The length is clamped to the endpoint's MaxByteString. For example, a request for 100000
        // bytes with a limit of 65535 returns at most 65535.
        if (length > maxByteString) {
            // the client requests a too long string,
            length = maxByteString;
        }
        final RandomAccessFile randomAccessFile = getRandomAccessFile(session,
                fileHandleValue);
        try {
            // The length is clamped again to the bytes remaining. For example, with length 10, a
            // pointer at 95 and a file size of 100, only 5 bytes are returned; at end of file the
            // result is an empty array. A negative length is not rejected, and new byte[] then
            // throws.
            if (length > randomAccessFile.length()
                    - randomAccessFile.getFilePointer()) {
                length = (int) (randomAccessFile.length() - randomAccessFile
                        .getFilePointer());
            }

            final byte[] bytes = new byte[length];
            // A single read call may return fewer bytes than requested, and the return count is
            // not checked.
            randomAccessFile.read(bytes);
            return bytes;
        } catch (final IOException e) {
            throw new StatusException(StatusCodes.Bad_UnexpectedError);
        }
    }

    /**
     * Set the position of the filehandle in the file
     *
     * @param fileHandleValue
     * @param position
     * @throws StatusException
     */
    public synchronized void setCurrentPosition(Session session,
            Long fileHandleValue, long position) throws StatusException {
        final RandomAccessFile randomAccessFile = getRandomAccessFile(session,
                fileHandleValue);
        try {
            // A position past the end is clamped to the end of the file, so SetPosition can never
            // create a gap. A negative position (an unsigned value above Long.MAX_VALUE) reaches
            // seek and fails as Bad_UnexpectedError.
            randomAccessFile.seek(Math.min(randomAccessFile.length(), position));
        } catch (final IOException e) {
            throw new StatusException(StatusCodes.Bad_UnexpectedError);
        }
    }

    /**
     * @param writable
     *            the writable state of the file
     * @throws StatusException
     */
    public synchronized void setCurrentWritable(boolean writable)
            throws StatusException {
        if (logger.isDebugEnabled()) {
            logger.debug("setWritable: " + writable);
        }
        // The OS permission is changed only when enabling writing on an existing file. Disabling
        // writing changes just the property, and the file stays writable on disk.
        if (writable && file.exists() && !file.setWritable(writable)) {
            throw new StatusException("Cannot set the file Writable, file="
                    + file, StatusCodes.Bad_NotWritable);
        }

        setWritable(writable);
    }

    /**
     * @param file
     *            the file to set
     */
    public synchronized void setFile(File file) {
        this.file = file;
        // Size and its timestamp are refreshed immediately. A null file throws
        // NullPointerException in the debug log only if debug logging is enabled.
        updateFileSize();
        if (logger.isDebugEnabled()) {
            logger.debug("setFile: " + file.getPath() + " canWrite="
                    + file.canWrite());
        }
    }

    /**
     * @param size
     *            the size of the file
     * @param statusCode
     * @param sourceTimestamp
     */
    public void setSize(UnsignedLong size, StatusCode statusCode, DateTime sourceTimestamp) {
        if (logger.isDebugEnabled()) {
            logger.debug("setSize(" + size + ", " + statusCode + ", " + sourceTimestamp);
        }
        try {
            // The source timestamp comes from the file's modification time, and the server
            // timestamp is always the current time.
            getSizeNode().setValue(new DataValue(new Variant(
                    size), statusCode, sourceTimestamp, DateTime.currentTime()));
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Update file size and status by reading the current file system. Should be
     * called after any modifications to this.file
     */
    public void updateFileSize() {
        if (logger.isDebugEnabled()) {
            logger.debug("updateFileSize");
        }
        // This stays null when the file is missing, so the Size property then carries a null value
        // with the bad status from checkFileExists.
        UnsignedLong size = null;
        DateTime sourceTimestamp;
        StatusCode statusCode;
        try {
            size = UnsignedLong.valueOf(getCurrentSize());
            sourceTimestamp = getCurrentTimestamp();
            statusCode = StatusCode.GOOD;
        } catch (final StatusException e) {
            statusCode = e.getStatusCode();
            // MIN_VALUE marks an unknown source timestamp when the file cannot be read.
            sourceTimestamp = DateTime.MIN_VALUE;
        }
        setSize(size, statusCode, sourceTimestamp);
    }

    /**
     * The Write Method is used to write to a file. It takes as input the file
     * handle and the data to be written.
     *
     * @param fileHandleValue
     * @param data
     * @throws StatusException
     */
    public synchronized void write(Session session, Long fileHandleValue,
            byte[] data) throws StatusException {
        final RandomAccessFile raf = getRandomAccessFile(session,
                fileHandleValue);
        try {
            // Nothing here checks that the handle was opened for writing. A handle opened with "r"
            // fails in the RandomAccessFile and reports Bad_NotWritable.
            raf.write(data);
            // Size is refreshed after every write, which costs a file-system stat per call.
            updateFileSize();
        } catch (final IOException e) {
            throw new StatusException(StatusCodes.Bad_NotWritable, e);
        }
    }

    /**
     * Get the all open files for the session.
     *
     * @param session
     * @param create
     *            If true, create the map if it does not exist
     * @return the map, or null if not created and does not exist
     */
    private synchronized Map<Long, RandomAccessFile> getSessionFiles(
            Session session, boolean create) {
        if (openFiles == null) {
            if (!create) {
                return null;
            }
            // The outer map is created lazily and reset to null by close when it empties.
            openFiles = new HashMap<>();
        }
        Map<Long, RandomAccessFile> map = openFiles.get(session);
        if (map == null) {
            map = new HashMap<>();
            // A lookup with create=false still inserts an empty per-session map when openFiles
            // exists. close prunes it only when that session closes a handle.
            openFiles.put(session, map);
        }
        return map;
    }

    /**
     * Increment and return the next available unique File Handle.
     *
     * @return
     */
    private synchronized Long nextHandle() {
        ++handleCounter;
        return handleCounter;
    }

    /**
     * Check that the file object has an existing file; otherwise throw a
     * StatusException.
     *
     * @throws StatusException
     */
    protected void checkFileExists() throws StatusException {
        // A null file (before setFile is called) is treated the same as a missing file.
        if (file == null || !file.exists()) {
            throw new StatusException(StatusCodes.Bad_NotFound);
        }
    }

    /**
     * Get the file for the handle
     *
     * @param session
     * @param fileHandleValue
     * @return
     * @throws StatusException
     */
    protected RandomAccessFile getRandomAccessFile(Session session,
            Long fileHandleValue) throws StatusException {
        final Map<Long, RandomAccessFile> sessionFiles = getSessionFiles(session, false);
        final RandomAccessFile raf = sessionFiles == null ? null : sessionFiles
                .get(fileHandleValue);

        // A handle opened by another session is invalid here too, because the lookup is scoped to
        // the caller's session.
        if (raf == null) {
            // If the fileHandle is not valid then a Bad_InvalidArgument error
            // code is returned.
            throw new StatusException(StatusCodes.Bad_InvalidArgument);
        }
        return raf;
    }

    /**
     * The Close Method is used to close a file handle opened in the session of
     * the service context.
     *
     * @param serviceContext
     * @param fileHandle
     * @throws StatusException
     */
    @Override
    protected void onClose(ServiceContext serviceContext, UnsignedInteger fileHandle)
            throws StatusException {
        // The UInt32 handle is widened to long to match the keys produced by nextHandle.
        close(serviceContext.getSession(), fileHandle.longValue());
    }

    /**
     * The GetPosition Method is used to get the position of the client context
     * file pointer for the file handle.
     *
     * @param serviceContext
     * @param fileHandle
     *            the handle of the opened file for which the position will be
     *            returned.
     * @return the position
     * @throws StatusException
     * @see #onSetPosition(ServiceContext, UnsignedInteger, UnsignedLong)
     */
    @Override
    protected UnsignedLong onGetPosition(ServiceContext serviceContext, UnsignedInteger fileHandle)
            throws StatusException {
        // The pointer is never negative, so the conversion to unsigned does not lose information.
        return UnsignedLong.valueOf(getCurrentPosition(
                serviceContext.getSession(), fileHandle.longValue()));
    }

    /**
     * The Open Method is used to open a file represented by a FileType Object
     * for read, possibly write and append or to create a new file.
     *
     * @param serviceContext
     * @param mode
     *            UnsignedByte is a bit mask used to specify how the file shall
     *            be opened.
     * @return fileHandle value of the file which is used by other Methods to
     *         refer to the opened file.
     * @throws StatusException
     */
    @Override
    protected UnsignedInteger onOpen(ServiceContext serviceContext, UnsignedByte mode)
            throws StatusException {
        if (logger.isDebugEnabled()) {
            logger.debug("onOpen: " + getFile());
        }

        // A handle above the UInt32 range would not fit into UnsignedInteger here.
        final UnsignedInteger fileHandle = UnsignedInteger.valueOf(open(
                serviceContext.getSession(), FileTypeOpenMode.getSet(mode)));

        if (logger.isDebugEnabled()) {
            logger.debug("onOpen: fileHandle=" + fileHandle);
        }
        return fileHandle;
    }

    /**
     * The Read Method is used to read from a file. It takes a file handle and a
     * length as input. The length is the number of bytes to be returned. It
     * returns a byte string.
     *
     * @param serviceContext
     *            the context, whose session is used to get the file
     * @param fileHandle
     *            the handle of the opened file that will be read.
     * @param length
     *            the number of bytes to be returned, limited to MaxByteString
     *            of the endpoint configuration.
     * @return the data read from the file (may be less than length, if the
     *         file is shorter)
     * @throws StatusException
     */
    @Override
    protected byte[] onRead(ServiceContext serviceContext, UnsignedInteger fileHandle, Integer length)
            throws StatusException {
        // A null length Integer throws NullPointerException here.
        return read(serviceContext.getSession(), fileHandle.longValue(), length.intValue());
    }

    /**
     * The SetPosition Method is used to set the position of the client context
     * file pointer for the file handle. This position is updated for
     * subsequent Read or Write Methods.
     *
     * @param serviceContext
     * @param fileHandle
     *            the handle of the opened file
     * @param position
     *            is the new position set for the client context file pointer.
     */
    @Override
    protected void onSetPosition(ServiceContext serviceContext, UnsignedInteger fileHandle,
            UnsignedLong position) throws StatusException {
        // longValue wraps values above Long.MAX_VALUE to negative numbers.
        setCurrentPosition(serviceContext.getSession(), fileHandle.longValue(), position.longValue());
    }

    /**
     * The Write Method is used to write to a file. It takes as input the file
     * handle and the data to be written.
     *
     * @param serviceContext
     * @param fileHandle
     * @param data
     * @throws StatusException
     */
    @Override
    protected void onWrite(ServiceContext serviceContext, UnsignedInteger fileHandle, byte[] data)
            throws StatusException {
        write(serviceContext.getSession(), fileHandle.longValue(), data);
    }

    /**
     * Update the OpenCount node
     * @throws StatusException
     */
    protected void updateOpenCount() throws StatusException {
        // UnsignedShort limits OpenCount to 65535 handles; more than that cannot be represented.
        setOpenCount(UnsignedShort.valueOf(getCurrentOpenCount()));
    }
}
