/*
 * Dagger members injector for FamilyMapFragment. It sets circleDataSource to an object taken from
 * its provider at injection time, and sets settingsStore to a lazy wrapper, so the RequestExecutor
 * is only obtained when the fragment first asks for it.
 */
package net.zalmevex.android.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import net.zalmevex.android.fence.RequestExecutor;
import net.zalmevex.android.data.CircleDataSource;

public final class FragmentMembersInjector implements MembersInjector {
  private final Provider<CircleDataSource> circleDataSourceProvider;

  private final Provider<RequestExecutor> settingsStoreProvider;

  @Override
  public final void injectMembers(Object instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    final FamilyMapFragment fragment = (FamilyMapFragment) instance;
    fragment.circleDataSource = circleDataSourceProvider.get();
    // DoubleCheck.lazy wraps the provider so that the first get creates the executor and later
    // calls return that same instance.
    fragment.settingsStore = DoubleCheck.lazy(settingsStoreProvider);
  }

  private FragmentMembersInjector(
      Provider<CircleDataSource> circleDataSourceProvider,
      Provider<RequestExecutor> settingsStoreProvider) {
    assert circleDataSourceProvider != null;
    this.circleDataSourceProvider = circleDataSourceProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static MembersInjector<FamilyMapFragment> create(
      Provider<CircleDataSource> circleDataSourceProvider,
      Provider<RequestExecutor> settingsStoreProvider) {
    return new FragmentMembersInjector(circleDataSourceProvider, settingsStoreProvider);
  }
}
