/*
 * Dagger factory behind the NetworkStatus binding. Each get fetches the application from its
 * provider and builds a new status object around it, so every injection point receives a fresh
 * instance.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.data.ConnectivityNetworkStatus;
import net.zalmevex.android.data.NetworkStatus;

/**
 * Provides NetworkStatus as a ConnectivityNetworkStatus built on the application.
 */
public final class NetworkStatusFactory implements Factory<NetworkStatus> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private NetworkStatusFactory(
      AppModule module, Provider<FamilonetApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    // The assert checks run only when Java assertions are enabled. Otherwise a null provider is
    // stored here and fails with a NullPointerException at the first get.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NetworkStatus get() {
    // The application, not an activity, is passed in, so any context the status object keeps is
    // the application one.
    FamilonetApplication application = applicationProvider.get();
    NetworkStatus networkStatus = new ConnectivityNetworkStatus(application);
    return Preconditions.checkNotNull(
        networkStatus, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkStatus> create(
      AppModule module, Provider<FamilonetApplication> applicationProvider) {
    return new NetworkStatusFactory(module, applicationProvider);
  }
}
