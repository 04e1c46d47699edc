/*
 * Wakes the zone processor about 31 seconds after scheduleWakeup, by having an alarm start this
 * service. If ZoneProcessor.task is null when the service runs, it starts a new processing run.
 * Otherwise it has the task acquire its wake lock, and while processing is running it wakes one
 * thread waiting on ZoneProcessor.waitLock.
 */
package net.zalmevex.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.geo.Trigger;
import net.zalmevex.android.geo.ZoneProcessor;

/**
 * Schedules a pending intent to wakeup zone processor service
 */
public class ZoneProcessorWakeupService extends IntentService {

    /**
     * Uses the same worker thread name as ZoneProcessorService.
     */
    public ZoneProcessorWakeupService() {
        super("ZoneProcessorService");
    }

    public static void scheduleWakeup(final Context context) {
        Logger.tag("ZPWakeupService").log("Schedule wakeupService using alarm manager...");

        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, 31000);

        final AlarmManager androidAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first makes repeat calls reschedule the wakeup instead of stacking them.
        androidAlarmManager.cancel(wakeupIntent(context));

        // From KitKat on, the alarm may fire anywhere in a 30000 ms window starting 31000 ms from
        // now, that is 31 to 61 seconds out; before KitKat, set fires at the 31 second mark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            androidAlarmManager.setWindow(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    30000L,
                    wakeupIntent(context));
        } else {
            androidAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    wakeupIntent(context));
        }
    }

    /**
     * Request code 0 with FLAG_ONE_SHOT targets this service class, so it does not match
     * ZoneProcessorService's code-0 broadcast to the receiver.
     */
    private static PendingIntent wakeupIntent(final Context context) {
        return PendingIntent.getService(context, 0,
                new Intent(context, ZoneProcessorWakeupService.class),
                PendingIntent.FLAG_ONE_SHOT);
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (ZoneProcessor.task == null) {
            ZoneProcessor.startProcessing(new Trigger.AppTrigger(new Date(), "processTask is null in WakeupService"),
                    FamilonetApplication.from(this));
        } else {
            ZoneProcessor.task.acquireWakeLock();

            if (ZoneProcessor.isRunning()) {
                // notify requires holding the monitor of waitLock, and it wakes at most one
                // waiting thread.
                synchronized (ZoneProcessor.waitLock) {
                    ZoneProcessor.waitLock.notify();
                }
            }
        }
    }

}
