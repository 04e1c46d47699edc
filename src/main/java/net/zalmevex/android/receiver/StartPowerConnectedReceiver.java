/*
 * When the base account check passes, hands the broadcast to the zone processor service's
 * power-connected trigger; the incoming intent itself is not used.
 */
package net.zalmevex.android.receiver;

import android.content.Context;
import android.content.Intent;

import net.zalmevex.android.service.ZoneProcessorService;

/**
 * Receives actions for the {@link net.zalmevex.android.service.ZoneProcessorService}
 */
public class StartPowerConnectedReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        ZoneProcessorService.triggerFromPowerConnected(context);
    }

}
