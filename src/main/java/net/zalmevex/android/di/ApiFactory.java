/*
 * Dagger factory that builds the main REST interface. On each get it takes the application and a
 * Retrofit.Builder from their providers, points the builder at the API host and creates a
 * RetroApiInterface proxy from it.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.network.RetroApiInterface;

import retrofit2.Retrofit;

public final class ApiFactory implements Factory<RetroApiInterface> {
  private final NetworkModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private ApiFactory(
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
  public RetroApiInterface get() {
    FamilonetApplication application = applicationProvider.get();
    // baseUrl is set on this builder right before build, so the URL used is always the one set
    // here, whatever the provided builder held before.
    Retrofit.Builder retrofitBuilder = retrofitBuilderProvider.get();
    RetroApiInterface retroApiInterface =
        retrofitBuilder
            .baseUrl("https://" + application.getString(R.string.host_api) + "/api/v3/")
            .build()
            .create(RetroApiInterface.class);
    return Preconditions.checkNotNull(
        retroApiInterface, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RetroApiInterface> create(
      NetworkModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new ApiFactory(module, applicationProvider, retrofitBuilderProvider);
  }
}
