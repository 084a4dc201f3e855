package com.zalvono.license.network;

import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.License;

/**
 * Downloads a license from a licensing server.
 *
 */
public interface NetworkLicenseSystem {
    /**
     * Returns the license, or throws LicenseException on any failure.
     */
    License download() throws LicenseException;
}
