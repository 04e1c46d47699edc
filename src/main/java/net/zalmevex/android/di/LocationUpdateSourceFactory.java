/*
 * Dagger factory for LocationUpdateSource: each get() builds a new FusedLocationProvider with no
 * dependencies, and create() is the public way to build the factory around an ActivityModule.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import net.zalmevex.android.location.FusedLocationProvider;
import net.zalmevex.android.location.LocationUpdateSource;

/**
 * LocationUpdateSource is always a new FusedLocationProvider. The module argument is stored but
 * never read.
 */
public final class LocationUpdateSourceFactory implements Factory<LocationUpdateSource> {
  private final ActivityModule module;

  @Override
  public LocationUpdateSource get() {
    // Since nothing is cached, each call hands back a distinct instance, and the null check here
    // can never fire.
    return checkNotNull(
        new FusedLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private LocationUpdateSourceFactory(ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<LocationUpdateSource> create(ActivityModule module) {
    return new LocationUpdateSourceFactory(module);
  }
}
