/*
 * Dagger members injector for AddressTask: create wraps one provider, and each injectMembers call
 * asks that provider for a client, so whether tasks share a client depends on how the provider is
 * scoped.
 */
package net.zalmevex.android.geo;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import dagger.MembersInjector;

/**
 * Sets LocationUtils.AddressTask.httpClient from the provider on each injection.
 */
public final class AddressTaskMembersInjector implements MembersInjector<LocationUtils.AddressTask> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  @Override public void injectMembers(LocationUtils.AddressTask instance) {
    // A null task is rejected before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClient = okHttpClientProvider.get();
  }

  private AddressTaskMembersInjector(Provider<OkHttpClient> okHttpClientProvider) {
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static MembersInjector<LocationUtils.AddressTask> create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AddressTaskMembersInjector(okHttpClientProvider);
  }
}
