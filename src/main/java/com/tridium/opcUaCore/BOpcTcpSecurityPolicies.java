/*
 * Holds an immutable bit set of the opc.tcp security policies for signed and encrypted modes. make
 * wraps each value and passes it through intern(). Two instances with the same bits are equal and
 * hash alike.
 */
package com.tridium.opcUaCore;

import javax.baja.sys.BBitString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The opc.tcp security policies a server offers for its signed and encrypted
 * modes, as flags: 1 = Basic128Rsa15, 2 = Basic256, 4 = Basic256Sha256.
 *
 * @see OpcUaSecurityMode#makeSecurityModes(BOpcTcpSecurityModes, BOpcTcpSecurityPolicies)
 */
public final class BOpcTcpSecurityPolicies
    extends BBitString
{
  /**
   * The private constructor leaves this as the only factory; it returns the interned instance,
   * cast back to this class.
   */
  public static BOpcTcpSecurityPolicies make( int bits )
  {
    return (BOpcTcpSecurityPolicies) new BOpcTcpSecurityPolicies(bits).intern();
  }

  private BOpcTcpSecurityPolicies( int bits )
  {
    this.bits = bits;
  }

  public int getBits()
  {
    return bits;
  }

  public int hashCode() { return bits; }

  /**
   * Equal only to another policy set with identical bits; a mode set with the same bits is never
   * equal, being of a different class.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof BOpcTcpSecurityPolicies)
      return ((BOpcTcpSecurityPolicies) obj).bits == bits;
    return false;
  }

  public static final int BASIC128RSA15  = 0x01;
  public static final int BASIC256       = 0x02;
  public static final int BASIC256SHA256 = 0x04;

  /**
   * Every policy flag set: 0x01 | 0x02 | 0x04 = 7, so DEFAULT also hashes to 7.
   */
  public static final BOpcTcpSecurityPolicies DEFAULT = make( BASIC128RSA15 | BASIC256 | BASIC256SHA256 );

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOpcTcpSecurityPolicies.class);

  private final int bits;
}
