package com.zalvono.license;

import com.google.inject.Inject;
import com.zalvono.license.domain.License;
import com.zalvono.license.file.FileLicenseSystem;
import com.zalvono.license.guice.LicenseServerURL;
import com.zalvono.license.network.NetworkLicenseSystem;

import java.io.Closeable;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides access to the License for a tool instance. It loads the License from the local File system,
 * downloads it from the License server when needed, and periodically reloads it from both.
 *
 */
public class DefaultLicenseProvider implements LicenseProvider, Closeable {
  private final ScheduledThreadPoolExecutor executor;

  private volatile License license;

  /**
   * This is the default license configuration constructor.
   *
   * @param fileLicenseSystem    The {@link FileLicenseSystem} implementation to use to serialize and provide access to
   *                             the {@link License} object.
   * @param networkLicenseSystem The {@link NetworkLicenseSystem} implementation to use to access the remote {@link License}
   *                             object.
   * @param urlSpec              The URL of the license server, used in error messages when it cannot be contacted.
   */
  @Inject
  public DefaultLicenseProvider(FileLicenseSystem fileLicenseSystem,
                                NetworkLicenseSystem networkLicenseSystem,
                                @LicenseServerURL String urlSpec) {
    // A single daemon thread runs both reloaders in turn, so they never overlap each other, and it
    // does not keep the JVM alive if close is never called.
    this.executor = new ScheduledThreadPoolExecutor(1, (r) -> {
      Thread thread = new Thread(r);
      thread.setName("License Thread");
      thread.setDaemon(true);
      return thread;
    }, new ThreadPoolExecutor.AbortPolicy());

    // Initial load - simple since we are 'try once and fail' mechanism
    License license = fileLicenseSystem.load();
    // An empty check map means only scheme rules that need no usage data apply: a Count scheme
    // passes, while an Expiration scheme fails once its date is before today.
    if (license == null || license.invalidTypes(Collections.emptyMap()).size() > 0) {
      license = networkLicenseSystem.download();
      // The downloaded license is written back to file so the one-minute file reload picks it up
      // rather than reverting to the stale copy.
      fileLicenseSystem.store(license);
    }

    this.license = license;

    // File reload runs every minute after a one-minute delay; network download first runs 5
    // seconds after startup, then every 300 seconds.
    executor.scheduleAtFixedRate(new FileReloader(fileLicenseSystem), 1, 1, TimeUnit.MINUTES);
    executor.scheduleAtFixedRate(new NetworkReloader(fileLicenseSystem, networkLicenseSystem, urlSpec), 5, 5 * 60, TimeUnit.SECONDS);
  }

  @Override
  public void close() {
    // Pending periodic tasks are not run after shutdown; at most one minute is spent waiting for a
    // running task to finish.
    executor.shutdown();
    try {
      executor.awaitTermination(1, TimeUnit.MINUTES);
    } catch (InterruptedException e) {
      // Ignore
    }
  }

  @Override
  public License getLicense() {
    return this.license;
  }

  private class FileReloader implements Runnable {
    private final FileLicenseSystem fileLicenseSystem;

    private final Logger logger;

    public FileReloader(FileLicenseSystem fileLicenseSystem) {
      this.logger = LoggerFactory.getLogger(FileReloader.class);
      this.fileLicenseSystem = fileLicenseSystem;
    }

    @Override
    public void run() {
      try {
        // A null returned by load is stored as the current license.
        license = fileLicenseSystem.load();
      } catch (Throwable t) {
        logger.error("Error reloading license file. Disabling license. See stack trace for error", t);
        // A file read failure replaces the license with a disabled copy, so every scheme then
        // fails its check.
        license = license.disable();
      }
    }
  }

  private class NetworkReloader implements Runnable {
    private final FileLicenseSystem fileLicenseSystem;

    private final Logger logger;

    private final NetworkLicenseSystem networkLicenseSystem;

    private final String urlSpec;

    /**
     * Starting 25 hours in the past makes the first network failure log immediately.
     */
    private ZonedDateTime lastErrorLog = ZonedDateTime.now().minusHours(25);

    public NetworkReloader(FileLicenseSystem fileLicenseSystem, NetworkLicenseSystem networkLicenseSystem, String urlSpec) {
      this.logger = LoggerFactory.getLogger(NetworkReloader.class);
      this.fileLicenseSystem = fileLicenseSystem;
      this.networkLicenseSystem = networkLicenseSystem;
      this.urlSpec = urlSpec;
    }

    @Override
    public void run() {
      try {
        License license = networkLicenseSystem.download();
        // The license is stored to file before it is published, so the next file reload reads the
        // same license.
        fileLicenseSystem.store(license);
        DefaultLicenseProvider.this.license = license;
      } catch (Throwable t) {
        // Failures are logged at most once every 24 hours; other failures in between are silently
        // ignored and the current license is kept.
        if (lastErrorLog.isBefore(ZonedDateTime.now().minusHours(24))) {
          logger.error("Unable to contact " + urlSpec + " for license details. Error message is [" + t.getMessage() + "]", t);
          lastErrorLog = ZonedDateTime.now();
        }
      }
    }
  }
}
