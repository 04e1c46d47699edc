/*
 * Dagger members injector that fills five fields of a FamilonetApplication from providers. Three
 * fields get DoubleCheck.lazy wrappers, so each of those objects is created on the first get() and
 * then reused. The other two are fetched from their providers during injection. Instances come
 * only from create, which passes the five providers to the private constructor.
 */
package net.zalmevex.android;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.d.a.LeakWatcher;
import net.zalmevex.android.d.a.Services;
import net.zalmevex.android.fence.SettingsRepository;

public final class ApplicationMembersInjector implements MembersInjector {
  private final Provider<LeakWatcher> dataStoreProvider;
  private final Provider<SettingsRepository> accountProvider;
  private final Provider<Services> trackingProvider;
  private final Provider<ErrorReporter> userProvider;
  private final Provider<AppConfig> settingsProvider;

  @Override
  public final void injectMembers(Object instance) {
    // A null instance survives the cast and is caught just below; an object that is not a
    // FamilonetApplication throws ClassCastException here instead.
    FamilonetApplication familonetApplication = (FamilonetApplication) instance;
    if (familonetApplication == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    familonetApplication.trackingLazy = DoubleCheck.lazy(dataStoreProvider);
    familonetApplication.eventsLazy = DoubleCheck.lazy(accountProvider);
    familonetApplication.locationLazy = DoubleCheck.lazy(trackingProvider);
    // get() runs during injection, so these two objects are obtained as soon as the application is
    // injected, unlike the lazy fields.
    familonetApplication.userSession = userProvider.get();
    familonetApplication.accountConfig = settingsProvider.get();
  }

  private ApplicationMembersInjector(Provider<LeakWatcher> dataStoreProvider,
      Provider<SettingsRepository> accountProvider, Provider<Services> trackingProvider,
      Provider<ErrorReporter> userProvider, Provider<AppConfig> settingsProvider) {  
    // These asserts only run when JVM assertions are enabled; otherwise a null provider is stored
    // as it is.
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert accountProvider != null;
    this.accountProvider = accountProvider;
    assert trackingProvider != null;
    this.trackingProvider = trackingProvider;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Returns the injector typed for FamilonetApplication, although the class itself implements the
   * raw MembersInjector.
   */
  public static MembersInjector<FamilonetApplication> create(
      Provider<LeakWatcher> dataStoreProvider, Provider<SettingsRepository> accountProvider,
      Provider<Services> trackingProvider, Provider<ErrorReporter> userProvider,
      Provider<AppConfig> settingsProvider) {  
      return new ApplicationMembersInjector(
      dataStoreProvider, accountProvider, trackingProvider, userProvider, settingsProvider);
  }
}
