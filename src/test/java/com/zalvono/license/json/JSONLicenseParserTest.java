/*
 * Covers each way JSONLicenseParser.parse refuses its input and the message tied to each.
 * licenseJson varies only the id and the signature, and parseError returns the message of the
 * LicenseException that parse must throw.
 */
package com.zalvono.license.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalvono.license.LicenseException;
import com.zalvono.license.UnexepctedLicenseException;

import org.junit.jupiter.api.Test;

class JSONLicenseParserTest {
  /**
   * A well-formed DSA signature (the DER encoding of r=1, s=1) that does not verify.
   */
  private static final String UNVERIFIED_SIGNATURE = "MAYCAQECAQE=";

  /**
   * Builds license JSON in the generator's field order; every field except the id and the
   * signature text is fixed.
   */
  private static String licenseJson(String id, String signature) {
    return "{\"id\":\"" + id + "\",\"companyName\":\"Acme\",\"timestamp\":1234,\"features\":[\"reports\"],"
        + "\"schemes\":{\"Count\":{\"count\":5},\"Expiration\":{\"expiration\":\"2030-01-31\"}},\"signature\":\"" + signature + "\"}";
  }

  private static String parseError(String json) {
    return assertThrows(LicenseException.class, () -> JSONLicenseParser.parse(json)).getMessage();
  }

  @Test
  void parseRefusesALicenseWhoseSignatureDoesNotVerify() {
    assertEquals("Your license file appears to be corrupt",
        parseError(licenseJson("6f1e2a4c-0b7d-4c1e-9a55-3d2f8e7b1c90", UNVERIFIED_SIGNATURE)));
  }

  @Test
  void parseRefusesMissingFieldsAndIdsThatAreNoUUID() {
    // Removing companyName yields Invalid license instead of the corrupt-file message this
    // signature would otherwise cause, so the missing field is reported first. An id that is not a
    // UUID gets the same message.
    assertEquals("Invalid license", parseError(licenseJson("6f1e2a4c-0b7d-4c1e-9a55-3d2f8e7b1c90", UNVERIFIED_SIGNATURE)
        .replace("\"companyName\":\"Acme\",", "")));
    assertEquals("Invalid license", parseError(licenseJson("not-a-uuid", UNVERIFIED_SIGNATURE)));
  }

  @Test
  void parseRefusesASignatureThatCannotBeDecoded() {
    // A signature that is not Base64 fails at decoding, which has its own message, apart from a
    // signature that decodes but does not verify.
    assertEquals("Unable to read your license file", parseError(licenseJson("6f1e2a4c-0b7d-4c1e-9a55-3d2f8e7b1c90", "not base64!")));
  }

  @Test
  void parseRefusesTextThatIsNotJSON() {
    // Text that is not JSON at all raises UnexepctedLicenseException, which the file test also
    // sees.
    assertThrows(UnexepctedLicenseException.class, () -> JSONLicenseParser.parse("not json"));
  }
}
