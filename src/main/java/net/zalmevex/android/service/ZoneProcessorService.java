/*
 * Schedules zone processing and runs it. Static helpers build broadcasts to
 * StartZoneProcessorReceiver, each tagged with a trigger_type extra: a one-shot alarm after a
 * delay (request code 0), a repeating heartbeat (code 1), and immediate sends for server and power
 * events (codes 2 and 3). onHandleIntent turns the extra into readable text and passes a
 * ScheduleTrigger to ZoneProcessor.startProcessing. The distinct request codes keep the four
 * PendingIntents apart, because they share the receiver class and differ only in extras.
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
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.receiver.StartZoneProcessorReceiver;

public class ZoneProcessorService extends IntentService {

    /**
     * Each value travels as the trigger_type extra, and its label equals its constant name.
     * onHandleIntent compares the extra against toString, so an intent already pending with an old
     * label text falls back to the service case.
     */
    public enum TriggerType {
        Service("Service"),
        Alarm("Alarm"),
        Server("Server"),
        PowerConnected("PowerConnected");

        private final String label;

        TriggerType(final String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    public ZoneProcessorService() {
        super("ZoneProcessorService");
    }

    /**
     * Replaces any pending one-shot alarm with one due delayMs from now; for delayMs 5000 the
     * broadcast is due at the current wall-clock time plus 5 seconds. RTC_WAKEUP wakes the device,
     * and from KitKat on set is inexact, so setExact is used there.
     */
    public static void scheduleAfter(final int delayMs, final Context context) {
        Logger.tag("ZoneProcessorService").log("Triggered zone process. Schedule service using alarm manager...");

        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, delayMs);

        final AlarmManager androidAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps only one pending run, so repeated calls move the alarm instead of
        // adding alarms.
        androidAlarmManager.cancel(serviceAlarmIntent(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            androidAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    serviceAlarmIntent(context));
        } else {
            androidAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    serviceAlarmIntent(context));
        }
    }

    /**
     * Fires the broadcast at once instead of through the alarm. It uses the same receiver as
     * serviceAlarmIntent but its own request code, since extras take no part in PendingIntent
     * matching.
     */
    public static void triggerFromServer(final Context context) {
        Logger.tag("ZoneProcessorService").log("Triggered zone process by server");

        try {
            final Intent intent = new Intent(context, StartZoneProcessorReceiver.class);
            intent.putExtra("trigger_type", TriggerType.Server.toString());

            PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_ONE_SHOT).send();
        } catch (final PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is only logged, and no run is started.
            Logger.error(e, e.getMessage());
        }
    }

    /**
     * Same as triggerFromServer except for the label and request code.
     */
    public static void triggerFromPowerConnected(final Context context) {
        Logger.tag("ZoneProcessorService").log("Triggered zone process by power connected");

        try {
            final Intent intent = new Intent(context, StartZoneProcessorReceiver.class);
            intent.putExtra("trigger_type", TriggerType.PowerConnected.toString());

            PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_ONE_SHOT).send();
        } catch (final PendingIntent.CanceledException e) {
            Logger.error(e, e.getMessage());
        }
    }

    /**
     * Cancels only the delayed one-shot alarm on code 0; the heartbeat on code 1 keeps running.
     */
    public static void cancelAlarm(final Context context) {
        Logger.tag("ZoneProcessorService").log("Cancel alarm");

        final AlarmManager androidAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        androidAlarmManager.cancel(serviceAlarmIntent(context));
    }

    public static void startHeartbeat(final Context context) {
        startHeartbeat(false, context);
    }

    public static void startHeartbeatDelayed(final Context context) {
        startHeartbeat(true, context);
    }

    /**
     * Restarts the repeating heartbeat from scratch: the old PendingIntent is cancelled and
     * unregistered, then a newly made one is set.
     */
    private static void startHeartbeat(final boolean shouldWait, final Context context) {
        Logger.tag("ZoneProcessorService").log("Starting heartbeat...");

        final Calendar calendar = Calendar.getInstance();
        final AlarmManager androidAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final PendingIntent pendingIntent = alarmIntent(context);
        pendingIntent.cancel();

        androidAlarmManager.cancel(pendingIntent);

        // The interval comes from the prefs_key_heartbeat_interval preference, with
        // ZoneProcessor.REFRESH_INTERVAL_MILLIS as the default.
        final long refreshInterval = FamilonetPreferences.getLongValue(context,
                "prefs_key_heartbeat_interval",
                ZoneProcessor.REFRESH_INTERVAL_MILLIS);

        // An immediate start first fires now, and a delayed start one full interval later; with an
        // interval of 900000 ms the delayed heartbeat first fires about 15 minutes out.
        long delay;
        if (shouldWait) {
            delay = refreshInterval;
        } else {
            delay = 0;
        }

        androidAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis() + delay,
                refreshInterval,
                alarmIntent(context));
    }

    /**
     * Starts the heartbeat only if no code-1 PendingIntent exists for the receiver. FLAG_NO_CREATE
     * returns null instead of creating one, and extras are ignored when matching, so the missing
     * extra does not matter. After cancelHeartbeat the intent no longer exists, so this call
     * restarts the heartbeat.
     */
    public static void ensureHeartbeat(final Context context) {
        final Intent intent = new Intent(context, StartZoneProcessorReceiver.class);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            startHeartbeat(false, context);
        }
    }

    public static void cancelHeartbeat(final Context context) {
        Logger.tag("ZoneProcessorService").log("Cancel heartbeat alarm");

        final AlarmManager androidAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final PendingIntent pendingIntent = alarmIntent(context);
        pendingIntent.cancel();

        androidAlarmManager.cancel(pendingIntent);
    }

    private static PendingIntent serviceAlarmIntent(final Context context) {
        final Intent intent = new Intent(context, StartZoneProcessorReceiver.class);
        intent.putExtra("trigger_type", TriggerType.Service.toString());

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * FLAG_CANCEL_CURRENT makes each call cancel any existing heartbeat PendingIntent and create a
     * new one, so startHeartbeat registers an intent made after its cancel.
     */
    private static PendingIntent alarmIntent(final Context context) {
        final Intent intent = new Intent(context, StartZoneProcessorReceiver.class);
        intent.putExtra("trigger_type", TriggerType.Alarm.toString());

        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A missing extra or an unknown label is treated as a service trigger; the resulting text
        // only labels the run.
        final String triggerType = intent.getStringExtra("trigger_type");
        final String trigger;

        if (triggerType != null) {
            if (triggerType.equals(TriggerType.Alarm.toString())) {
                trigger = "Scheduled by alarm";
            } else if (triggerType.equals(TriggerType.Service.toString())) {
                trigger = "Scheduled by service";
            } else if (triggerType.equals(TriggerType.Server.toString())) {
                trigger = "Scheduled by server";
            } else if (triggerType.equals(TriggerType.PowerConnected.toString())) {
                trigger = "Scheduled by power connected";
            } else {
                trigger = "Scheduled by service";
            }

        } else {
            trigger = "Scheduled by service";
        }

        ZoneProcessor.startProcessing(new Trigger.ScheduleTrigger(new Date(), trigger),
                FamilonetApplication.from(this));
    }
}
