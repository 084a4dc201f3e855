/*
 * Rebuilds a License from JSON and accepts it only if its DSA signature checks out. parse reads
 * the top-level fields and each scheme through readValue, which turns a missing value into
 * LicenseException. It then builds the License, and verifySignature regenerates the JSON without
 * the signature via JSONLicenseGenerator, hashes it with MD5 and checks the stored signature over
 * that digest with the public key. Any change to the generator's output therefore changes what is
 * verified.
 */
package com.zalvono.license.json;

import com.zalvono.license.LicenseException;
import com.zalvono.license.LicensePublicKey;
import com.zalvono.license.UnexepctedLicenseException;
import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.ExpirationLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseScheme;
import com.zalvono.license.domain.LicenseSchemeType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility which populates a license object from a json string.
 */
public class JSONLicenseParser {
  private static final Logger logger = LoggerFactory.getLogger(JSONLicenseParser.class);

  /**
   * Parses the license from the JSON payload.
   *
   * @param json The JSON formatted String.
   * @return The license.
   * @throws LicenseException If the read fails for some reason.
   */
  public static License parse(String json) throws LicenseException {
    Map<String, Object> licenseObject = Mapper.deserialize(json);

    UUID idFromFile = readUUID(licenseObject, "id");
    String signatureFromFile = readValue(licenseObject, "signature");
    String companyName = readValue(licenseObject, "companyName");
    // Mapper is configured to read JSON integers as Long, which this assignment and the count
    // unboxing below rely on.
    Long timestamp = readValue(licenseObject, "timestamp");
    Map<String, Map<String, Object>> schemes = readValue(licenseObject, "schemes");

    SortedMap<LicenseSchemeType, LicenseScheme> licenseSchemes = new TreeMap<>();
    for (String typeName : schemes.keySet()) {
      // valueOf throws IllegalArgumentException for a key that is not the exact name of a
      // LicenseSchemeType constant.
      LicenseSchemeType type = LicenseSchemeType.valueOf(typeName);
      Map<String, Object> schemeData = schemes.get(typeName);
      // A valid type other than Expiration or Count is skipped and no scheme is added for it.
      if (type == LicenseSchemeType.Expiration) {
        // The value must be an ISO yyyy-MM-dd date string, otherwise LocalDate.parse throws.
        LocalDate expiration = LocalDate.parse(readValue(schemeData, "expiration"));
        licenseSchemes.put(type, new ExpirationLicenseScheme(expiration));
      } else if (type == LicenseSchemeType.Count) {
        long count = readValue(schemeData, "count");
        licenseSchemes.put(type, new CountLicenseScheme(count));
      }
    }

    List<String> features = readValue(licenseObject, "features");
    if (features == null) {
      features = new ArrayList<>();
    }

    // The TreeSet sorts features and drops duplicates; since the generator writes them in set
    // order, the verified text lists them sorted.
    License license = new License(idFromFile, timestamp, signatureFromFile, companyName, licenseSchemes, new TreeSet<>(features));
    verifySignature(license);
    return license;
  }

  private static UUID readUUID(Map<String, Object> object, String key) {
    String value = readValue(object, key);
    try {
      // A malformed id surfaces as LicenseException rather than IllegalArgumentException.
      return UUID.fromString(value);
    } catch (IllegalArgumentException e) {
      throw new LicenseException("Invalid license");
    }
  }

  /**
   * Reads a required value from the license object; a missing value makes the license invalid.
   */
  private static <T> T readValue(Map<String, Object> object, String key) {
    T value;
    try {
      // The cast is unchecked, so a wrong value type is not detected here but at the caller's
      // assignment. This catch is reached when object itself is null, as when Mapper could not
      // parse the JSON.
      value = (T) object.get(key);
    } catch (Exception e) {
      throw new UnexepctedLicenseException("An unexpected exception occurred when attempting to read a the key [" + key + "] from the license file.", object, e);
    }

    // Missing keys and explicit JSON nulls are treated alike.
    if (value == null) {
      throw new LicenseException("Invalid license");
    }

    return value;
  }

  /**
   * Verifies the signature against the MD5 digest of the license JSON generated without its signature.
   */
  private static void verifySignature(License fromFile) {
    String signatureFromFile = fromFile.signature;
    // The same fields with the signature set to null, so the generator omits the signature key and
    // yields the text the signature must match.
    fromFile = new License(fromFile.id, fromFile.timestamp, null, fromFile.companyName, fromFile.schemes, fromFile.features);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DigestOutputStream dos = null;
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      dos = new DigestOutputStream(baos, md5);
      // Writing through the DigestOutputStream feeds the JSON bytes to md5 as they pass into baos.
      dos.write(JSONLicenseGenerator.generate(fromFile).getBytes(StandardCharsets.UTF_8));
      dos.flush();

      Signature publicSignature = Signature.getInstance("SHA1withDSA");
      publicSignature.initVerify(LicensePublicKey.KEY);
      // The signature is checked over the 16-byte MD5 digest, not over the JSON text itself.
      publicSignature.update(md5.digest());
      // Text that is not valid Base64 makes decode throw IllegalArgumentException, which the catch
      // below wraps.
      if (!publicSignature.verify(Base64.getDecoder().decode(signatureFromFile))) {
        throw new LicenseException("Your license file appears to be corrupt");
      }
    } catch (Exception e) {
      // Keeps the corrupt-signature message instead of wrapping it a second time.
      if (e instanceof LicenseException) {
        throw (LicenseException) e;
      }

      throw new LicenseException("Unable to read your license file", e);
    } finally {
      try {
        baos.close();
      } catch (IOException e) {
        logger.error("Unable to close file streams", e);
      }
      if (dos != null) {
        try {
          dos.close();
        } catch (IOException e) {
          logger.error("Unable to close file streams", e);
        }
      }
    }
  }
}
