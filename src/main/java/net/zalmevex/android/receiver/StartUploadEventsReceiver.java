/*
 * Starts the event upload service and copies the started-from-alarm flag to the service intent,
 * but only when the broadcast carries it.
 */
package net.zalmevex.android.receiver;

import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import net.zalmevex.android.service.UploadEventsService;

/**
 * Receives actions for the {@link net.zalmevex.android.service.UploadEventsService}
 */
public class StartUploadEventsReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, UploadEventsService.class);
        boolean startedFromAlarm = false;
        // Without the extra, the service intent lacks the flag entirely rather than carrying
        // false, while the log line still reports false.
        if (intent.hasExtra("started_from_alarm")) {
            startedFromAlarm = intent.getBooleanExtra("started_from_alarm", false);
            serviceIntent.putExtra("started_from_alarm", startedFromAlarm);
        }
        Timber.i("StartUploadEventsReceiver, startService,startedFromAlarm:%s", startedFromAlarm);
        context.startService(serviceIntent);
    }

}
