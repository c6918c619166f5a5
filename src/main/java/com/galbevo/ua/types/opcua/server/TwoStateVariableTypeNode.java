package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.TwoStateVariableType;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A TwoStateVariableType node: a state that is either true or false. The Id property holds the
 * state and the value of the variable is the text of the state (TrueState or FalseState).
 * <p>
 * The texts are kept in this node as well, since the TrueState and FalseState properties are
 * optional.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=8995")
public class TwoStateVariableTypeNode extends BaseDataVariableTypeNode implements
    TwoStateVariableType {

  /**
   * These are the texts given to the setters. They are used only when the TrueState or FalseState
   * property does not exist.
   */
  private LocalizedText falseState;
  private LocalizedText trueState;

  protected TwoStateVariableTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Shows the text of the current state as the value. The state itself is kept, since the node
   * may get afterCreate again from its parent after the state was set.
   */
  @Override
  public void afterCreate() {
    super.afterCreate();
    // Shows the text of the kept state as the value. This does nothing while Id has no value.
    refreshState();
  }

  @Override
  @Mandatory
  public UaProperty getIdNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Id"));
  }

  @Override
  @Mandatory
  public Boolean isId() {
    final UaVariable node = getIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Id does not exist");
    // The Id property must hold a Boolean, or the cast throws.
    return (Boolean) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setId(Boolean value) {
    // A null state only clears Id. The value text and TransitionTime stay as they were.
    if (value == null) {
      write(getIdNode(), "Id", null);
    } else {
      setId(value.booleanValue(), null);
    }
  }

  /**
   * Sets the state, shows its text as the value and, when the state changes, sets TransitionTime
   * (if that optional property exists).
   *
   * @param value the new state
   * @param transitionTime the time of the change; null for now
   */
  public void setId(boolean value, DateTime transitionTime) {
    final UaVariable idNode = getIdNode();
    // Read before the write below. A missing or empty Id counts as a change, so the first set also
    // sets TransitionTime.
    final boolean changed = idNode == null || idNode.getValue() == null
        || idNode.getValue().isNull() || !Boolean.valueOf(value).equals(isId());
    write(idNode, "Id", Boolean.valueOf(value));
    showState(value);
    // The old TransitionTime is kept when the state does not change. The time is set only if the
    // optional property exists.
    if (changed && getTransitionTimeNode() != null) {
      setTransitionTime(transitionTime == null ? DateTime.currentTime() : transitionTime);
    }
  }

  @Override
  @Optional
  public UaProperty getTransitionTimeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "TransitionTime"));
  }

  @Override
  @Optional
  public DateTime getTransitionTime() {
    final UaVariable node = getTransitionTimeNode();
    if (node == null)
      return null;
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Optional
  public void setTransitionTime(DateTime value) {
    write(getTransitionTimeNode(), "TransitionTime", value);
  }

  @Override
  @Optional
  public UaProperty getTrueStateNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "TrueState"));
  }

  /**
   * The TrueState property, or the text given to this node when the property does not exist.
   */
  @Override
  @Optional
  public LocalizedText getTrueState() {
    final UaVariable node = getTrueStateNode();
    if (node == null)
      return trueState;
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  @Override
  @Optional
  public void setTrueState(LocalizedText value) {
    trueState = value;
    // The field is set first, so getTrueState has the text even without the property. refreshState
    // then shows the text of the current state.
    if (getTrueStateNode() != null) {
      write(getTrueStateNode(), "TrueState", value);
    }
    refreshState();
  }

  public void setTrueState(String text, Locale locale) {
    setTrueState(new LocalizedText(text, locale));
  }

  @Override
  @Optional
  public UaProperty getFalseStateNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "FalseState"));
  }

  /**
   * The FalseState property, or the text given to this node when the property does not exist.
   */
  @Override
  @Optional
  public LocalizedText getFalseState() {
    final UaVariable node = getFalseStateNode();
    if (node == null)
      return falseState;
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  @Override
  @Optional
  public void setFalseState(LocalizedText value) {
    falseState = value;
    // Same order as setTrueState.
    if (getFalseStateNode() != null) {
      write(getFalseStateNode(), "FalseState", value);
    }
    refreshState();
  }

  public void setFalseState(String text, Locale locale) {
    setFalseState(new LocalizedText(text, locale));
  }

  /**
   * Shows the text of the current state again, after a text was changed; nothing while the state
   * is not set.
   */
  private void refreshState() {
    final UaVariable idNode = getIdNode();
    if (idNode != null && idNode.getValue() != null && !idNode.getValue().isNull()) {
      showState(Boolean.TRUE.equals(isId()));
    }
  }

  private void showState(boolean value) {
    try {
      // The value becomes null while no text was given for the current state.
      setValue(value ? getTrueState() : getFalseState());
    } catch (final StatusException e) {
      throw new RuntimeException("Setting the value of " + getBrowseName() + " failed", e);
    }
  }

  private static void write(UaVariable node, String name, Object value) {
    // Optional properties exist only when configured. Writing a missing one is thrown unchecked.
    if (node == null)
      throw new RuntimeException("Setting " + name
          + " failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting " + name + " failed unexpectedly", e);
    }
  }
}
