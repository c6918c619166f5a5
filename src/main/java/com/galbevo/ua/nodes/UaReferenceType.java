package com.galbevo.ua.nodes;

import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * A ReferenceType node of the address space.
 */
public interface UaReferenceType extends UaType {

  /**
   * The InverseName attribute of the reference type.
   */
  LocalizedText getInverseName();

  /**
   * The Symmetric attribute of the reference type.
   */
  Boolean getSymmetric();

  /**
   * The name of the reference as seen from the target; for symmetric types the forward name serves
   * both ways.
   */
  void setInverseName(LocalizedText inverseName);

  /**
   * A symmetric reference reads the same from both ends.
   */
  void setSymmetric(Boolean symmetric);
}
