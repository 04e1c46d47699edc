/*
 * After the base account check passes, logs the broadcast's action, schedules the service alarms
 * and starts the geofence update service.
 */
package net.zalmevex.android.receiver;

import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.service.GeoFenceUpdateService;

/**
 * Receives boot related actions, starts the service alarms and the geofence update service.
 */
public class BootReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        // The null guard logs a missing intent as "no intent" instead of reading its action.
        Timber.i("Service started with action %s", intent != null ? intent.getAction() : "no intent");
        FamilonetApplication.startServiceAlarms(context);
        context.startService(new Intent(context, GeoFenceUpdateService.class));
    }

}
