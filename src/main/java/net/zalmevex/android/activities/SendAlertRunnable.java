/*
 * Checks the location-service state for the alarm screen and shows the location-service dialog on
 * it when the AnyOffRule is satisfied for that state.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.ui.LocationServiceHelper;

final class SendAlertRunnable implements Runnable {

   final AlarmActivity activity;

   SendAlertRunnable(AlarmActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      LocationServiceHelper.LocationState state = new LocationServiceHelper.LocationState(activity);
      if (new LocationServiceHelper.AnyOffRule().isSatisfied(state, false)) {
         LocationServiceHelper.showLocationServiceDialog(activity, state, false);
      }
   }
}
