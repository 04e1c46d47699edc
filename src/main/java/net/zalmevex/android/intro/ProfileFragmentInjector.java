/*
 * Injects the profile setup fragment's dependencies from two providers: the first is handed to the
 * check-in fragment's shared injector method, and the second is read with get and assigned to
 * accountManager. Instances come only from create; the constructor asserts both providers are
 * non-null, which is checked only when assertions are enabled. A null fragment is rejected with a
 * NullPointerException before any provider is used.
 */
package net.zalmevex.android.intro;

import javax.inject.Provider;

import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.fragments.CheckInFragmentMembersInjector;

import dagger.MembersInjector;

public final class ProfileFragmentInjector implements MembersInjector<SetupProfileFragment> {

  @Override
  public void injectMembers(final SetupProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    CheckInFragmentMembersInjector.injectZoneRepository(instance, userProvider);
    instance.accountManager = sessionProvider.get();
  }

  private final Provider<CircleDataSource> userProvider;
  private final Provider<SettingsRepository> sessionProvider;

  private ProfileFragmentInjector(Provider<CircleDataSource> userProvider,
      Provider<SettingsRepository> sessionProvider) {

    assert userProvider != null;
    this.userProvider = userProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<SetupProfileFragment> create(
      Provider<CircleDataSource> userProvider, Provider<SettingsRepository> sessionProvider) {
    return new ProfileFragmentInjector(userProvider, sessionProvider);
  }
}
