/*
 * Binds the three license services as eager singletons, so they are built when the injector is
 * created. The server URL, license directory and license id bindings are left to subclasses.
 */
package com.zalvono.license.guice;

import com.google.inject.AbstractModule;
import com.zalvono.license.DefaultLicenseProvider;
import com.zalvono.license.LicenseProvider;
import com.zalvono.license.file.DefaultFileLicenseSystem;
import com.zalvono.license.file.FileLicenseSystem;
import com.zalvono.license.network.DefaultNetworkLicenseSystem;
import com.zalvono.license.network.NetworkLicenseSystem;

/**
 * Configures the license module.
 */
public abstract class LicenseModule extends AbstractModule {

  protected abstract void bindLicenseDirectory();

  protected abstract void bindLicenseServerURL();

  protected abstract void bindUUID();

  /**
   * Configures the implementation modules.
   */
  @Override
  protected void configure() {
    // Eager creation of DefaultFileLicenseSystem needs the @LicenseId UUID and @LicenseDirectory
    // Path. Guice resolves bindings only after configure finishes, so adding them below is fine.
    bind(FileLicenseSystem.class).to(DefaultFileLicenseSystem.class).asEagerSingleton();
    bind(NetworkLicenseSystem.class).to(DefaultNetworkLicenseSystem.class).asEagerSingleton();
    bind(LicenseProvider.class).to(DefaultLicenseProvider.class).asEagerSingleton();

    bindLicenseServerURL();
    bindLicenseDirectory();
    bindUUID();
  }
}
