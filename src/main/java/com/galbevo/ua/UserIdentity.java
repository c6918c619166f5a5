package com.galbevo.ua;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;
import org.opcfoundation.ua.encoding.binary.BinaryEncoder;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.PrivKey;
import org.opcfoundation.ua.transport.security.SecurityAlgorithm;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UserIdentity determines the user credentials (or other user identification)
 * used for authentication and authorization.
 *
 * A newly created UserIdentity is anonymous by default.
 */
public class UserIdentity extends SecureIdentity {

  private static Logger logger = LoggerFactory
      .getLogger(UserIdentity.class);

  /**
   * Maps policy ids to UserTokenPolicies (e.g.
   * UserTokenPolicy.ANONYMOUS_11.getPolicyId() ->
   * UserTokenPolicy.ANONYMOUS_11 )
   */
  protected static Map<String, UserTokenPolicy> policyMap = new HashMap<String, UserTokenPolicy>();

  static {
    // initialize the policyMap
    for (final Field f : UserTokenPolicy.class.getDeclaredFields()) {
      // Only static fields of type UserTokenPolicy are mapped; f.get(null) reads a static field,
      // so instance fields of that type would throw and be skipped.
      if (f.getType().equals(UserTokenPolicy.class)) {
        UserTokenPolicy policy = null;
        try {
          policy = (UserTokenPolicy) f.get(null);
        } catch (final IllegalArgumentException e) {
          continue;
        } catch (final IllegalAccessException e) {
          continue;
        }
        // If two constants share a policy id, the one reflected later replaces the earlier entry,
        // and reflection gives no fixed field order.
        UserIdentity.policyMap.put(policy.getPolicyId(), policy);
      }
    }
  }

  /**
   * Get a user token policy for the given policy id
   *
   * @param policyId
   * @return UserTokenPolicy
   * @see UserTokenPolicy#getPolicyId
   */
  public static UserTokenPolicy getUserTokenPolicy(final String policyId) {
    // Returns null for an unknown or null id; decryptPassword turns that null into a
    // SecureIdentityException.
    return UserIdentity.policyMap.get(policyId);
  }

  /**
   * Encrypted password, if encrypted with the Server's certificate
   */
  protected byte[] encryptedPassword;

  /** Issued identity token */
  protected byte[] issuedIdentityToken;

  protected String name = null;
  /**
   * Password of the user
   */
  private String password = null;

  protected UserTokenType type;

  /**
   * Default constructor, which uses an anonymous user.
   */
  public UserIdentity() {
    super();
    type = UserTokenType.Anonymous;
    issuedIdentityToken = null;
  }

  /**
   * Constructor with issued identity token
   *
   * @param issuedIdentityToken
   */
  public UserIdentity(byte[] issuedIdentityToken) {
    super();
    this.issuedIdentityToken = issuedIdentityToken;
    type = UserTokenType.IssuedToken;
  }

  /**
   * Initialize from a certificate & corresponding private key.
   *
   * @param cert
   * @param privKey
   */
  public UserIdentity(final Cert cert, final PrivKey privKey) {
    super(cert, privKey);
    type = UserTokenType.Certificate;
    issuedIdentityToken = null;
  }

  /**
   * Initialize with the given certificate and private key files.
   *
   * @param certificate
   *          certificate file
   * @param privateKey
   *          private key file
   * @param privateKeyPassword
   *          Private Key's password
   * @throws IOException
   * @throws SecureIdentityException
   */
  public UserIdentity(final File certificate, final File privateKey,
      final String privateKeyPassword) throws IOException,
          SecureIdentityException {
    super(certificate, privateKey, privateKeyPassword);
    type = UserTokenType.Certificate;
    issuedIdentityToken = null;
  }

  /**
   * Initialize with a user name / password
   *
   * @param name
   * @param password
   */
  public UserIdentity(final String name, final String password) {
    super();

    /*
     * If either of the arguments is null, throw an exception
     */
    if (name == null) {
      // Both checks run before any field is set, so a UserName identity always has a non-null name
      // and password.
      throw new NullPointerException("name");
    }

    if (password == null) {
      throw new NullPointerException("password");
    }
    this.name = name;
    this.password = password;
    issuedIdentityToken = null;
    type = UserTokenType.UserName;
  }

  /**
   * Initialize with the given certificate and private key URLs.
   *
   * @param certificate
   *          certificate URL
   * @param privateKey
   *          private key URL
   * @param privateKeyPassword
   *          Private Key's password
   * @throws IOException
   * @throws SecureIdentityException
   */
  public UserIdentity(final URL certificate, final URL privateKey,
      final String privateKeyPassword) throws IOException,
          SecureIdentityException {
    super(certificate, privateKey, privateKeyPassword);
    type = UserTokenType.Certificate;
    issuedIdentityToken = null;
  }

  @Override
  public boolean equals(final Object obj) {
    // Strict by default, so a subclass instance never equals a plain UserIdentity through the
    // standard equals.
    return equals(obj, true);
  }

  /**
   * Compare two UserIdentities for equality. The non-strict version does not
   * require the objects to be of the same class.
   *
   * @param obj
   * @param strict
   *          if true, the objects must also be of the same class
   * @return true if the identities are equal
   */
  public boolean equals(final Object obj, final boolean strict) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (strict && (getClass() != obj.getClass())) {
      return false;
    }
    // In non-strict mode the cast throws ClassCastException when obj is not a UserIdentity at all.
    final UserIdentity other = (UserIdentity) obj;
    if (type == null) {
      if (other.type == null) {
        return true;
      } else {
        return false;
      }
    } else {
      if (!type.equals(other.type)) {
        return false;
      } else {
        switch (type) {
        // Certificate identities compare through SecureIdentity.equals; the name and password
        // fields are ignored for them.
        case Certificate:
          if (!super.equals(obj)) {
            return false;
          }
          break;
        case UserName:
          if (name == null) {
            if (other.name != null) {
              return false;
            }
          } else if (!name.equals(other.name)) {
            return false;
          }

          if (password == null) {
            if (other.password != null) {
              return false;
            }
          } else if (!password.equals(other.password)) {
            return false;
          }
          break;
        // Anonymous and IssuedToken identities of the same type are always equal; the issued token
        // bytes are not compared.
        default:
          break;
        }
      }
    }
    return true;
  }

  /**
   * Returns the encrypted password.
   *
   * @return the encrypted password
   */
  public byte[] getEncryptedPassword() {
    return encryptedPassword;
  }

  /**
   * @return the issuedIdentityToken
   */
  public byte[] getIssuedIdentityToken() {
    return issuedIdentityToken;
  }

  /**
   * Returns the user name.
   *
   * @return the user name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the password. Note that the password may not be available, because
   * it can be sent to the server as an encrypted byte array.
   *
   * @return the password
   */
  public String getPassword() {
    return password;
  }

  /**
   * Returns the type of the user authentication.
   *
   * @return the type
   */
  public UserTokenType getType() {
    return type;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Throws NullPointerException when type is null, although equals accepts a null type.
    int result = type.hashCode();

    // Mixes in the same fields that equals compares for each type, so equal identities produce
    // equal hash codes.
    switch (type) {
    case Certificate:
      result = prime * result + super.hashCode();
      break;
    case UserName:
      result = prime * result + (name == null ? 0 : name.hashCode());
      result = prime * result + (password == null ? 0 : password.hashCode());
      break;
    default:
      break;
    }

    return result;
  }

  @Override
  public String toString() {
    String details = null;
    final String typeStr = String.format("Type=%s", type.toString());
    switch (type) {
    case Certificate:
      // Throws NullPointerException if a Certificate identity has no certificate set.
      details = certificate.toString();
      break;
    case UserName:
      // Only the name is shown; the password never appears in the string.
      details = String.format("%s", name);
      break;
    default:
      break;
    }
    if (details == null) {
      return typeStr;
    }
    return typeStr + " - " + details;
  }

  /**
   * Decrypt the password with the application's private keys
   *
   * @param userToken
   *          : uatoken
   * @param applicationIdentity
   * @param serverNonce
   * @param algorithmUri
   * @throws SecureIdentityException
   */
  protected void decryptPassword(final UserIdentityToken userToken,
      final ApplicationIdentity applicationIdentity,
      final byte[] serverNonce,
      final String algorithmUri) throws SecureIdentityException {

    if (UserIdentity.logger.isDebugEnabled()) {
      UserIdentity.logger.debug("decryptPassword: SecurityProvider={}",
          CryptoUtil.getSecurityProviderName());
      UserIdentity.logger.debug("decryptPassword: CryptoProvider={}",
          CryptoUtil.getCryptoProvider());
      UserIdentity.logger.debug("decryptPassword: token={}", userToken);
      UserIdentity.logger.debug("decryptPassword: encryptedPassword={}",
          CryptoUtil.toHex(encryptedPassword));
    }

    SecurityAlgorithm encryptionAlgorithm;

    final UserTokenPolicy policy = UserIdentity
        .getUserTokenPolicy(userToken.getPolicyId());
    if (policy == null) {
      throw new SecureIdentityException("Unknown security policy defined: "
          + "policyId=" + userToken.getPolicyId());
    }

    // An explicit algorithm URI takes precedence over the asymmetric algorithm of the token
    // policy's security policy.
    if ((algorithmUri != null) && !algorithmUri.isEmpty()) {
      encryptionAlgorithm = SecurityAlgorithm.valueOfUri(algorithmUri);
      if (encryptionAlgorithm == null) {
        throw new SecureIdentityException("Unknown encryption algorithm defined: "
            + "algorithmUri=" + algorithmUri);
      }
    } else {
      SecurityPolicy sp;
      try {
        sp = SecurityPolicy.getSecurityPolicy(policy.getSecurityPolicyUri());
      } catch (final ServiceResultException e) {
        throw new SecureIdentityException("Unknown security policy defined: "
            + "policyUri=" + policy.getSecurityPolicyUri(), e);
      }

      // This can be null for a policy without asymmetric encryption, which selects the plain-text
      // branch below.
      encryptionAlgorithm = sp.getAsymmetricEncryptionAlgorithm();
    }

    // encryptedPassword must be non-null here too, or copyOf throws NullPointerException.
    if (encryptionAlgorithm == null) {
      // If the token security policy is None, the password string is in a byte
      // array
      password = new String(Arrays.copyOf(encryptedPassword,
          encryptedPassword.length),
          BinaryEncoder.UTF8);
    } else {
      byte[] decryptedPassword = null;
      // Tries each application key pair in turn and stops at the first that decrypts without an
      // exception, which lets a server holding keys of different sizes accept a password encrypted
      // for any of them.
      for (final KeyPair myPrivKey : applicationIdentity.getCertificates()) {
        try {
          if (UserIdentity.logger.isDebugEnabled()) {
            UserIdentity.logger.debug("decrypt: certificate={}", CryptoUtil
                .toHex(myPrivKey.getCertificate().getEncoded()));
          }

          decryptedPassword = applicationIdentity.decrypt(encryptionAlgorithm,
              encryptedPassword,
              myPrivKey.getPrivateKey());
          UserIdentity.logger.debug("Successfully decrypted with key size {}",
              myPrivKey.getPrivateKey().getPrivateKey()
                  .getModulus().bitLength());
          break;
        } catch (final Exception e) {
          // A failed key is logged and skipped; only when every key fails does the method throw
          // below.
          UserIdentity.logger.info("Failed to decrypt with key size {}",
              myPrivKey.getPrivateKey().getPrivateKey()
                  .getModulus().bitLength(), e);
        }
      }

      if (decryptedPassword == null) {
        throw new SecureIdentityException("Failed to decrypt user password");
      }
      // The decrypted bytes are the password followed by the server nonce. For example, 12
      // decrypted bytes with an 8-byte nonce give a 4-byte password (bytes 0 to 3) and the nonce
      // in bytes 4 to 11.
      byte[] reversedServerNonce;
      try {
        // If the nonce is longer than the decrypted data, the start index is negative and
        // copyOfRange throws ArrayIndexOutOfBoundsException, which is reported as a missing nonce.
        reversedServerNonce = Arrays.copyOfRange(decryptedPassword,
            decryptedPassword.length - serverNonce.length,
            decryptedPassword.length);
      } catch (final ArrayIndexOutOfBoundsException e) {
        throw new SecureIdentityException("Password string does not include server nonce", e);
      }
      // A trailing nonce that differs from the one this server issued rejects the token with
      // Bad_IdentityTokenRejected.
      if (!Arrays.equals(reversedServerNonce, serverNonce)) {
        throw new SecureIdentityException("Invalid server nonce.", StatusCodes.Bad_IdentityTokenRejected);
      }
      // Only the bytes before the nonce become the password, decoded as UTF-8.
      password = new String(
          Arrays.copyOf(decryptedPassword,
              decryptedPassword.length - serverNonce.length),
          BinaryEncoder.UTF8);
    }
  }

}
