/*
 * Keeps one license as a JSON file named after the injected license id, inside the injected
 * directory, and moves it between disk and the License domain object. load reads the file, parses
 * and signature-checks it through JSONLicenseParser, then rejects a license whose id differs from
 * the injected one. store serializes with JSONLicenseGenerator and overwrites the file. Both
 * methods synchronize on the instance, so only one load or store runs on it at a time.
 */
package com.zalvono.license.file;

import com.google.inject.Inject;
import com.zalvono.license.LicenseException;
import com.zalvono.license.UnexepctedLicenseException;
import com.zalvono.license.domain.License;
import com.zalvono.license.guice.LicenseDirectory;
import com.zalvono.license.guice.LicenseId;
import com.zalvono.license.json.JSONLicenseGenerator;
import com.zalvono.license.json.JSONLicenseParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Default file system implementation of the FileLicenseSystem system.
 */
public class DefaultFileLicenseSystem implements FileLicenseSystem {
  private final UUID id;

  private final Path licenseFile;

  @Inject
  public DefaultFileLicenseSystem(@LicenseId UUID id, @LicenseDirectory Path directory) {
    this.id = id;
    // For id 123e4567-e89b-12d3-a456-426614174000 this resolves to
    // <directory>/123e4567-e89b-12d3-a456-426614174000.license.
    this.licenseFile = directory.resolve(id.toString() + ".license");
  }

  /**
   * Loads the license from the file system.
   *
   * @return The license.
   * @throws LicenseException If the license file is invalid or something else goes wrong.
   */
  @Override
  public synchronized License load() throws LicenseException {
    // A missing file, or a directory at this path, is not an error; load returns null in that
    // case.
    if (!Files.isRegularFile(licenseFile)) {
      return null;
    }

    // Declared outside the try so the diagnostic message below can include the raw text; it stays
    // null if reading the bytes failed.
    String fileContents = null;
    try {
      fileContents = new String(Files.readAllBytes(licenseFile), StandardCharsets.UTF_8);
      License license = JSONLicenseParser.parse(fileContents);
      // A correctly signed license issued for a different id is still rejected here.
      if (!license.id.equals(this.id)) {
        throw new LicenseException("Your license file does not match the license ID from your configuration file.");
      }

      return license;
    } catch (Throwable t) {
      // Tested before LicenseException, so this type always gets the file details appended before
      // it is rethrown.
      if (t instanceof UnexepctedLicenseException) {
        UnexepctedLicenseException e = (UnexepctedLicenseException) t;
        StringBuilder sb = new StringBuilder();
        sb.append(e.getMessage()).append("\n")
            .append("License file : ").append(licenseFile.getFileName().toString()).append("\n")
            .append("File exists : ").append(Files.exists(licenseFile)).append("\n")
            .append("Is File : ").append(licenseFile.toFile().isFile()).append("\n")
            .append("File size : ").append(licenseFile.toFile().length()).append("\n")
            .append("File contents : ").append(fileContents).append("\n");
        if (e.licenseObject != null) {
          sb.append("\nParsed license object: ");
          e.licenseObject.forEach((key, value) -> sb.append(key).append(":").append(value).append("\n"));
        }

        throw new UnexepctedLicenseException(sb.toString(), e.getCause());
      } else if (t instanceof LicenseException) {
        throw (LicenseException) t;
      } else {
        // Anything else, including I/O failures and Throwables that are not exceptions, is wrapped
        // together with the absolute path.
        throw new LicenseException("Unable to read your license file [" + licenseFile.toAbsolutePath() + "]", t);
      }
    }
  }

  /**
   * Writes out the license to the file system.
   *
   * @param license The license.
   * @throws LicenseException If the license file could not be written.
   */
  @Override
  public synchronized void store(License license) throws LicenseException {
    String json = JSONLicenseGenerator.generate(license);
    try {
      // Creates any missing parent directories first, so the write works when the directory does
      // not exist yet.
      Files.createDirectories(licenseFile.getParent());
      // With default options the file is created, or truncated and overwritten.
      Files.write(licenseFile, json.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new LicenseException("Unable to write out license file to your file system", e);
    }
  }
}
