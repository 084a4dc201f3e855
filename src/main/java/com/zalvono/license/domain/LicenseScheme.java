package com.zalvono.license.domain;

/**
 * This interface is implemented by both the Count and Expiration Schemes. It allows the code to check a scheme of the
 * License against check data and to produce a disabled copy of the scheme.
 *
 */
public interface LicenseScheme {
  /**
   * Returns a copy that fails isValid, leaving this instance unchanged.
   */
  LicenseScheme disable();

  LicenseSchemeType getType();

  /**
   * Data may be null when no check data exists for this scheme type.
   */
  boolean isValid(LicenseSchemeCheckData data);
}
