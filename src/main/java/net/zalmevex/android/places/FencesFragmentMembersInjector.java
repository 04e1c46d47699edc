/*
 * Dagger members injector that sets a FenceEditFragment's zoneService field to a lazy wrapper over
 * the ZoneRepository provider. create builds one per provider, and injectMembers throws
 * NullPointerException for a null instance.
 */
package net.zalmevex.android.places;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import net.zalmevex.android.fence.ZoneRepository;

public final class FencesFragmentMembersInjector implements MembersInjector {

  private final Provider<ZoneRepository> provider;

  @Override
  public final void injectMembers(Object instance) {
    FenceEditFragment fencesEditFragment = (FenceEditFragment) instance;
    if (fencesEditFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // DoubleCheck.lazy calls the provider only on the first get() and returns that same repository
    // afterwards.
    fencesEditFragment.zoneService = DoubleCheck.lazy(provider);
  }

  private FencesFragmentMembersInjector(Provider<ZoneRepository> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<FenceEditFragment> create(Provider<ZoneRepository> provider) {
    return new FencesFragmentMembersInjector(provider);
  }
}
