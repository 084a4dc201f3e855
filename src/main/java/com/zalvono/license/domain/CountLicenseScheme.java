/*
 * Holds a licensed count and checks a supplied count against it; disabling yields a zero-count
 * copy, and equality and hashing rest on the count alone.
 */
package com.zalvono.license.domain;

/**
 * This LicenseScheme uses the count scheme. A Count license is valid while the checked count does not exceed the
 * licensed count.
 *
 */
public class CountLicenseScheme implements LicenseScheme {
  public final long count;

  public CountLicenseScheme(long count) {
    this.count = count;
  }

  @Override
  public LicenseScheme disable() {
    // With count 0, any check with a positive count fails: data count 1 gives 1 <= 0, which is
    // false.
    return new CountLicenseScheme(0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CountLicenseScheme that = (CountLicenseScheme) o;

    return count == that.count;
  }

  @Override
  public LicenseSchemeType getType() {
    return LicenseSchemeType.Count;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(count);
  }

  @Override
  public boolean isValid(LicenseSchemeCheckData data) {
    // Null data means no count was supplied, as when License.invalidTypes is given an empty map,
    // and counts as valid.
    if (data == null) {
      return true;
    }

    // Non-null data must be CountLicenseSchemeCheckData or the cast throws ClassCastException;
    // against a limit of 5, a check of 5 passes and 6 fails.
    CountLicenseSchemeCheckData checkData = (CountLicenseSchemeCheckData) data;
    return checkData.count <= count;
  }

  @Override
  public String toString() {
    return "CountLicenseScheme{" +
        "count=" + count +
        '}';
  }

  public static class CountLicenseSchemeCheckData implements LicenseSchemeCheckData {
    public final long count;

    public CountLicenseSchemeCheckData(long count) {
      this.count = count;
    }
  }
}
