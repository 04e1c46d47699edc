/*
 * Dagger members injector that fills ProfileFragment's injected fields from three providers. The
 * data source and the app config are fetched at injection time. The settings repository provider
 * is wrapped so the repository is created on its first get() and reused after that. Instances are
 * made only through create.
 */
package net.zalmevex.android.fragments;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.SettingsRepository;

public final class ProfileFragmentMembersInjector implements MembersInjector<ProfileFragment> {
  /**
   * Supplies circleDataSource, a field that ProfileFragment inherits rather than declares.
   */
  private final Provider<CircleDataSource> circleDataSourceProvider;
  private final Provider<SettingsRepository> userUpdaterProvider;
  private final Provider<AppConfig> featureFlagsProvider;

  @Override
  public final void injectMembers(ProfileFragment instance) {
    // Fails with a clear message, instead of a bare NullPointerException on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.circleDataSource = circleDataSourceProvider.get();
    // The first get() on the wrapper calls the provider. Later calls return the cached result.
    instance.userUpdaterProvider = DoubleCheck.lazy(userUpdaterProvider);
    instance.featureFlags = featureFlagsProvider.get();
  }

  private ProfileFragmentMembersInjector(Provider<CircleDataSource> circleDataSourceProvider,
      Provider<SettingsRepository> userUpdaterProvider,
      Provider<AppConfig> featureFlagsProvider) {  
    // These checks run only when assertions are enabled. Otherwise a null provider is accepted
    // here and fails later, in injectMembers.
    assert circleDataSourceProvider != null;
    this.circleDataSourceProvider = circleDataSourceProvider;  
    assert userUpdaterProvider != null;
    this.userUpdaterProvider = userUpdaterProvider;  
    assert featureFlagsProvider != null;
    this.featureFlagsProvider = featureFlagsProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<CircleDataSource> circleDataSourceProvider,
      Provider<SettingsRepository> userUpdaterProvider,
      Provider<AppConfig> featureFlagsProvider) {
    return new ProfileFragmentMembersInjector(circleDataSourceProvider, userUpdaterProvider, featureFlagsProvider);
  }
}
