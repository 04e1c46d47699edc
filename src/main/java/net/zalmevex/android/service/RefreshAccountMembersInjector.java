/*
 * Fills the three provider fields of RefreshAccountService.AccountLoader from the Dagger providers
 * given to create. Each field gets a Lazy built from its provider, so the settings repository,
 * circle service or tracking sync is fetched only when the loader first asks for it, and that same
 * value is reused afterwards.
 */
package net.zalmevex.android.service;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.fence.TrackingSync;

public final class RefreshAccountMembersInjector implements MembersInjector<RefreshAccountService.AccountLoader> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<CircleService> circleRepositoryProvider;

  private final Provider<TrackingSync> trackingSyncProvider;

  /**
   * A null target throws at once with this message. The mapping pairs settingsRepositoryProvider
   * with settingsProvider, circleRepositoryProvider with usersProvider and trackingSyncProvider
   * with syncProvider.
   */
  @Override public void injectMembers(RefreshAccountService.AccountLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field receives DoubleCheck.lazy applied to its provider, not the provider itself.
    instance.settingsProvider = DoubleCheck.lazy(settingsRepositoryProvider);
    instance.usersProvider = DoubleCheck.lazy(circleRepositoryProvider);
    instance.syncProvider = DoubleCheck.lazy(trackingSyncProvider);
  }

  /**
   * The null checks are asserts, so they only run when the JVM has assertions enabled; otherwise a
   * null provider is stored unchecked.
   */
  private RefreshAccountMembersInjector(Provider<SettingsRepository> settingsRepositoryProvider, Provider<CircleService> circleRepositoryProvider, Provider<TrackingSync> trackingSyncProvider) {  
    assert settingsRepositoryProvider != null;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    assert circleRepositoryProvider != null;
    this.circleRepositoryProvider = circleRepositoryProvider;
    assert trackingSyncProvider != null;
    this.trackingSyncProvider = trackingSyncProvider;
  }

  public static MembersInjector<RefreshAccountService.AccountLoader> create(Provider<SettingsRepository> settingsRepositoryProvider, Provider<CircleService> circleRepositoryProvider, Provider<TrackingSync> trackingSyncProvider) {  
      return new RefreshAccountMembersInjector(settingsRepositoryProvider, circleRepositoryProvider, trackingSyncProvider);
  }
}
