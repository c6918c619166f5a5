/*
 * Keeps a summary node whose components include one diagnostics object per tracked session, plus
 * two array variables that mirror those objects' current values. addSession and removeSession
 * change the component list, register or drop this node as a listener of the session, and then
 * rebuild both arrays. clear drops every diagnostics component and rebuilds them, and
 * onSessionChanged rebuilds them so the arrays follow later value changes. Every caller of the
 * private rebuild is synchronized on this node, so a rebuild never overlaps a membership change.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.Session;
import com.galbevo.ua.server.SessionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.SessionDiagnosticsDataType;
import org.opcfoundation.ua.core.SessionSecurityDiagnosticsDataType;

/**
 * A SessionsDiagnosticsSummaryType node: lists the diagnostics object of every session (while the
 * server diagnostics are enabled) and the arrays of their diagnostics values.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2026")
public class SessionsDiagnosticsSummaryTypeNode extends BaseObjectTypeNode implements SessionListener {

  protected SessionsDiagnosticsSummaryTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Mandatory
  public UaVariable getSessionDiagnosticsArrayNode() {
    return (UaVariable) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionDiagnosticsArray"));
  }

  /**
   * Throws a RuntimeException when the variable is absent and wraps any StatusException from
   * setValue, so callers only ever see unchecked failures.
   */
  @Mandatory
  public void setSessionDiagnosticsArray(SessionDiagnosticsDataType[] value) {
    final UaVariable node = getSessionDiagnosticsArrayNode();
    if (node == null)
      throw new RuntimeException("Setting SessionDiagnosticsArray failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SessionDiagnosticsArray failed unexpectedly", e);
    }
  }

  @Mandatory
  public UaVariable getSessionSecurityDiagnosticsArrayNode() {
    return (UaVariable) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionSecurityDiagnosticsArray"));
  }

  @Mandatory
  public void setSessionSecurityDiagnosticsArray(SessionSecurityDiagnosticsDataType[] value) {
    final UaVariable node = getSessionSecurityDiagnosticsArrayNode();
    if (node == null)
      throw new RuntimeException("Setting SessionSecurityDiagnosticsArray failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SessionSecurityDiagnosticsArray failed unexpectedly", e);
    }
  }

  /**
   * Lists the diagnostics object of the session under this node and updates the arrays.
   */
  public synchronized void addSession(Session session) {
    final SessionDiagnosticsObjectTypeNode diagnostics = session.getDiagnostics();
    // The containment check keeps a repeated addSession for the same session from adding its
    // diagnostics object twice; a session without a diagnostics object still gets the listener
    // below.
    if (diagnostics != null && !Arrays.asList(getComponents()).contains(diagnostics)) {
      addComponent(diagnostics);
    }
    // Registers this node with the session so that its onSessionChanged can refresh the arrays.
    session.addSessionListener(this);
    updateArrays();
  }

  /**
   * Removes all sessions.
   */
  public synchronized void clear() {
    // Only diagnostics objects are removed; the two array variables, which are components too,
    // stay and are set to zero-length arrays by updateArrays when present.
    for (final UaNode component : getComponents()) {
      if (component instanceof SessionDiagnosticsObjectTypeNode) {
        removeComponent(component);
      }
    }
    updateArrays();
  }

  /**
   * Removes the diagnostics object of the session from this node and updates the arrays.
   */
  public synchronized void removeSession(Session session) {
    final SessionDiagnosticsObjectTypeNode diagnostics = session.getDiagnostics();
    // A null diagnostics object skips the removal, but the listener is still dropped and the
    // arrays rebuilt.
    if (diagnostics != null) {
      removeComponent(diagnostics);
    }
    session.removeSessionListener(this);
    updateArrays();
  }

  @Override
  public void onSessionActivated(Session session) {
  }

  /**
   * Updates the arrays when a listed session changes.
   */
  @Override
  public synchronized void onSessionChanged(Session session) {
    updateArrays();
  }

  @Override
  public void onSessionClosed(Session session) {
  }

  /**
   * Collects the current diagnostics values of the listed sessions into SessionDiagnosticsArray
   * and SessionSecurityDiagnosticsArray.
   */
  private void updateArrays() {
    // Entries follow the order of getComponents, and a session whose value is null or of another
    // type is skipped, so the two arrays can differ in length and the same index need not mean the
    // same session. Example: sessions A and B, with B lacking a security value, give
    // SessionDiagnosticsArray [A, B] but SessionSecurityDiagnosticsArray [A].
    final List<SessionDiagnosticsDataType> sessionDiagnostics = new ArrayList<SessionDiagnosticsDataType>();
    final List<SessionSecurityDiagnosticsDataType> securityDiagnostics = new ArrayList<SessionSecurityDiagnosticsDataType>();
    for (final UaNode component : getComponents()) {
      if (component instanceof SessionDiagnosticsObjectTypeNode) {
        final SessionDiagnosticsObjectTypeNode diagnostics = (SessionDiagnosticsObjectTypeNode) component;
        final Object value = getCurrentValue(diagnostics.getSessionDiagnosticsNode());
        if (value instanceof SessionDiagnosticsDataType) {
          sessionDiagnostics.add((SessionDiagnosticsDataType) value);
        }
        final Object securityValue = getCurrentValue(diagnostics.getSessionSecurityDiagnosticsNode());
        if (securityValue instanceof SessionSecurityDiagnosticsDataType) {
          securityDiagnostics.add((SessionSecurityDiagnosticsDataType) securityValue);
        }
      }
    }
    // The null checks keep the setters from throwing when an optional array variable was not
    // built; an empty list becomes a zero-length array, not null.
    if (getSessionDiagnosticsArrayNode() != null) {
      setSessionDiagnosticsArray(sessionDiagnostics.toArray(new SessionDiagnosticsDataType[0]));
    }
    if (getSessionSecurityDiagnosticsArrayNode() != null) {
      setSessionSecurityDiagnosticsArray(securityDiagnostics.toArray(new SessionSecurityDiagnosticsDataType[0]));
    }
  }

  /**
   * Unwraps three nested getValue levels, returning null when the variable or either outer level
   * is null, so callers can test the result with instanceof alone.
   */
  private static Object getCurrentValue(UaVariable variable) {
    if (variable == null || variable.getValue() == null || variable.getValue().getValue() == null) {
      return null;
    }
    return variable.getValue().getValue().getValue();
  }
}
