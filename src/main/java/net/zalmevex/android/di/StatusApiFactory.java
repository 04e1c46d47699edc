/*
 * Dagger factory for the status REST interface. It follows the same steps as ApiFactory, but the
 * base URL uses the host_status string resource and the proxy is created for
 * RetroApiInterfaceStatus. The builder's other settings come from its provider, so only the host
 * differs between the two interfaces.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.network.RetroApiInterfaceStatus;

import retrofit2.Retrofit;

public final class StatusApiFactory implements Factory<RetroApiInterfaceStatus> {
  private final NetworkModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private StatusApiFactory(
      NetworkModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert retrofitBuilderProvider != null;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public RetroApiInterfaceStatus get() {
    FamilonetApplication application = applicationProvider.get();
    // baseUrl is set on the provided builder right before build, so any base URL the builder held
    // before is replaced for this interface.
    Retrofit.Builder retrofitBuilder = retrofitBuilderProvider.get();
    RetroApiInterfaceStatus retroApiInterfaceStatus =
        retrofitBuilder
            .baseUrl("https://" + application.getString(R.string.host_status) + "/api/v3/")
            .build()
            .create(RetroApiInterfaceStatus.class);
    return Preconditions.checkNotNull(
        retroApiInterfaceStatus, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RetroApiInterfaceStatus> create(
      NetworkModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new StatusApiFactory(module, applicationProvider, retrofitBuilderProvider);
  }
}
