/*
 * Forwards the trigger type from the broadcast to the zone processor service, after the base
 * account check passes.
 */
package net.zalmevex.android.receiver;

import android.content.Context;
import android.content.Intent;

import net.zalmevex.android.service.ZoneProcessorService;

/**
 * Receives actions for the {@link net.zalmevex.android.service.ZoneProcessorService}
 */
public class StartZoneProcessorReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        // A missing extra yields null, which is copied through unchanged as the service's trigger
        // type.
        String type = intent.getStringExtra("trigger_type");
        Intent serviceIntent = new Intent(context, ZoneProcessorService.class);
        serviceIntent.putExtra("trigger_type", type);
        context.startService(serviceIntent);
    }

}
