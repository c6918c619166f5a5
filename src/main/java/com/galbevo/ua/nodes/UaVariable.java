package com.galbevo.ua.nodes;

import java.util.EnumSet;

import org.opcfoundation.ua.core.AccessLevel;

/**
 * A Variable node of the address space.
 */
public interface UaVariable extends UaInstance, UaValueNode {

  /**
   * Adds a listener that is notified when the value of the variable changes.
   */
  void addDataChangeListener(DataChangeListener listener);

  /**
   * The AccessLevel attribute of the variable.
   */
  EnumSet<AccessLevel> getAccessLevel();

  /**
   * The Historizing attribute of the variable.
   */
  Boolean getHistorizing();

  /**
   * The MinimumSamplingInterval attribute of the variable, in milliseconds.
   */
  Double getMinimumSamplingInterval();

  /**
   * The UserAccessLevel attribute of the variable.
   */
  EnumSet<AccessLevel> getUserAccessLevel();

  /**
   * Removes a listener added with {@link #addDataChangeListener(DataChangeListener)}.
   */
  void removeDataChangeListener(DataChangeListener listener);

  /**
   * AccessLevel applies to every user; UserAccessLevel narrows it for the session user.
   */
  void setAccessLevel(EnumSet<AccessLevel> accessLevel);

  /**
   * Sets whether the server records the history of the value.
   */
  void setHistorizing(Boolean historizing);

  /**
   * In milliseconds, the same unit that the getter reports.
   */
  void setMinimumSamplingInterval(Double minimumSamplingInterval);

  /**
   * It can only narrow AccessLevel, not grant more than it.
   */
  void setUserAccessLevel(EnumSet<AccessLevel> userAccessLevel);
}
