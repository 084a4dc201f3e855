package com.zalvono.license;

/**
 * Indicates that a license could not be read, stored, downloaded or verified.
 *
 */
public class LicenseException extends RuntimeException {
  /**
   * The message reaches the user as it stands, e.g. printed on refusal.
   */
  public LicenseException(String message) {
    super(message);
  }

  public LicenseException(String message, Throwable cause) {
    super(message, cause);
  }
}
