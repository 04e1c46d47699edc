/*
 * Dagger factory that builds a Moshi instance with no custom adapters, so only Moshi's built-in
 * adapters apply.
 */
package net.zalmevex.android.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiFactory implements Factory<Moshi> {
  private final NetworkModule module;

  private MoshiFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Moshi get() {
    // A new Moshi is built on each get; nothing is shared between calls.
    Moshi moshi =
            new Moshi.Builder().build();
    return Preconditions.checkNotNull(
        moshi, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Moshi> create(NetworkModule module) {
    return new MoshiFactory(module);
  }
}
