/*
 * Pins the exact JSON text that JSONLicenseGenerator produces: a fixed field order, sorted
 * features and scheme keys, and the omission of a null timestamp and signature.
 */
package com.zalvono.license.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.ExpirationLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;

import java.time.LocalDate;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class JSONLicenseGeneratorTest {
  private static final UUID ID = UUID.fromString("6f1e2a4c-0b7d-4c1e-9a55-3d2f8e7b1c90");

  @Test
  void generateWritesEveryField() {
    License license = new License(ID, 1234L, "c2ln", "Acme",
        License.schemes(LicenseSchemeType.Expiration, new ExpirationLicenseScheme(LocalDate.of(2030, 1, 31)),
            LicenseSchemeType.Count, new CountLicenseScheme(5)),
        License.features("reports", "export"));
    // Fields come out as id, companyName, timestamp, features, schemes, signature. Features given
    // as reports, export and schemes given as Expiration, Count both appear sorted, and the date
    // is written as yyyy-MM-dd.
    assertEquals("{\"id\":\"" + ID + "\",\"companyName\":\"Acme\",\"timestamp\":1234,\"features\":[\"export\",\"reports\"],"
        + "\"schemes\":{\"Count\":{\"count\":5},\"Expiration\":{\"expiration\":\"2030-01-31\"}},\"signature\":\"c2ln\"}",
        JSONLicenseGenerator.generate(license));
  }

  @Test
  void generateLeavesOutNullTimestampAndSignature() {
    License license = new License(ID, null, null, "Acme", new TreeMap<>(), License.features());
    // A null timestamp and signature leave their keys out entirely, while empty features and
    // schemes still appear as [] and {}.
    assertEquals("{\"id\":\"" + ID + "\",\"companyName\":\"Acme\",\"features\":[],\"schemes\":{}}",
        JSONLicenseGenerator.generate(license));
  }
}
