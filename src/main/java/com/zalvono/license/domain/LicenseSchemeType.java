package com.zalvono.license.domain;

/**
 * This enum contains the defined License schemes: Count and Expiration.
 *
 */
public enum LicenseSchemeType {
  /**
   * Declaration order sets the key order in the license's sorted scheme map.
   */
  Count,
  Expiration
}
