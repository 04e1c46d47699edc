/*
 * Runnable, made through create, that holds a UserModel and its UserMarker and passes both to the
 * fragment's onUserMarkerReady when run. Because both are captured at construction, the call can
 * be deferred to any queue and still uses the same pair.
 */
package net.zalmevex.android.fragments;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.ui.map.UserMarker;

final class UserMarkerRunnable implements Runnable
{
  private final FamilyMapFragment fragment;
  private final UserModel user;
  private final UserMarker marker;
  
  private UserMarkerRunnable(final FamilyMapFragment fragment, final UserModel user, final UserMarker marker) {
      this.fragment = fragment;
      this.user = user;
      this.marker = marker;
  }
  
  public static Runnable create(final FamilyMapFragment fragment, final UserModel user, final UserMarker marker) {
      return new UserMarkerRunnable(fragment, user, marker);
  }
  
  @Override
  public void run() {
      this.fragment.onUserMarkerReady(this.user, this.marker);
  }
}
