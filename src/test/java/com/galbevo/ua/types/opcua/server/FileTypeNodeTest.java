/*
 * Exposes a temporary file on the server as a FileType object under the device and drives it from
 * the client through FileTypeImpl, checking both the method results and the bytes on disk. Open
 * returns a handle that read, write, getPosition, setPosition and close then take, and OpenCount
 * counts the handles still open. The node, the client view and the file are created once and
 * shared, so each test sets Writable itself and restores the file path in finally. Server errors
 * reach the client as MethodCallStatusException or StatusException carrying the status code.
 */
package com.galbevo.ua.types.opcua.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.FileTypeOpenMode;
import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.types.opcua.client.FileTypeImpl;

/**
 * A FileType object on the server, used from the client through FileTypeImpl.
 */
public class FileTypeNodeTest {

	private static TestServer ts;
	/**
	 * The server-side node. Tests change its Writable flag and its file directly.
	 */
	private static FileTypeNode fileNode;
	/**
	 * The client's view of the same NodeId. All method calls and property reads go through it.
	 */
	private static FileTypeImpl file;
	/**
	 * The temporary file behind the node, deleted in tearDown.
	 */
	private static File path;

	@BeforeClass
	public static void setUp() throws Exception {
		ts = new TestServer(4951);
		path = File.createTempFile("filetype", ".bin");
		fileNode = ts.nodeManager.createInstance(FileTypeNode.class, "Log");
		ts.nodeManager.addNodeAndReference(ts.device, fileNode, Identifiers.HasComponent);
		// Binds the file after the node is in the address space, so Size and the methods work on
		// the real file.
		fileNode.setFile(path);
		// Cast from the general node type; the tests expect the client to create a FileTypeImpl
		// for this node.
		file = (FileTypeImpl) ts.client.getAddressSpace().getNode(fileNode.getNodeId());
	}

	@AfterClass
	public static void tearDown() {
		ts.close();
		path.delete();
	}

	/**
	 * Wraps the expected code in a StatusCode so it compares with the exception's status.
	 */
	private static void assertStatus(UnsignedInteger expected, StatusException e) {
		assertEquals(new StatusCode(expected), e.getStatusCode());
	}

	/** Write a file, move in it, read it back and see Size and OpenCount follow. */
	@Test
	public void writeAndReadFile() throws Exception {
		fileNode.setCurrentWritable(true);
		assertEquals(Boolean.TRUE, file.readWritable());
		// EraseExisting truncates the file, so the size checks below count only the bytes this
		// test writes.
		UnsignedInteger h = file.open(FileTypeOpenMode.Write, FileTypeOpenMode.EraseExisting);
		assertEquals(1, file.readOpenCount().intValue());
		file.write(h, "hello world".getBytes());
		// Writing the 11 bytes of "hello world" from position 0 leaves the position at 11.
		assertEquals(UnsignedLong.valueOf(11), file.getPosition(h));
		// Moving to 6 and writing "there" overwrites "world" in place, so the size stays 11.
		file.setPosition(h, UnsignedLong.valueOf(6));
		file.write(h, "there".getBytes());
		file.close(h);
		assertEquals(0, file.readOpenCount().intValue());
		assertEquals(UnsignedLong.valueOf(11), file.readSize());
		assertEquals("hello there", new String(Files.readAllBytes(path.toPath())));

		h = file.open(FileTypeOpenMode.Read);
		file.setPosition(h, UnsignedLong.valueOf(6));
		// clamped to the bytes left
		assertEquals("there", new String(file.read(h, 100)));
		// At the end of the file a read returns an empty array instead of failing.
		assertEquals(0, file.read(h, 10).length);
		file.close(h);

		// Append starts at the end of the file, so "!" goes after the 11 bytes.
		h = file.open(FileTypeOpenMode.Write, FileTypeOpenMode.Append);
		file.write(h, "!".getBytes());
		file.close(h);
		assertEquals("hello there!", new String(Files.readAllBytes(path.toPath())));
	}

	/** One writer or many readers, the Writable flag, missing files and bad handles. */
	@Test
	public void openReadWriteErrors() throws Exception {
		// With Writable false, opening for Write is refused with Bad_NotWritable.
		fileNode.setCurrentWritable(false);
		try {
			file.open(FileTypeOpenMode.Write);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_NotWritable, e);
		}
		// erasing needs Writable too, and the file stays
		try {
			file.open(FileTypeOpenMode.Read, FileTypeOpenMode.EraseExisting);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_NotWritable, e);
		}
		assertTrue(path.exists());
		fileNode.setCurrentWritable(true);
		// While a reader is open, a Write open fails, and so does a write through the read handle.
		UnsignedInteger r = file.open(FileTypeOpenMode.Read);
		try {
			file.open(FileTypeOpenMode.Write);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_NotWritable, e);
		}
		try {
			file.write(r, new byte[] { 1 });
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_NotWritable, e);
		}
		file.close(r);
		// While a writer is open, a Read open is refused with Bad_NotReadable.
		UnsignedInteger w = file.open(FileTypeOpenMode.Write);
		try {
			file.open(FileTypeOpenMode.Read);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_NotReadable, e);
		}
		file.close(w);
		// A handle 1000 above the last one issued stands for an unknown handle. Both read and
		// getPosition must reject it with Bad_InvalidArgument.
		UnsignedInteger unknown = UnsignedInteger.valueOf(w.longValue() + 1000);
		try {
			file.read(unknown, 1);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_InvalidArgument, e);
		}
		try {
			file.getPosition(unknown);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_InvalidArgument, e);
		}

		// Points the node at a file that does not exist. The finally block restores the temp file
		// so later tests still find it.
		File missing = new File(path.getPath() + ".missing");
		fileNode.setFile(missing);
		try {
			try {
				file.open(FileTypeOpenMode.Read);
				fail();
			} catch (MethodCallStatusException e) {
				assertStatus(StatusCodes.Bad_NotFound, e);
			}
			// the Size property carries the status of the missing file
			try {
				file.readSize();
				fail();
			} catch (StatusException e) {
				assertStatus(StatusCodes.Bad_NotFound, e);
			}
		} finally {
			fileNode.setFile(path);
		}
	}

	/** A file object on the server that lacks its Open method and Size property. */
	@Test
	public void missingMethodAndSize() throws Exception {
		// Built as a normal file object, then stripped of its Open reference and its Size node, to
		// see how the client wrapper reacts.
		FileTypeNode broken = ts.nodeManager.createInstance(FileTypeNode.class, "Broken");
		ts.nodeManager.addNodeAndReference(ts.device, broken, Identifiers.HasComponent);
		// the methods are the type's nodes, so only the reference goes
		for (UaReference ref : broken.getReferences(Identifiers.HasComponent, false)) {
			if (ref.getTargetNode().getBrowseName().getName().equals("Open")) {
				broken.deleteReference(ref);
			}
		}
		// Deletes the Size node itself, so reading its value from the client fails with
		// Bad_NodeIdUnknown.
		ts.nodeManager.deleteNode(broken.getSizeNode(), true, false);
		FileTypeImpl notFile = (FileTypeImpl) ts.client.getAddressSpace().getNode(broken.getNodeId());
		try {
			notFile.open(FileTypeOpenMode.Read);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("was not found"));
		}
		try {
			notFile.readSizeValue();
			fail();
		} catch (StatusException e) {
			assertStatus(StatusCodes.Bad_NodeIdUnknown, e);
		}
	}
}
