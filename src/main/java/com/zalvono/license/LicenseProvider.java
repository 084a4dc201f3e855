package com.zalvono.license;

import com.zalvono.license.domain.License;

/**
 * This interface defines methods for retrieving a {@link License}.
 *
 */
public interface LicenseProvider {
  /**
   * @return the current license.
   */
  License getLicense();
}
