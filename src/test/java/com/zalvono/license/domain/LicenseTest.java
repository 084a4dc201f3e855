/*
 * Exercises License.invalidTypes against a license with a count limit and an expiration date, and
 * checks that disable yields a license in which every scheme fails while the original keeps
 * passing.
 */
package com.zalvono.license.domain;

import static com.zalvono.license.domain.LicenseSchemeType.Count;
import static com.zalvono.license.domain.LicenseSchemeType.Expiration;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalvono.license.domain.CountLicenseScheme.CountLicenseSchemeCheckData;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LicenseTest {
  private static License license(long count, LocalDate expiration) {
    // Timestamp and signature stay null because these tests touch only the schemes and features.
    return new License(UUID.randomUUID(), null, null, "Acme",
        License.schemes(Count, new CountLicenseScheme(count), Expiration, new ExpirationLicenseScheme(expiration)),
        License.features("reports"));
  }

  private static Map<LicenseSchemeType, LicenseSchemeCheckData> checkCount(long count) {
    return Map.of(Count, new CountLicenseSchemeCheckData(count));
  }

  @Test
  void invalidTypesChecksCountUpToItsLimitAndExpirationThroughToday() {
    License license = license(10, LocalDate.now());
    // With a limit of 10, a count of 10 passes and 11 fails, so the limit is inclusive; an
    // expiration of today is still valid.
    assertEquals(Set.of(), license.invalidTypes(checkCount(10)));
    assertEquals(Set.of(Count), license.invalidTypes(checkCount(11)));
    // An empty check-data map reports nothing, even though the Count scheme then gets no data to
    // check.
    assertEquals(Set.of(), license.invalidTypes(Map.of()));
  }

  @Test
  void expirationFailsOnceItsDateHasPassed() {
    // Yesterday's date fails Expiration, while a count of 1 stays within the limit of 10.
    assertEquals(Set.of(Expiration), license(10, LocalDate.now().minusDays(1)).invalidTypes(checkCount(1)));
  }

  @Test
  void disableFailsEverySchemeAndLeavesTheOriginal() {
    License license = license(10, LocalDate.now());
    assertEquals(Set.of(Count, Expiration), license.disable().invalidTypes(checkCount(1)));
    assertEquals(Set.of(), license.invalidTypes(checkCount(1)));
  }
}
