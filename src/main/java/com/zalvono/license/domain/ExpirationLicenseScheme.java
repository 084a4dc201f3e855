/*
 * Holds an end date and treats the license as valid through that whole day by the system default
 * clock; disabling yields a copy that expired yesterday.
 */
package com.zalvono.license.domain;

import java.time.LocalDate;

/**
 * This LicenseScheme uses the Expiration scheme. Expiration licenses have an end date that represents the limit for
 * tools using the license.
 *
 */
public class ExpirationLicenseScheme implements LicenseScheme {
  public final LocalDate expiration;

  public ExpirationLicenseScheme(LocalDate expiration) {
    this.expiration = expiration;
  }

  @Override
  public LicenseScheme disable() {
    return new ExpirationLicenseScheme(LocalDate.now().minusDays(1));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ExpirationLicenseScheme that = (ExpirationLicenseScheme) o;

    // expiration must be non-null, or equals and hashCode throw NullPointerException.
    return expiration.equals(that.expiration);
  }

  @Override
  public LicenseSchemeType getType() {
    return LicenseSchemeType.Expiration;
  }

  @Override
  public int hashCode() {
    return expiration.hashCode();
  }

  @Override
  public boolean isValid(LicenseSchemeCheckData data) {
    // The check data is ignored; with expiration set to today the check passes, and from tomorrow
    // on it fails.
    return expiration.isEqual(LocalDate.now()) || expiration.isAfter(LocalDate.now());
  }

  @Override
  public String toString() {
    return "ExpirationLicenseScheme{" +
        "expiration=" + expiration +
        '}';
  }
}
