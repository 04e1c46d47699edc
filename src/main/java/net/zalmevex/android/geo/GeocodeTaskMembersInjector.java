/*
 * Dagger members injector for GeocodeTask: create wraps an OkHttpClient provider, and each
 * injectMembers call takes a client from it and stores it in the task's httpClient field,
 * rejecting a null task with NullPointerException.
 */
package net.zalmevex.android.geo;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import dagger.MembersInjector;

public final class GeocodeTaskMembersInjector implements MembersInjector<GeocodeTask> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  @Override public void injectMembers(GeocodeTask instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClient = okHttpClientProvider.get();
  }

  private GeocodeTaskMembersInjector(Provider<OkHttpClient> okHttpClientProvider) {
    // This check runs only when Java assertions are enabled.
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static MembersInjector<GeocodeTask> create(Provider<OkHttpClient> okHttpClientProvider) {
    return new GeocodeTaskMembersInjector(okHttpClientProvider);
  }
}
