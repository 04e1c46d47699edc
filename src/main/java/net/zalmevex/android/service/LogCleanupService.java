/*
 * Keeps the logs directory down to seven dated log files. scheduleCleanup replaces any existing
 * alarm with a daily inexact RTC alarm that starts now and broadcasts to StartLogCleanupReceiver.
 * scheduleCleanupIfAbsent schedules only when no such broadcast PendingIntent exists, and
 * cancelCleanup removes it. onHandleIntent first builds the list of names to keep, then deletes
 * every other plain file in the directory.
 */
package net.zalmevex.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.logging.FileLogTree;
import net.zalmevex.android.receiver.StartLogCleanupReceiver;
import timber.log.Timber;

/**
 * Deletes all log files except the seven current ones.
 */
public class LogCleanupService extends IntentService {

	public LogCleanupService() {
		super("LogCleanupService");
	}

	public static void scheduleCleanup(Context context) {

		Calendar calendar = Calendar.getInstance();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// FLAG_CANCEL_CURRENT already cancels a matching PendingIntent before returning a new one.
		// This one is also cancelled and removed from AlarmManager, so a fresh one has to be built
		// for the new alarm below.
		PendingIntent pendingIntent = getCleanupIntent(context);
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);

		alarmManager.setInexactRepeating(
			AlarmManager.RTC,
			calendar.getTimeInMillis(),
			TimeUnit.DAYS.toMillis(1),
			getCleanupIntent(context)
		);

	}

	public static void scheduleCleanupIfAbsent(Context context) {

		Intent alarmIntent = new Intent(context, StartLogCleanupReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating anything, so this only tests whether the
		// request-code-0 broadcast to the receiver still exists.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent == null) // no cleanup scheduled yet
			scheduleCleanup(context);

	}

	public static void cancelCleanup(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getCleanupIntent(context);
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);
	}

	private static PendingIntent getCleanupIntent(Context context) {

		Intent alarmIntent = new Intent(context, StartLogCleanupReceiver.class);
		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final FamilonetApplication application = FamilonetApplication.from(this);

		final List<String> fileNames = new ArrayList<String>();
		// Offsets 0 through 6, taken against the session clock, give the names that survive; any
		// file whose name matches none of them is deleted.
		for (int i = 0; i < 7; i++) {
			final String fileName = FileLogTree.dateFileName(application.sessionManager.getClock(), i);
			fileNames.add(fileName);
		}

		final File logsDirectory = FileLogTree.getLogsDirectory(application);

		// listFiles returns null when the directory is missing or unreadable, and the null check
		// turns that case into zero deletions.
		File[] oldFiles = logsDirectory.listFiles();

		List<File> toBeDeleted = new ArrayList<>();

		if (oldFiles != null) {
			for (File file : oldFiles) {
				if (!file.isDirectory() && !fileNames.contains(file.getName())) {
					toBeDeleted.add(file);
				}
			}
		}

		Timber.tag("LogCleanupService").i("Deleting %s files", toBeDeleted.size());

		for (File file : toBeDeleted) {
			try {
				// delete reports an ordinary failure through its return value, which is not
				// checked, so only thrown exceptions such as SecurityException reach the log
				// below. The count logged above still includes such files.
				file.delete();
			} catch (Exception e) {
				Timber.w(e, e.getMessage());
			}
		}

	}
}
