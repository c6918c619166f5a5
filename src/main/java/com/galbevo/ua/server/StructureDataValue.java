package com.galbevo.ua.server;

import org.opcfoundation.ua.builtintypes.DataValue;

/**
 * A DataValue that carries the direction in which a value of a structure
 * variable travels between the variable and the component variables of its
 * fields: towards the root (from a field to the structure) or towards the
 * leaves (from the structure to its fields). The direction keeps a change from
 * bouncing back to where it came from.
 */
public class StructureDataValue extends DataValue
{
  /**
   * Copy the value, status and timestamps of a DataValue to a new
   * StructureDataValue.
   *
   * @param value the value to copy
   * @param goingToRoot true, if the value goes from a field to the structure;
   *          false, if it goes from the structure to its fields
   * @return the new value, or null if value is null
   */
  public static DataValue from(DataValue value, boolean goingToRoot) {
    // A missing value stays missing rather than becoming an empty StructureDataValue.
    if (value == null)
      return null;
    return new StructureDataValue(value, goingToRoot);
  }

  private final boolean goingToRoot;

  private StructureDataValue(DataValue value, boolean goingToRoot) {
    // Only the value, the status and both timestamps with their picoseconds carry over. The
    // direction goes on the new object, never on the one passed in.
    super(value.getValue(), value.getStatusCode(), value.getSourceTimestamp(),
        value.getSourcePicoseconds(), value.getServerTimestamp(), value
            .getServerPicoseconds());
    this.goingToRoot = goingToRoot;
  }

  /**
   * @return true, if the value goes from the structure to its fields
   */
  public boolean isGoingToLeaf() {
    // For any instance, exactly one of the two directions is true.
    return !goingToRoot;
  }

  /**
   * @return true, if the value goes from a field to the structure
   */
  public boolean isGoingToRoot() {
    return goingToRoot;
  }
}
