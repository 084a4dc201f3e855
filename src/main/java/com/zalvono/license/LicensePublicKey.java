/*
 * Builds one shared DSA public key once, when the class is first loaded, by Base64-decoding an
 * X.509 encoded key and handing it to the platform key factory.
 */
package com.zalvono.license;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * This class provides the public key for licenses.
 *
 */
public class LicensePublicKey {

  /**
   * The DSA public key. Immutable and reusable.
   */
  public static final PublicKey KEY;

  static {
    try {
      // This is the public DSA key, X.509 encoded
      byte[] keyBytes = Base64.getDecoder().decode("MIIBuDCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYUAAoGBANQUrt1thL2UNGfP1sHrSQzpIijW7OZrCifqPKhuTMrs6uiBtMb8wMB4i5Z+mwZvmOoKzXW4Lew09hlXjWm3rds2gEKNY162PImUsdNmORY6xE2ncZHMI5WGlxYKf3cLLw7tenMclb970ZKEsr/xVQvo/+tOBAWTex0a9Mx/0xoG");
      KeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
      KeyFactory keyFactory = KeyFactory.getInstance("DSA");
      // KEY is assigned only here; any failure in decoding or key generation is rethrown as
      // IllegalStateException, so class initialization fails instead of leaving the key unset.
      KEY = keyFactory.generatePublic(publicKeySpec);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
