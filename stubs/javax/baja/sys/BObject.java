// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * The root of the framework's object classes.
 */
public abstract class BObject
{
}
