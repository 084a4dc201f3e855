/*
 * Checks how start-up through the Guice module behaves against a local license server that refuses
 * every request. startUpError builds an injector over a temporary directory, the given server URL
 * and a random id, and returns the message of the LicenseException that creation must wrap. The
 * two tests differ only in whether a license file is already in the directory.
 */
package com.zalvono.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;
import com.zalvono.license.file.DefaultFileLicenseSystem;
import com.zalvono.license.guice.LicenseDirectory;
import com.zalvono.license.guice.LicenseId;
import com.zalvono.license.guice.LicenseModule;
import com.zalvono.license.guice.LicenseServerURL;
import com.zalvono.license.network.TestLicenseServer;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultLicenseProviderTest {
  private final UUID id = UUID.randomUUID();

  @TempDir
  Path dir;

  private String startUpError(String url) {
    CreationException e = assertThrows(CreationException.class, () -> Guice.createInjector(new LicenseModule() {
      @Override
      protected void bindLicenseDirectory() {
        bind(Path.class).annotatedWith(LicenseDirectory.class).toInstance(dir);
      }

      @Override
      protected void bindLicenseServerURL() {
        bind(String.class).annotatedWith(LicenseServerURL.class).toInstance(url);
      }

      @Override
      protected void bindUUID() {
        bind(UUID.class).annotatedWith(LicenseId.class).toInstance(id);
      }
    }));
    // Guice reports a failure during injector creation as a CreationException, and its cause must
    // be the library's own LicenseException, whose message is what a user sees.
    return assertInstanceOf(LicenseException.class, e.getCause()).getMessage();
  }

  @Test
  void startUpWithoutALicenseFileEndsInTheServersRefusal() throws Exception {
    try (TestLicenseServer server = new TestLicenseServer(403, "")) {
      // With no file in the directory, start-up turns to the server, and its 403 surfaces as this
      // message naming the URL; exactly one request is made.
      assertEquals(server.url() + " returned an error response. Please contact Acme support for assistance", startUpError(server.url()));
      assertEquals(1, server.queries.size());
    }
  }

  @Test
  void startUpRefusesALicenseFileThatFailsTheCheckWithoutAskingTheServer() throws Exception {
    new DefaultFileLicenseSystem(id, dir).store(new License(id, 1234L, "MAYCAQECAQE=", "Acme",
        License.schemes(LicenseSchemeType.Count, new CountLicenseScheme(5)), License.features()));
    try (TestLicenseServer server = new TestLicenseServer(403, "")) {
      // A stored license whose signature does not verify is refused from the file alone, and the
      // server's empty query list shows that no download followed the failed check.
      assertEquals("Your license file appears to be corrupt", startUpError(server.url()));
      assertEquals(List.of(), server.queries);
    }
  }
}
