/*
 * Holds an immutable bit set of opc.tcp message security modes. Instances are built only through
 * make, so each one passes through intern(). Equality and hashing look only at the bits.
 */
package com.tridium.opcUaCore;

import javax.baja.sys.BBitString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The opc.tcp message security modes a server offers, as flags:
 * 1 = None, 2 = Sign, 4 = SignAndEncrypt.
 *
 * @see OpcUaSecurityMode#makeSecurityModes(BOpcTcpSecurityModes, BOpcTcpSecurityPolicies)
 */
public final class BOpcTcpSecurityModes
    extends BBitString
{
  /**
   * The only way to get an instance; the result of intern() is cast back to this class.
   */
  public static BOpcTcpSecurityModes make( int bits )
  {
    return (BOpcTcpSecurityModes) new BOpcTcpSecurityModes(bits).intern();
  }

  private BOpcTcpSecurityModes( int bits )
  {
    this.bits = bits;
  }

  public int getBits()
  {
    return bits;
  }

  public int hashCode() { return bits; }

  /**
   * Compares only the flag bits, which matches hashCode returning the bits themselves.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof BOpcTcpSecurityModes)
      return ((BOpcTcpSecurityModes) obj).bits == bits;
    return false;
  }

  public static final int NONE             = 0x01;
  public static final int SIGN             = 0x02;
  public static final int SIGN_AND_ENCRYPT = 0x04;

  /**
   * All three flags together, 0x01 | 0x02 | 0x04 = 7, so the default offers None, Sign and
   * SignAndEncrypt.
   */
  public static final BOpcTcpSecurityModes DEFAULT = make( NONE | SIGN | SIGN_AND_ENCRYPT );

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOpcTcpSecurityModes.class);

  private final int bits;
}
