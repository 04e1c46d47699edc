/*
 * Sends queued zoneactions and trackings to the API, using an alarm-driven retry that gives up
 * after repeated failures. startIfQueued arms a wakeup alarm for the current time that starts this
 * service directly through PendingIntent.getService. Each run first arms a fallback alarm two
 * minutes ahead, then uploads zoneactions and then trackings in sorted order, removing each
 * handled item from its queue. A clean run cancels the fallback and resets the failure counter. A
 * failed run counts restarts in settings; past the limit it stops retrying and may post a
 * notification for an errored tracking that changed zone state.
 */
package net.zalmevex.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import dagger.Lazy;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.TrackingSync;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.model.QueuedTrackingModel;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.consistency.ConsistencyHelper;
import timber.log.Timber;

/** Upload tracking service class */
public class UploadTrackingsService extends IntentService {
	/** Application instance */
	private FamilonetApplication application;
	/** Data store */
	private DataStore dataStore;
	/** API client */
	private Familonet familonet;

	/**
	 * Injected in onCreate through the session manager; Lazy defers creating TrackingSync until
	 * the first get() in the tracking loop.
	 */
	@Inject
	Lazy<TrackingSync> trackingProvider;

	public UploadTrackingsService() {
		super("UploadTrackingsService");
	}

	/**
	 * Try to upload trackings if any (with no filter).
	 *
	 * @param context The context to start service from.
	 */
	public static void startIfQueued(Context context) {
		final DataStore dataStore = DataStore.from(context);

		// A null queue and an empty queue both return early, so no alarm is armed when there is
		// nothing to send.
		if (dataStore.getTrackingQueue() == null || dataStore.getTrackingQueue().isEmpty()) {
			Timber.tag("UploadTrackingsService").i("No trackings queued. Upload service will not be started");
			return;
		}

		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Timber.tag("UploadTrackingsService").i("Triggered upload trackings. Starting service using setExact() alarm manager...");
			// The alarm triggers at the current time, so the service starts right away; setExact
			// is used because set() is inexact from KitKat on.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), getServiceIntent(context));
		} else {
			Timber.tag("UploadTrackingsService").i("Triggered upload trackings. Starting service using set() alarm manager...");
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), getServiceIntent(context));
		}
	}

	/** Cancel further alarms to start service. */
	public static void cancelAlarm(Context context) {
		Timber.tag("UploadTrackingsService").i("Cancel future alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getServiceIntent(context));
	}

	/** Service intent. */
	private static PendingIntent getServiceIntent(Context context) {
		// The intent and request code are the same at every call site, so cancelAlarm removes
		// whichever alarm for this service is pending, whether armed by startIfQueued or by the
		// fallback.
		return PendingIntent.getService(context, 0, new Intent(context, UploadTrackingsService.class), PendingIntent.FLAG_ONE_SHOT);
	}

	/** Errors of these classes drop the model from the queue without counting as an upload error. */
	private static boolean isIgnorableError(FamilonetException familonetException) {
		List<String> errorClassNames = Arrays.asList(ZoneProcessor.errorClassNames);
		// Matching is by exact class name, so a subclass of a listed exception is ignorable only
		// if its own name is in ZoneProcessor.errorClassNames.
		if (errorClassNames.contains(familonetException.getClass().getName())) return true;
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Timber.tag("UploadTrackingsService").i("Service created");

		final FamilonetApplication application = FamilonetApplication.from(this);
		// Injection must finish before onHandleIntent uses trackingProvider; IntentService calls
		// onCreate before delivering any intent.
		application.sessionManager.inject(this);
		this.application = application;
		dataStore = DataStore.from(this.application);
		familonet = this.application.familonet;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean errorOccurred = false;

		//Set an alarm that will start UploadTrackingService again
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 120000 ms is two minutes. This alarm restarts the service if the run fails or dies, and
		// it is cancelled only after a clean run or when retries run out. Plain set() may be
		// deferred on KitKat and later.
		long alarmTime = System.currentTimeMillis() + 120000L;
		Timber.tag("UploadTrackingsService").i("UploadTrackingsService rescheduled at %s", alarmTime);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, getServiceIntent(this));

		Timber.tag("UploadTrackingsService").i("UploadTrackingsService started");

		final List<QueuedTrackingModel> trackingModels = dataStore.getTrackingQueue();
		final List<ZoneactionModel> zoneactionModels = dataStore.getZoneactionQueue();
		String notificationText = null;
		// With both queues empty the run ends here, leaving the fallback alarm armed and sending
		// no consistency update.
		if (trackingModels.size() > 0 || zoneactionModels.size() > 0) {
			Timber.tag("UploadTrackingsService").i("%s Trackings and %s Zoneactions found, start sending... ", trackingModels.size(), zoneactionModels.size());
			Collections.sort(trackingModels);
			Collections.sort(zoneactionModels);

			//Send trackings and zoneactions if any
			for (final ZoneactionModel zoneactionModel : zoneactionModels) {
				try {
					if (!familonet.authenticated()) {
						FamilonetAuthenticationHelper.authenticate(FamilonetAuthenticationHelper.AuthenticationBundle.build(application), familonet);
					}
					familonet.createZoneaction(zoneactionModel);
				} catch (FamilonetException exception) {
					if (exception instanceof FamilonetException.SimultaneousLoginException) {
						Timber.tag("UploadTrackingsService").i(exception, "SimultaneousLoginException, perform a logout");
						application.logout(false);
						// A simultaneous login logs out and returns at once, skipping the
						// remaining uploads, the counter handling and the consistency update.
						return;
					} else if (isIgnorableError(exception)) {
						// Ignorable errors drop the zoneaction and move on without marking the run
						// as failed.
						dataStore.deleteModel(zoneactionModel);
						continue;
					} else {
						Timber.e(exception, "There was an error sending");
						errorOccurred = true;
						// break leaves only the zoneaction loop. Trackings are still attempted,
						// but errorOccurred stays true, so the run counts as failed.
						break;
					}
				}
				dataStore.deleteModel(zoneactionModel);
			}
			for (final TrackingModel trackingModel : trackingModels) {
				// 172800000 ms is 48 hours: a tracking measured more than two days ago is dropped
				// from the queue unsent.
				if (System.currentTimeMillis() - trackingModel.getMeasured().getTime() > 172800000L) {
					dataStore.removeTrackingFromUploadQueue(trackingModel);
					Timber.tag("UploadTrackingsService").i("Removed expired tracking from queue: %s", trackingModel.getId());
					continue;
				}
				try {
					if (!familonet.authenticated()) {
						FamilonetAuthenticationHelper.authenticate(FamilonetAuthenticationHelper.AuthenticationBundle.build(application), familonet);
					}

					// Boolean.valueOf returns false for a missing setting, so the recovery flag is
					// set only when the alert was stored as "true". The alert flag is then cleared
					// before the upload.
					if (Boolean.valueOf(DataStore.from(this).loadSetting("important_tracking_failed_alert"))) {
						dataStore.saveSetting("recovered_from_important_tracking_failed_alert", "true");
					}

					dataStore.saveSetting("important_tracking_failed_alert", "false");

					trackingProvider.get().storeTracking(trackingModel);

					// Finally, check if this tracking was critical, if it was store back state to database
					if (trackingModel.getId().equals(dataStore.loadSetting("critical_tracking_id"))) {
						// Reached only for the tracking whose id the give-up path recorded; its
						// upload has now succeeded, so the critical state goes back to true.
						dataStore.saveSetting("critical_tracking_state", "true");
					}
				} catch (final FamilonetException familonetException) {
					if (familonetException instanceof FamilonetException.SimultaneousLoginException) {
						Timber.tag("UploadTrackingsService").i("SimultaneousLoginException, perform a logout");
						application.logout(false);
						return;
					} else if (isIgnorableError(familonetException)) {
						dataStore.removeTrackingFromUploadQueue(trackingModel);
						continue;
					}

					// The error flag is persisted so the give-up scan can find this tracking
					// through hadErrorWhileSending. The break leaves it and every later tracking
					// queued.
					trackingModel.setErrorWhileSending(true);
					dataStore.storeModel(trackingModel);
					Timber.e(familonetException, "There was an error sending");
					errorOccurred = true;
					break;
				}
				dataStore.removeTrackingFromUploadQueue(trackingModel);
			}
			if (!errorOccurred) {
				Timber.tag("UploadTrackingsService").i("Uploading finished successfully.");
				dataStore.saveSetting("tracking_already_sent:", Boolean.toString(true));
				dataStore.saveSetting("connectivity_alert_flag", Boolean.toString(false));
				cancelAlarm(this);
				// set Failure Restart counter back to 0
				dataStore.saveSetting("upload_tracking_failure_restart_counter", "0");
			} else {
				// Error occurred
				Timber.tag("UploadTrackingsService").i("Tracking upload: Uploading finished errors!");
				dataStore.saveSetting("connectivity_alert_flag", Boolean.toString(true));
				int restartCounter = 0;
				String restartCounterString = dataStore.loadSetting("upload_tracking_failure_restart_counter");
				if (restartCounterString != null) restartCounter = Integer.parseInt(restartCounterString);
				// Traced from an absent counter, failed runs one to five store 1 through 5. The
				// sixth consecutive failed run reads 5, stops retrying, cancels the fallback alarm
				// and resets the counter to 0.
				if (restartCounter > 4) {
					Timber.tag("UploadTrackingsService").i("Stopping resending trackings, maximum amount of retries reached");
					cancelAlarm(this);
					dataStore.saveSetting("upload_tracking_failure_restart_counter", "0");
					//Critical Tracking Alert - Informs the user that a tracking in the queue
					//has a state change, but for some reason was not sent.
					List<QueuedTrackingModel> allTrackingModels = dataStore.getTrackingQueue();
					// If several errored trackings changed zone state, the last one in queue order
					// sets both the notification text and the critical tracking id.
					for (final QueuedTrackingModel trackingModel : allTrackingModels) {
						//skip trackings that were sent without error
						if (!trackingModel.hadErrorWhileSending()) continue;
						if (trackingModel.hasChangedZoneState()) {
							notificationText = trackingModel.getLastZoneAction();
							//Prepare 'critical tracking alert'
							dataStore.saveSetting("critical_tracking_state", "false");
							dataStore.saveSetting("critical_tracking_id", trackingModel.getId());
						}
					}
				} else {
					// Restart service
					Timber.tag("UploadTrackingsService").i("Restart upload service after delay.");
					// Nothing is armed here; the fallback alarm from the start of the run performs
					// the restart.
					restartCounter++;
					dataStore.saveSetting("upload_tracking_failure_restart_counter", Integer.toString(restartCounter));
				}
			}

			// Only the give-up path sets notificationText, and only from an errored tracking that
			// changed zone state.
			if (!TextUtils.isEmpty(notificationText)) {
				final Context context = application;
				PendingIntent pending = PendingIntent.getActivity(
					context,
					0,
					new Intent(context, GroupActivity.class).putExtra("from_trackings_notif", true),
					PendingIntent.FLAG_ONE_SHOT
				);
				showNotification(context.getString(R.string.notification_no_tracking_title), notificationText, pending);
			}

			// Runs after every non-empty run, successful or not, unless a logout returned early.
			ConsistencyHelper.updateAndSendConsistencyModel(application);
		}
	}

	@Override
	public void onDestroy() {
		Timber.tag("UploadTrackingsService").i("Service destroyed");
		super.onDestroy();
	}

	private void showNotification(String title, String content, PendingIntent pending) {
		final NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setOngoing(false)
				.setContentTitle((CharSequence) title)
				.setContentText((CharSequence) content)
				.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_zalmevex_notification)).getBitmap())
				.setSmallIcon(R.drawable.ic_zalmevex_notification)
				.setContentIntent(pending);
		// create a new notification id based on the notification title
		int notificationId = 7;
		// Same recurrence as String.hashCode but seeded with 7. For example, the title "A" (65)
		// gives 31 * 7 + 65 = 282. Equal titles give equal ids, so a new notification replaces the
		// earlier one with that title.
		for (int i = 0; i < title.length(); i++) {
			notificationId = 31 * notificationId + title.charAt(i);
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, mBuilder.build());
	}
}
