// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * An object that can be the value of a named slot.
 */
public abstract class BValue
  extends BObject
{
}
