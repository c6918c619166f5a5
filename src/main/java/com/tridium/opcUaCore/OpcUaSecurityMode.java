/*
 * Expands a Niagara security-mode bit set and a policy bit set into the list of SecurityMode
 * entries an endpoint offers, pairing each enabled message mode with each enabled policy.
 */
package com.tridium.opcUaCore;

import java.util.ArrayList;

import org.opcfoundation.ua.transport.security.SecurityMode;

public class OpcUaSecurityMode
{
  public static SecurityMode[] makeSecurityModes( BOpcTcpSecurityModes secMode, BOpcTcpSecurityPolicies secPol )
  {
    ArrayList<SecurityMode> list = new ArrayList<SecurityMode>();
    int secModeBits = secMode.getBits();
    int secPolBits = secPol.getBits();
    
    // mode bits: 1 = none, 2 = sign, 4 = sign and encrypt
    if( secModeBits == 0 || (secModeBits & 1) != 0 )
    {
      // An empty mode set falls back to NONE, and NONE never depends on the policy bits.
      list.add( SecurityMode.NONE );
    }
    
    // policy bits: 1 = Basic128Rsa15, 2 = Basic256, 4 = Basic256Sha256
    if( (secModeBits & 2) != 0 )
    {
      // For example, mode bits 6 with policy bits 5 give BASIC128RSA15_SIGN and
      // BASIC256SHA256_SIGN, then their two SIGN_ENCRYPT counterparts, and no NONE.
      if( (secPolBits & 1) != 0 )
        list.add( SecurityMode.BASIC128RSA15_SIGN );
      if( (secPolBits & 2) != 0 )
        list.add( SecurityMode.BASIC256_SIGN );
      if( (secPolBits & 4) != 0 )
        list.add( SecurityMode.BASIC256SHA256_SIGN );
    }
     
    if( (secModeBits & 4) != 0 )
    {
      if( ( secPolBits & 1 ) != 0 )
        list.add( SecurityMode.BASIC128RSA15_SIGN_ENCRYPT );      
      if( ( secPolBits & 2 ) != 0 )
        list.add( SecurityMode.BASIC256_SIGN_ENCRYPT );      
      if( ( secPolBits & 4 ) != 0 )
        list.add( SecurityMode.BASIC256SHA256_SIGN_ENCRYPT );
    }
          
    // Entries come in this order: NONE, then sign, then sign-and-encrypt. Sign modes with no
    // policy bits set add nothing.
    return list.toArray( new SecurityMode[list.size()] );
  } 
}
