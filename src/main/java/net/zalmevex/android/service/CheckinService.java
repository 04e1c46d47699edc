/*
 * Runs a one-shot check-in. onStartCommand connects a location client, and then a location
 * listener and the locationPoller both watch for a usable fix; whichever settles first starts
 * CheckinTask, which posts the check-in on a background thread and messages wearables. The
 * checkinRunning flag is shared by all these callbacks: it admits one attempt at a time, halts the
 * poller once a fix has been handed off, and tells onPostExecute whether it may stop the service.
 * A single notification ID is reused, so each progress, error or retry notification replaces the
 * one before it.
 */
package net.zalmevex.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.receiver.WearableActionReceiver;

/**
 * Started service that gets one location fix, posts a check-in for the active group and reports
 * the result to connected wearables. It stops itself when the check-in task finishes, unless a
 * new attempt has started meanwhile.
 */
public class CheckinService extends Service {

    /**
     * True from the moment an attempt is admitted until a fix is handed to CheckinTask or the
     * attempt fails. compareAndSet in onStartCommand uses it to ignore starts that arrive
     * mid-attempt.
     */
    private AtomicBoolean checkinRunning = new AtomicBoolean(false);

    private GoogleApiClient googleApiClient;
    private Location lastLocation;

    private DataStore dataStore;
    private Familonet familonet;
    private NotificationManagerCompat notificationManager;
    /**
     * Milliseconds the poller waits for an accurate fix before settling for whatever location it
     * has.
     */
    private int timeout = 6000;

    private long startTime;

    private Handler handler;

    private FamilonetApplication application;

    /**
     * Fixed ID shared by every notification, so each notify replaces the current one and a single
     * cancel clears it.
     */
    private int notificationId = 1337;

    /**
     * Kept across starts: it changes only when a start intent carries extra_show_notifications, so
     * a start without that extra reuses the last value.
     */
    private boolean showNotifications = true;

    private enum NotificationAction {
        retry, cancel, none
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        application = (FamilonetApplication) getApplication();
        dataStore = DataStore.from(application);
        familonet = application.familonet;
        notificationManager = NotificationManagerCompat.from(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows nothing when showNotifications is false. Otherwise it builds a notification whose
     * optional action broadcasts the type and the notification ID to WearableActionReceiver; a
     * message of -1 means a title without text.
     */
    private void showNotification(String type, int title, int message, NotificationAction action) {
        if (showNotifications) {
            Intent retryIntent = new Intent(this, WearableActionReceiver.class);
            retryIntent.putExtra("extra_type", type)
                    .putExtra("extra_notification_id", notificationId);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so
            // only the most recent type is delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, retryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action retryAction = null;
            switch (action) {
                case retry:
                    retryAction = new NotificationCompat.Action.Builder(R.drawable.checkin_icon_centered_big, getString(R.string.notification_action_retry), pendingIntent).build();
                    break;
                case cancel:
                    retryAction = new NotificationCompat.Action.Builder(R.drawable.ic_highlight_remove_white, getString(R.string.notification_action_cancel), pendingIntent).build();
                    break;
                case none:
                    break;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(title))
                    .setSmallIcon(R.drawable.actionbar_icon);
            if (message != -1) {
                builder.setContentText(getString(message));
            }

            if (retryAction != null) {
                builder.addAction(retryAction);
            }

            notificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the caller that flips the flag from false to true starts an attempt; a start while
        // one is in progress is ignored.
        if (checkinRunning.compareAndSet(false, true)) {
            if (intent.hasExtra("extra_show_notifications")) {
                showNotifications = intent.getBooleanExtra("extra_show_notifications", true);
            }
            showNotification("stop_checkin", R.string.notification_action_checkin_title, -1, NotificationAction.cancel);

            startTime = SystemClock.elapsedRealtime();
            // Drops the client from a previous attempt before a new one takes its place.
            disconnectClient();
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override public final void onConnected(Bundle bundle) {
                            LocationRequest locationRequest = LocationRequest.create();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            // Asks for a fix every second. Each fix is kept in lastLocation even
                            // when too coarse, so the poller can fall back to it.
                            locationRequest.setInterval(1000L);
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                                @Override public final void onLocationChanged(Location l) {
                                    lastLocation = l;
                                    // Accuracy is a radius in metres. A fix under 100 ends the
                                    // search at once; for example, a 40 m fix after two seconds
                                    // checks in without waiting for the timeout.
                                    if (lastLocation.getAccuracy() < 100f) {
                                        if (googleApiClient.isConnected()) {
                                            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                                        }
                                        // Clearing the flag before the task starts makes the
                                        // poller's next run a no-op and lets onPostExecute stop
                                        // the service.
                                        checkinRunning.set(false);
                                        showNotification(null, R.string.notification_action_checkin_title, -1, NotificationAction.none);
                                        new CheckinTask().execute();
                                    }
                                }
                            });
                            // The first poll runs right away and reschedules itself every second
                            // while checkinRunning stays true.
                            handler.post(locationPoller);
                        }

                        @Override public final void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(connectionResult -> {
                        // A failed connection ends the attempt and offers a retry action that
                        // sends start_checkin.
                        checkinRunning.set(false);
                        showNotification("start_checkin", R.string.notification_action_error_title, R.string.notification_action_error_text, NotificationAction.retry);
                    })
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }
        // With START_NOT_STICKY, a killed service is not restarted to repeat an attempt.
        return START_NOT_STICKY;
    }

    private Runnable locationPoller = new Runnable() {
        @Override
        public void run() {
            if (checkinRunning.get()) {
                // Starting at 0, polls run at about 0, 1000, 2000 ms and so on; the first poll at
                // or after 6000 ms stops waiting.
                if (SystemClock.elapsedRealtime() - startTime < timeout) {
                    handler.postDelayed(this, 1000);
                } else {
                    checkinRunning.set(false);
                    // No fix arrived during the wait, so the fused provider's last known location
                    // is used, which can predate this attempt.
                    if (lastLocation == null) {
                        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    }
                    // A coarse fix, say one with 150 m accuracy, is still used here because
                    // nothing better came in time.
                    if (lastLocation != null) {
                        disconnectClient();
                        showNotification(null, R.string.notification_action_checkin_title, -1, NotificationAction.none);
                        new CheckinTask().execute();
                    } else {
                        // With no location at all, the attempt ends with an error notification
                        // that offers a retry.
                        disconnectClient();
                        showNotification("start_checkin", R.string.notification_action_error_title, R.string.notification_action_error_text, NotificationAction.retry);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Clearing the flag first makes any poller run still queued on the handler do nothing.
        checkinRunning.set(false);
        disconnectClient();
        super.onDestroy();
    }

    /**
     * Errors from disconnecting are swallowed, and a null client is skipped, so callers need not
     * check the client's state.
     */
    private void disconnectClient() {
        try {
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A raw AsyncTask: doInBackground returns createCheckin's Boolean, which onPostExecute unboxes
     * on the main thread.
     */
    private final class CheckinTask extends AsyncTask {
        @Override protected final Object doInBackground(Object[] params) {
            return createCheckin();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Success clears the progress notification and failure replaces it with a retry. In
            // both cases the service stops, unless a new attempt is running.
            if ((boolean) result) {
                notificationManager.cancel(notificationId);
            } else {
                showNotification("start_checkin", R.string.notification_action_error_title, R.string.notification_action_error_text, NotificationAction.retry);
            }
            if (!checkinRunning.get()) {
                stopSelf();
            }
        }

        /**
         * Builds the check-in from the current user, the chosen fix and the active group as the
         * only target. Accuracy is truncated to whole metres, so 42.7 becomes 42. On a 401 it
         * re-authenticates and posts the same model once more; any other failure leaves result
         * false. The outcome is then sent to wearables.
         */
        private Boolean createCheckin() {
            boolean result = false;
            LocationModel locationModel = null;
            try {
                locationModel = LocationModel.createCheckInModel(dataStore.getCurrentUser().getId(),
                        dataStore.getCurrentUser().getName(),
                        lastLocation.getLongitude(),
                        lastLocation.getLatitude(),
                        0f, 0f,
                        (int) lastLocation.getAccuracy(),
                        null, null, null,
                        new String[]{dataStore.getActiveGroupId()});
                familonet.createCheckin(locationModel);
                result = true;
            } catch (FamilonetException.E401 e401) {
                result = false;
                try {
                    FamilonetAuthenticationHelper.authenticate(FamilonetAuthenticationHelper
                            .AuthenticationBundle.build(application), familonet, true);
                    familonet.createCheckin(locationModel);
                    result = true;
                } catch (FamilonetException e) {
                }
            } catch (Exception ex) {
            }
            // Only after a successful post does it refresh account data and reset
            // connectivity_alert_flag to "false".
            if (result) {
                RefreshAccountService.refreshAccountBasic(CheckinService.this);
                DataStore.from(CheckinService.this).saveSetting("connectivity_alert_flag", "false");
            }

            // Blocking calls are acceptable because this runs in doInBackground. The wearable
            // connection waits at most 6 seconds.
            GoogleApiClient apiClient = new GoogleApiClient.Builder(CheckinService.this)
                    .addApi(Wearable.API)
                    .build();
            ConnectionResult r = apiClient.blockingConnect(6, TimeUnit.SECONDS);
            if (r.isSuccess()) {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                for (Node node : nodes.getNodes()) {
                    // Each connected node receives "/checkin" with the text "true" or "false". If
                    // connecting failed, no node is told.
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/checkin", String.valueOf(result).getBytes()).await();
                }
            }
            // Disconnects whether or not the connection succeeded.
            apiClient.disconnect();

            return result;
        }
    }
}
