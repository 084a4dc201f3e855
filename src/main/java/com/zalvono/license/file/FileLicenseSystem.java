package com.zalvono.license.file;

import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.License;

/**
 * Manages the file system based license for a company.
 */
public interface FileLicenseSystem {
  /**
   * Loads the license from the file system.
   *
   * @return The license.
   * @throws LicenseException If the license file is invalid or something else goes wrong.
   */
  License load()
      throws LicenseException;

  /**
   * Writes out the license to the file system.
   *
   * @param license The license.
   * @throws LicenseException If the license file could not be written.
   */
  void store(License license)
      throws LicenseException;
}
