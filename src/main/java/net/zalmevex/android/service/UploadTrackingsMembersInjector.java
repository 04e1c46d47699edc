/*
 * Sets the trackingProvider field of an UploadTrackingsService to a Lazy over the TrackingSync
 * provider given to create, so the sync object is obtained on first use and reused afterwards.
 */
package net.zalmevex.android.service;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import net.zalmevex.android.fence.TrackingSync;

public final class UploadTrackingsMembersInjector implements MembersInjector<UploadTrackingsService> {
  private final Provider<TrackingSync> trackingSyncProvider;

  /**
   * A null target throws at once; the constructor's null check on the provider is an assert and
   * only runs with assertions enabled.
   */
  @Override public void injectMembers(UploadTrackingsService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.trackingProvider = DoubleCheck.lazy(trackingSyncProvider);
  }

  private UploadTrackingsMembersInjector(Provider<TrackingSync> trackingSyncProvider) {  
    assert trackingSyncProvider != null;
    this.trackingSyncProvider = trackingSyncProvider;
  }

  public static MembersInjector<UploadTrackingsService> create(Provider<TrackingSync> trackingSyncProvider) {  
      return new UploadTrackingsMembersInjector(trackingSyncProvider);
  }
}
