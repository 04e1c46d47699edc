/*
 * Starts the log cleanup service with an intent carrying no extras, once the base receiver
 * confirms that an account and a current user exist.
 */
package net.zalmevex.android.receiver;

import android.content.Context;
import android.content.Intent;

import net.zalmevex.android.service.LogCleanupService;

/**
 * Receives actions for the {@link net.zalmevex.android.service.LogCleanupService}
 */
public class StartLogCleanupReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, LogCleanupService.class);
        context.startService(serviceIntent);
    }

}
