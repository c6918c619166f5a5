// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * The context of an operation, such as the user and locale that text is made for.
 */
public interface Context
{
}
