/*
 * Exception for a license parse failure, carrying a message, a cause and optionally the parsed
 * license map.
 */
package com.zalvono.license;

import java.util.Map;

/**
 * Indicates an unexpected exception occurred parsing a license.
 *
 */
public class UnexepctedLicenseException extends LicenseException {
  public String json;

  public Map<String, Object> licenseObject;

  public UnexepctedLicenseException(String message, Map<String, Object> licenseObject, Throwable cause) {
    super(message, cause);
    this.licenseObject = licenseObject;
  }

  /**
   * This constructor leaves licenseObject null, so readers of it must handle null.
   */
  public UnexepctedLicenseException(String message, Throwable cause) {
    super(message, cause);
  }
}
