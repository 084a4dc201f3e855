package com.zalvono.license.domain;

/**
 * This interface marks the data that is checked against the specification for a specific scheme from the License.
 *
 */
public interface LicenseSchemeCheckData {
}
