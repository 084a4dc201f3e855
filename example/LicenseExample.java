/*
 * One short example of the library's use, as a tool embeds it. Its arguments are the license directory, the license
 * server's URL, the license id and the count to check:
 *
 *   java -cp "target/classes:$(cat target/classpath)" example/LicenseExample.java DIRECTORY URL ID COUNT
 */
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.zalvono.license.LicenseProvider;
import com.zalvono.license.domain.CountLicenseScheme.CountLicenseSchemeCheckData;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;
import com.zalvono.license.guice.LicenseDirectory;
import com.zalvono.license.guice.LicenseId;
import com.zalvono.license.guice.LicenseModule;
import com.zalvono.license.guice.LicenseServerURL;

import java.io.Closeable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

public class LicenseExample {
  public static void main(String[] args) throws Exception {
    LicenseProvider provider;
    try {
      // The license is loaded while the injector is built, so a refusal shows up here rather than
      // at getLicense.
      provider = Guice.createInjector(new LicenseModule() {
        @Override
        protected void bindLicenseDirectory() {
          bind(Path.class).annotatedWith(LicenseDirectory.class).toInstance(Paths.get(args[0]));
        }

        @Override
        protected void bindLicenseServerURL() {
          bind(String.class).annotatedWith(LicenseServerURL.class).toInstance(args[1]);
        }

        @Override
        protected void bindUUID() {
          bind(UUID.class).annotatedWith(LicenseId.class).toInstance(UUID.fromString(args[2]));
        }
      }).getInstance(LicenseProvider.class);
    } catch (CreationException e) {
      // Guice wraps the LicenseException from loading the license in a CreationException, so the
      // user's message is in the cause.
      System.err.println("License refused: " + e.getCause().getMessage());
      System.exit(1);
      // Never reached after exit, but it lets the compiler treat provider as assigned below.
      return;
    }

    License license = provider.getLicense();
    System.out.println(license);
    // Expiration needs no check data. Count passes while the given count is at most the licensed
    // one: 10 of 10 passes, 11 fails.
    System.out.println("Invalid types: " + license.invalidTypes(Map.of(LicenseSchemeType.Count, new CountLicenseSchemeCheckData(Long.parseLong(args[3])))));
    ((Closeable) provider).close();
  }
}
