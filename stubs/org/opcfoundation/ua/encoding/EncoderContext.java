// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.core.EncodeableSerializer;
import org.opcfoundation.ua.encoding.binary.IEncodeableSerializer;

/** What encoding needs to know: the namespace and server tables and the structure serializer. */
public class EncoderContext {

  private NamespaceTable namespaceTable = new NamespaceTable();
  private ServerTable serverTable = new ServerTable();

  public NamespaceTable getNamespaceTable() {
    return namespaceTable;
  }

  public void setNamespaceTable(NamespaceTable namespaceTable) {
    this.namespaceTable = namespaceTable;
  }

  public ServerTable getServerTable() {
    return serverTable;
  }

  public void setServerTable(ServerTable serverTable) {
    this.serverTable = serverTable;
  }

  /** The global registry of structure classes and their ids. */
  public IEncodeableSerializer getEncodeableSerializer() {
    // Always the global registry; the stack's context lets you set another serializer.
    return EncodeableSerializer.getInstance();
  }
}
