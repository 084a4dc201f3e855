package com.zalvono.license.domain;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * This class contains all the information that is expected to be included in a License, including its signature.
 * Its schemes can be checked with {@link #invalidTypes(Map)}.
 *
 */
public class License {
  public final String companyName;

  public final SortedSet<String> features;

  public final UUID id;

  public final SortedMap<LicenseSchemeType, LicenseScheme> schemes;

  public final String signature;

  public final Long timestamp;

  public License(UUID id, Long timestamp, String signature, String companyName, SortedMap<LicenseSchemeType, LicenseScheme> schemes, SortedSet<String> features) {
    this.id = id;
    this.timestamp = timestamp;
    this.signature = signature;
    this.companyName = companyName;
    // Copying into new sorted collections means later changes to the caller's map or set do not
    // affect this license; the scheme map must be non-null and its keys non-null.
    this.schemes = Collections.unmodifiableSortedMap(new TreeMap<>(schemes));
    // The features set must be non-null, and duplicate features are collapsed by the set.
    this.features = Collections.unmodifiableSortedSet(new TreeSet<>(features));
  }

  /**
   * Helper method used to easily build the scheme map.
   *
   * @param type   The type.
   * @param scheme The scheme.
   * @return The new scheme map as a Sorted Map.
   */
  public static SortedMap<LicenseSchemeType, LicenseScheme> schemes(LicenseSchemeType type, LicenseScheme scheme) {
    SortedMap<LicenseSchemeType, LicenseScheme> map = new TreeMap<>();
    map.put(type, scheme);
    return map;
  }

  /**
   * Helper method used to easily build the scheme map.
   *
   * @param type   The type.
   * @param scheme The scheme.
   * @param type2   The type.
   * @param scheme2 The scheme.
   * @return The new scheme map as a Sorted Map.
   */
  public static SortedMap<LicenseSchemeType, LicenseScheme> schemes(LicenseSchemeType type, LicenseScheme scheme, LicenseSchemeType type2, LicenseScheme scheme2) {
    SortedMap<LicenseSchemeType, LicenseScheme> map = new TreeMap<>();
    map.put(type, scheme);
    // When both types are equal, the second scheme replaces the first.
    map.put(type2, scheme2);
    return map;
  }

  /**
   * Helper method that moves a String array into a Sorted Set.
   *
   * @param features The array of features.
   * @return The sorted string set.
   */
  public static SortedSet<String> features(String... features) {
    return new TreeSet<>(Arrays.asList(features));
  }

  /**
   * Returns a new license with the same id, signature and features but every scheme disabled, so
   * the signature no longer matches the scheme contents.
   */
  public License disable() {
    SortedMap<LicenseSchemeType, LicenseScheme> disabledSchemes = new TreeMap<>();
    for (LicenseSchemeType type : schemes.keySet()) {
      disabledSchemes.put(type, schemes.get(type).disable());
    }

    return new License(id, timestamp, signature, companyName, disabledSchemes, features);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof License)) {
      return false;
    }
    License license = (License) o;
    // Both scheme and feature collections are sorted, so equality does not depend on insertion
    // order.
    return Objects.equals(companyName, license.companyName) &&
        Objects.equals(features, license.features) &&
        Objects.equals(id, license.id) &&
        Objects.equals(schemes, license.schemes) &&
        Objects.equals(signature, license.signature) &&
        Objects.equals(timestamp, license.timestamp);
  }

  @Override
  public int hashCode() {
    return Objects.hash(companyName, features, id, schemes, signature, timestamp);
  }

  /**
   * Returns an empty set when every scheme passes or the license has no schemes. The types are
   * taken from each scheme itself rather than from the map keys.
   */
  public Set<LicenseSchemeType> invalidTypes(Map<LicenseSchemeType, LicenseSchemeCheckData> data) {
    Set<LicenseSchemeType> invalid = new HashSet<>();
    for (LicenseScheme scheme : this.schemes.values()) {
      // A type missing from the map gives null, which each scheme handles in its own way.
      LicenseSchemeCheckData d = data.get(scheme.getType());
      if (!scheme.isValid(d)) {
        invalid.add(scheme.getType());
      }
    }

    return invalid;
  }

  /**
   * String builder method used to help when logging the License object.
   *
   * @return The license as a string.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("License{");
    sb.append("companyName='").append(companyName).append('\'');
    sb.append(", features=").append(features);
    sb.append(", id=").append(id);
    sb.append(", schemes=").append(schemes);
    sb.append(", signature='").append(signature).append('\'');
    sb.append(", timestamp=").append(timestamp);
    // This appends Object's identity string, so two equal licenses still print differently.
    sb.append("} ").append(super.toString());
    return sb.toString();
  }

}
