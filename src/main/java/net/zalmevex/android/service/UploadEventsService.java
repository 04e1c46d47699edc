/*
 * Uploads queued chat events to the API and retries failed runs through an alarm. startIfQueued
 * either broadcasts to StartUploadEventsReceiver at once or, when the "queued_event_models" queue
 * is empty, cancels the retry alarm and resets the interval. onHandleIntent uploads each queued
 * message, sending its stored image data first, and marks it uploaded; any error arms one exact
 * retry after the stored "event_uploader_interval". Uploaded events are dequeued only at the end
 * of the run, and the fields set in onCreate are shared by every intent the worker thread handles.
 */
package net.zalmevex.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.receiver.StartUploadEventsReceiver;
import timber.log.Timber;

public class UploadEventsService extends IntentService {

	private FamilonetApplication application;
	private DataStore dataStore;
	private Familonet familonet;

	public UploadEventsService() {
		super("UploadEventsService");
	}

	public static void startIfQueued(Context context) {
		if (!ChatHelper.hasEventModels("queued_event_models", context)) {
			Timber.tag("UploadEventsService").i("No EventModels queued. Upload service will not be started");
			cancelUploadAlarm(true, context);
		} else {
			Timber.tag("UploadEventsService").i("Triggered upload events. Starting service using alarm manager...");
			context.sendBroadcast(new Intent(context, StartUploadEventsReceiver.class));
		}
	}

	/**
	 * Passing false keeps the stored interval, so a retry armed later in the same run still reads
	 * it; true resets it once nothing is pending.
	 */
	public static void cancelUploadAlarm(boolean resetCounter, Context context) {
		Timber.tag("UploadEventsService").i("Cancel alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getUploadIntent(context));

		if (resetCounter) ChatHelper.resetUploaderInterval(context);
	}

	private static PendingIntent getUploadIntent(Context context) {
		Intent intent = new Intent(context, StartUploadEventsReceiver.class);
		// The extra marks runs started by this alarm. PendingIntent matching ignores extras, so
		// cancel works with a newly built intent.
		intent.putExtra("started_from_alarm", true);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Timber.tag("UploadEventsService").i("Service created");

		application = (FamilonetApplication) getApplication();
		dataStore = DataStore.from(application);
		familonet = application.familonet;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean errorOccurred = false;
		// Clears any pending retry first, because this run arms a new one itself if anything
		// fails.
		cancelUploadAlarm(false, application);
		boolean filterByConnectivity = intent.getBooleanExtra("started_from_alarm", false);

		Timber.tag("UploadEventsService").i("onHandleIntent, startedFromAlarm:%s", filterByConnectivity);

		final List<EventModel> queuedEventModels = ChatHelper.getQueuedEventModels(application);
		final List<EventModel> successfullyUploadedEventModels = new ArrayList<>();

		for (EventModel eventModel : queuedEventModels) {
			// Null entries are skipped and never added to the success list, so they count as not
			// uploaded in the size check below.
			if (eventModel == null) continue;
			Timber.tag("UploadEventsService").i("process EventModel with associatedModel:%s", eventModel.getAssociatedModel());
			try {
				if (!familonet.authenticated()) {
					FamilonetAuthenticationHelper.authenticate(FamilonetAuthenticationHelper.AuthenticationBundle.build(application), familonet);
				}

				// An associated model that is not a MessageModel throws ClassCastException here,
				// which the generic catch records as an error.
				MessageModel messageModel = (MessageModel) eventModel.getAssociatedModel();
				Timber.tag("UploadEventsService").i("MessageModel, msg:%s", messageModel.getMessage());
				ImageModel imageModel = messageModel.getImage();
				if (imageModel != null) {
					// Image bytes live in a setting keyed by the image id and are deleted once
					// createImage succeeds. A later retry of the same event therefore finds no
					// data and sends only the message.
					final String settingKey = "image_data:" + imageModel.getId();
					final String imageData = dataStore.loadSetting(settingKey);
					if (!TextUtils.isEmpty(imageData)) {
						imageModel.setData(imageData);
						imageModel.setIsUploading(true);
						familonet.createImage(imageModel);
						dataStore.deleteSetting("image_data:" + imageModel.getId());
					}
					imageModel.removeDataForEmbedding();
					imageModel.setIsUploading(false);
				}
				messageModel.setImage(imageModel);
				familonet.createMessage(messageModel);
				eventModel.setUploadingState("uploaded");
				dataStore.storeModel(eventModel);
				successfullyUploadedEventModels.add(eventModel);
				Timber.tag("UploadEventsService").i("successfully uploaded an EventModel %s", (imageModel == null ? "" : (" with image " + imageModel.getId())));
			} catch (FamilonetException.DuplicateIdException e) {
				Timber.tag("UploadEventsService").i(e, "DuplicatedIdException");
				/** Mark as successfully uploaded */
				eventModel.setUploadingState("uploaded");
				dataStore.storeModel(eventModel);
				successfullyUploadedEventModels.add(eventModel);
			} catch (Exception e) {
				Timber.tag("UploadEventsService").i(e, "Exception: %s", e.getMessage());
				Timber.w(e, e.getMessage());
				errorOccurred = true;
			}
		}
		// Only alarm-started runs change the stored interval. A run started by startIfQueued's
		// broadcast leaves it alone, and the retry below reads whatever value is stored by then.
		if (filterByConnectivity) {
			ChatHelper.doubleUploaderInterval("event_uploader_interval", FamilonetApplication.from(this));
		}

		if (errorOccurred) {
			// Retry after the current uploader interval
			final Context context = application;
			Calendar calendar = Calendar.getInstance();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long eventUploaderInterval = FamilonetPreferences.getEventUploaderInterval(context, "event_uploader_interval");
			// From KitKat on, set() is inexact, so setExact keeps the retry on time. For example,
			// an interval of 60000 ms arms the alarm one minute from now.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + eventUploaderInterval, getUploadIntent(context));
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + eventUploaderInterval, getUploadIntent(context));
			}
			Timber.tag("UploadEventsService").i("AddAlarm with interval:%s", eventUploaderInterval);
		}

		// For example, with 3 queued and 2 uploaded the retry stays armed; with 3 of 3 uploaded
		// the alarm is cancelled and the interval reset.
		if (successfullyUploadedEventModels.size() == queuedEventModels.size()) {
			cancelUploadAlarm(true, application);
		}

		// Only the success list is dequeued, so failed events stay queued for the retry.
		ChatHelper.dequeueEventModel(successfullyUploadedEventModels, FamilonetApplication.from(this));

		RefreshAccountService.refreshAccountBasic(this);
	}

	@Override
	public void onDestroy() {
		Timber.tag("UploadEventsService").i("Service destroyed");
		super.onDestroy();
	}

}
