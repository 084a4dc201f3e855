/*
 * Tests the round trip between store and load in DefaultFileLicenseSystem, and the message load
 * gives for a file it cannot parse. Each test uses a random id in a fresh temporary directory.
 */
package com.zalvono.license.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvono.license.LicenseException;
import com.zalvono.license.UnexepctedLicenseException;
import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;
import com.zalvono.license.json.JSONLicenseGenerator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultFileLicenseSystemTest {
  private final UUID id = UUID.randomUUID();

  @TempDir
  Path dir;

  @Test
  void storeWritesTheLicenseFileThatLoadThenChecks() throws Exception {
    // This subdirectory does not exist yet, so store must create it for the later readString to
    // succeed.
    Path directory = dir.resolve("licenses");
    DefaultFileLicenseSystem system = new DefaultFileLicenseSystem(id, directory);
    // With no file present, load returns null rather than throwing.
    assertNull(system.load());

    License license = new License(id, 1234L, "MAYCAQECAQE=", "Acme",
        License.schemes(LicenseSchemeType.Count, new CountLicenseScheme(5)), License.features());
    system.store(license);
    // The file is named by the id plus .license and holds exactly the generator's JSON.
    assertEquals(JSONLicenseGenerator.generate(license), Files.readString(directory.resolve(id + ".license")));
    // The stored license carries a signature that does not verify, so loading it back fails the
    // check.
    assertEquals("Your license file appears to be corrupt", assertThrows(LicenseException.class, system::load).getMessage());
  }

  @Test
  void loadNamesAFileThatIsNotJSON() throws Exception {
    Files.writeString(dir.resolve(id + ".license"), "not json");
    UnexepctedLicenseException e = assertThrows(UnexepctedLicenseException.class, new DefaultFileLicenseSystem(id, dir)::load);
    // The message of the parse failure includes the file name, the id plus .license.
    assertTrue(e.getMessage().contains("License file : " + id + ".license"), e.getMessage());
  }
}
