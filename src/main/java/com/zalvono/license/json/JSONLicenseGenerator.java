/*
 * Turns a License into a JSON string with a fixed layout: top-level keys in insertion order and
 * scheme entries sorted by name. JSONLicenseParser regenerates this text to check signatures, so
 * any change to key names, key order or value formats changes the bytes being verified.
 */
package com.zalvono.license.json;

import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.ExpirationLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Generates JSON payloads for a license
 */
public class JSONLicenseGenerator {
  /**
   * Generates a JSON formatted String representing the license.
   *
   * @param license The license.
   * @return The license JSON.
   */
  public static String generate(License license) {
    // LinkedHashMap keeps keys in the order they are put (id, companyName, timestamp, features,
    // schemes, signature), which fixes the byte order of the output.
    Map<String, Object> licenseObject = new LinkedHashMap<>();
    licenseObject.put("id", license.id.toString());
    licenseObject.put("companyName", license.companyName);
    if (license.timestamp != null) {
      licenseObject.put("timestamp", license.timestamp);
    }

    List<String> features = new ArrayList<>(license.features);
    licenseObject.put("features", features);

    // TreeMap orders schemes by type name, so the output does not depend on the iteration order of
    // license.schemes.
    SortedMap<String, Map<String, Object>> schemes = new TreeMap<>();
    licenseObject.put("schemes", schemes);
    for (LicenseSchemeType type : license.schemes.keySet()) {
      Map<String, Object> schemeData = new LinkedHashMap<>();
      if (type == LicenseSchemeType.Expiration) {
        ExpirationLicenseScheme expirationScheme = (ExpirationLicenseScheme) license.schemes.get(type);
        schemeData.put("expiration", expirationScheme.expiration.toString());
      } else if (type == LicenseSchemeType.Count) {
        CountLicenseScheme countScheme = (CountLicenseScheme) license.schemes.get(type);
        schemeData.put("count", countScheme.count);
      }

      schemes.put(type.toString(), schemeData);
    }

    // Left out when null; this is how the parser produces the unsigned text it verifies against.
    if (license.signature != null) {
      licenseObject.put("signature", license.signature);
    }

    return Mapper.serialize(licenseObject);
  }
}
