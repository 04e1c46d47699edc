/*
 * Dagger members injector for LoggingSettingsActivity. It keeps the BuildInfo and AppConfig
 * providers given to create and, in injectMembers, assigns them to the buildInfo and appConfig
 * fields.
 */
package net.zalmevex.android.activities;

import dagger.internal.DoubleCheck;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.a.BuildInfo;

/**
 * Injects both fields through DoubleCheck.lazy; neither provider is read with get() here.
 */
public final class LoggingSettingsActivityInjector implements MembersInjector<LoggingSettingsActivity> {
  private final Provider<BuildInfo> buildInfoProvider;
  private final Provider<AppConfig> appConfigProvider;

  private LoggingSettingsActivityInjector(Provider<BuildInfo> buildInfoProvider, Provider<AppConfig> appConfigProvider) {
    // These asserts run only when assertions are enabled; without them, a null provider is stored
    // as is.
    assert buildInfoProvider != null;
    this.buildInfoProvider = buildInfoProvider;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public final void injectMembers(LoggingSettingsActivity instance) {
    // A null target fails at once with NullPointerException, before either field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The activity gets each dependency by calling get on these wrappers; the first call builds
    // the value and later calls return the same one.
    instance.buildInfo = DoubleCheck.lazy(buildInfoProvider);
    instance.appConfig = DoubleCheck.lazy(appConfigProvider);
  }

  public static MembersInjector<LoggingSettingsActivity> create(Provider<BuildInfo> buildInfoProvider, Provider<AppConfig> appConfigProvider) {
    return new LoggingSettingsActivityInjector(buildInfoProvider, appConfigProvider);
  }
}
