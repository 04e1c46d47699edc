/*
 * Dagger factory that returns a new GoogleLocationProvider as the LocationSource on each get()
 * without any providers; create() wraps the ActivityModule, which the private constructor
 * null-checks only when assertions are enabled.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import net.zalmevex.android.location.GoogleLocationProvider;
import net.zalmevex.android.location.LocationSource;

/**
 * LocationSource is always a new GoogleLocationProvider. The module argument is stored but never
 * read.
 */
public final class LocationSourceFactory implements Factory<LocationSource> {
  private final ActivityModule module;

  @Override
  public LocationSource get() {
    // No state carries over between calls, so two get() calls give two separate providers.
    return checkNotNull(
        new GoogleLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private LocationSourceFactory(ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<LocationSource> create(ActivityModule module) {
    return new LocationSourceFactory(module);
  }
}
