/*
 * A Niagara bit-string value that records which HTTPS TLS versions are enabled: 0x01 for TLS 1.0
 * and 0x02 for TLS 1.1. The make factories return the shared ALL and EMPTY instances for those
 * masks and interned instances for any other mask. Here an "ordinal" is the bit mask itself, not a
 * position, and the static Support table maps each mask to its tag. The value round-trips as a raw
 * int or a hex string, prints its display tags, and maps to the HttpsSecurityPolicy array the
 * transport uses.
 */
package com.tridium.opcUaCore;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BBitString;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;

@SuppressWarnings("rawtypes")
public final class BOpcHttpsSecurityPolicies
    extends BBitString
{
  public static BOpcHttpsSecurityPolicies make( boolean enabled )
  {
    // true gives both TLS bits (ALL, mask 3); false gives EMPTY (mask 0).
    return enabled ? ALL : EMPTY;
  }
  
  public static BOpcHttpsSecurityPolicies make( int bits )
  {
    // For example, a mask of 3 returns ALL, 0 returns EMPTY, and 1 builds and interns a new
    // instance.
    if( bits == ALL.bits )
    {
      return ALL;  
    }
    else if( bits == EMPTY.bits )
    {
      return EMPTY;
    }
    else
    {
      return (BOpcHttpsSecurityPolicies) new BOpcHttpsSecurityPolicies(bits).intern();
    }
  }
  
  private BOpcHttpsSecurityPolicies( int bits )
  {
    this.bits = bits;
  }
  
  public int getBits()
  {
    return bits;                                     
  }
  
  /**
   * True if any bit of mode is set here. For example, bits 1 with mode 3 gives true, and bits 1
   * with mode 2 gives false.
   */
  public boolean includes( int mode )
  {
    return (this.bits & mode) != 0;                                     
  }
  
  public boolean getBit( int ordinal )
  {
    // The ordinal is used as a mask, so getBit(2) tests TLS 1.1 and getBit(3) is true if either
    // version is on.
    return (bits & ordinal) != 0;                                     
  }
  
  public boolean getBit( String tag )
  {
    return getBit( tagToOrdinal( tag ) );                                     
  }
  
  public int[] getOrdinals()
  {
    return support.getOrdinals();                                     
  }
  
  public boolean isOrdinal( int ordinal )
  {
    return support.isOrdinal( ordinal );                                     
  }
  
  public String getTag( int ordinal )
  {
    return support.getTag( ordinal );                               
  }
  
  public String getDisplayTag( int ordinal, javax.baja.sys.Context cx )
  {
    return support.getDisplayTag( ordinal, cx );                                     
  }
  
  public BBitString getInstance( int[] ordinals )
  {
     // ORs the mask values together. For example, {1, 2} gives 3, which returns ALL, and an empty
     // array gives 0, which returns EMPTY.
     int mask = 0;
     for( int i=0; i<ordinals.length; ++i )
        mask |= ordinals[i];
     return make( mask );
  }
  
  public boolean isTag( String tag )
  {
    return support.isTag( tag );                                     
  }

  public int tagToOrdinal( String tag )
  {
    return support.tagToOrdinal( tag );                                     
  }
  
  public boolean isEmpty() { return bits == 0; }
  
  public boolean isAllPolicies() { return bits == ALL.bits; }
  
  public String getEmptyTag() { return "none"; }

  /**
   * The hash is the raw mask, which keeps it consistent with equals, since equals also compares
   * only the mask.
   */
  public int hashCode() { return bits; }

  public boolean equals(Object obj)
  {
    if (obj instanceof BOpcHttpsSecurityPolicies)
      return ((BOpcHttpsSecurityPolicies) obj).bits == bits;
    return false;
  }
  
  public void encode(DataOutput out) throws IOException { out.writeInt(bits); }

  public BObject decode(DataInput in) throws IOException { return make(in.readInt()); }

  /**
   * Lowercase hex without padding, e.g. 3 becomes "3". decodeFromString parses it back in base 16,
   * and any parse failure becomes an IOException that carries the input text.
   */
  public String encodeToString() { return Integer.toHexString(bits); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Integer.parseInt(s, 16)); }
    catch(Exception e) { throw new IOException("Invalid bits: "+s); }
  }
  
  public String toString(Context cx)
  {
    // Only the two known bits are printed. Each included display tag is followed by a space before
    // the closing brace, and other set bits are ignored.
    if( bits == 0 ) return "{}";
    StringBuffer s = new StringBuffer();
    s.append('{');
    if (includes(TLS1_0)) { s.append(support.getDisplayTag(TLS1_0, cx)); s.append(" "); }
    if (includes(TLS1_1)) { s.append(support.getDisplayTag(TLS1_1, cx)); s.append(" "); }      
    s.append('}');
    return s.toString();
  }
  
  public HttpsSecurityPolicy[] getSupportedPolicies()
  {
    // Only mask 3 yields both policies. Otherwise TLS 1.0 is checked first and a single policy is
    // returned, so a mask of 5 gives TLS 1.0 alone and 0 gives an empty array.
    if( bits == 3 ) { return HttpsSecurityPolicy.ALL; }
    else if( (bits & TLS1_0) != 0 ) { return new HttpsSecurityPolicy[] {HttpsSecurityPolicy.TLS_1_0}; }
    else if( (bits & TLS1_1) != 0 ) { return new HttpsSecurityPolicy[] {HttpsSecurityPolicy.TLS_1_1}; }
    else return new HttpsSecurityPolicy[0];
  }
  
  public static final int TLS1_0          = 0x01; 
  public static final int TLS1_1          = 0x02;  

  public static final BOpcHttpsSecurityPolicies tls1_0    = (BOpcHttpsSecurityPolicies) new BOpcHttpsSecurityPolicies( TLS1_0 ).intern();
  public static final BOpcHttpsSecurityPolicies tls1_1    = (BOpcHttpsSecurityPolicies) new BOpcHttpsSecurityPolicies( TLS1_1 ).intern();
  /**
   * ALL is the same object as DEFAULT, with mask TLS1_0 | TLS1_1 = 3.
   */
  public static final BOpcHttpsSecurityPolicies DEFAULT    = new BOpcHttpsSecurityPolicies( (TLS1_0 | TLS1_1) );
  public static final BOpcHttpsSecurityPolicies EMPTY      = new BOpcHttpsSecurityPolicies(0);
  public static final BOpcHttpsSecurityPolicies ALL        = DEFAULT;

  /**
   * Static fields initialize in declaration order, so DEFAULT is already set when it is passed
   * here. The block below then registers each mask with its tag.
   */
  private static Support support = new Support( DEFAULT );
  static
  {
    support.add( TLS1_0,          "TLS 1.0" );
    support.add( TLS1_1,          "TLS 1.1" );
  }
  
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BOpcHttpsSecurityPolicies.class);
  
  /**
   * The enabled-version mask; only 0x01 and 0x02 carry meaning in this class.
   */
  private int bits;
}
