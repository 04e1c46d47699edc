/*
 * Dagger members injector that fills the circleDataSource field of a LocationCheckInFragment from
 * a provider. It can do this through an instance built by create or through the static helper that
 * takes the provider directly.
 */
package net.zalmevex.android.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import net.zalmevex.android.data.CircleDataSource;

public final class CheckInFragmentMembersInjector implements MembersInjector {
  private final Provider<CircleDataSource> circleDataSourceProvider;

  @Override
  public final void injectMembers(Object instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A non-null object that is not a LocationCheckInFragment fails here with a
    // ClassCastException, and each call asks the provider again for a data source.
    final LocationCheckInFragment target = (LocationCheckInFragment) instance;
    target.circleDataSource = circleDataSourceProvider.get();
  }

  private CheckInFragmentMembersInjector(Provider<CircleDataSource> circleDataSourceProvider) {
    assert circleDataSourceProvider != null;
    this.circleDataSourceProvider = circleDataSourceProvider;
  }

  public static MembersInjector<LocationCheckInFragment> create(
      Provider<CircleDataSource> circleDataSourceProvider) {
    return new CheckInFragmentMembersInjector(circleDataSourceProvider);
  }

  public static void injectZoneRepository(LocationCheckInFragment instance,
      Provider<CircleDataSource> circleDataSourceProvider) {
    instance.circleDataSource = circleDataSourceProvider.get();
  }
}
