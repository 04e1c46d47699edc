/*
 * Dagger factory behind the AddressResolver binding. create wraps the module, and get builds a
 * fresh object on every call.
 */
package net.zalmevex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.location.AddressResolver;
import net.zalmevex.android.location.ReverseGeocoder;

/**
 * Provides the AddressResolver as a ReverseGeocoder, which takes no dependencies.
 */
public final class AddressResolverFactory implements Factory<AddressResolver> {
  private final AppModule module;

  private AddressResolverFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AddressResolver get() {
    // No instance is cached here, so two get calls return two separate objects.
    AddressResolver addressResolver = new ReverseGeocoder();
    return Preconditions.checkNotNull(
        addressResolver, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddressResolver> create(AppModule module) {
    return new AddressResolverFactory(module);
  }
}
