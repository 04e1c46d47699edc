package net.zalmevex.android.geo;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.consistency.ConsistencyHelper;
import net.zalmevex.android.service.UploadTrackingsService;
import net.zalmevex.android.service.ZoneProcessorService;
import net.zalmevex.android.service.ZoneProcessorWakeupService;
import net.zalmevex.android.util.common.NetworkUtils;

/**
 * Class to process Zone related processing: Listening to location updates and recognize zone entry/exit
 * at the server if necessary.
 */
public final class ZoneProcessor {
	
	/**
	 * ENTER/EXIT for a fence
	 */
	public enum FenceDirection { ENTER, EXIT }
	
	/**
	 * Lock for changes to application state regarding this service, since it's asynchronous
	 */
	private static final Object stateLock = new Object();
	public static final Object waitLock = new Object();
	
	/**
	 * Class names of API exceptions.
	 */
	public static final String[] errorClassNames = {
			FamilonetException.ValidationException.class.getName(),
			FamilonetException.DataException.class.getName(),
			FamilonetException.DuplicateIdException.class.getName(),
			FamilonetException.NotFoundException.class.getName(),
			FamilonetException.E400.class.getName(),
			FamilonetException.E401.class.getName(),
			FamilonetException.E403.class.getName(),
			FamilonetException.AuthException.class.getName()
	};

	/**
	 * The task being run for the Zone processing, which has to be single-threaded.
	 */
	public static ZoneProcessTask task;

	/**
	 * The currently running process, null if none is running.
	 */
	private static ZoneProcessRunnable processor;

	public static final long REFRESH_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);
	
	/**
	 * Starts the ZoneProcessor if it's not yet running, otherwise adds the trigger to the running process.
	 * @param context <i>one</i> of the possibly multiple contexts
	 */
	public static synchronized void startProcessing(Trigger trigger, Context context) {
		Logger.tag("ZoneProcessor").debug("Processing triggered by a %s:%s", trigger.getClass().getSimpleName(), trigger.getDescription());

		synchronized (stateLock) {
			//cancel potential old alarm
			ZoneProcessorService.cancelAlarm(context);
			//Start/add new trigger
			if (!isRunning()) {
				Logger.tag("ZoneProcessor").debug("Create a new process");
				processor = new ZoneProcessRunnable(FamilonetApplication.from(context));
				//Add trigger to trigger list
				processor.addTrigger(trigger);
				task = new ZoneProcessTask(FamilonetApplication.from(context));
				task.executeOnExecutor(ZoneProcessTask.executor, processor);
			} else {
				Logger.tag("ZoneProcessor").debug("Process already running");
				processor.addTrigger(trigger);
			}
		}
	}
	
	public static boolean isRunning() {
		return processor != null;
	}

	/**
	 * Cancels a running ZoneProcess.
	 */
	public static synchronized void cancelProcessing() {
		synchronized (stateLock) {
			if (isRunning()) {
				task.cancel(true);
			}
		}
	}

	/**
	 * Restart the ZoneProcessor after the given amount of milliseconds.
	 */
	private static synchronized void scheduleRestart(int millis, FamilonetApplication context) {
		ZoneProcessorService.scheduleAfter(millis, context);
	}
	/**
	 * Helper task for running the ZoneProcessor.
	 */
	public static final class ZoneProcessTask extends AsyncTask<ZoneProcessRunnable, Void, Void> {

		private final FamilonetApplication app;
		private PowerManager.WakeLock wakeLock;
		/**
		 * Executor just used for this AsyncTask.
		 */
		private static final ExecutorService executor = Executors.newFixedThreadPool(1);

		/**
		 * Create a new ZoneProcessTask.
		 */
		public ZoneProcessTask(FamilonetApplication app) {
			this.app = app;
		}

		public void acquireWakeLock() {
			if (FamilonetPreferences.getBoolValue(app, "prefs_key_use_wakelock", true)) {
				PowerManager mgr = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
				wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZoneProcessor");
				wakeLock.acquire();
				Logger.tag("ZoneProcessor").debug("Acquire WakeLock in ProcessTask");
			}
		}

		public void releaseWakeLock() {
			try {
				if (wakeLock != null && wakeLock.isHeld()) {
					Logger.tag("ZoneProcessor").debug("Release WakeLock in ProcessTask");
					wakeLock.release();
				}
			}
			catch (Exception e) {
				Logger.error(e, e.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			acquireWakeLock();
		}

		@Override
		protected Void doInBackground(ZoneProcessRunnable... params) {
			Logger.tag("ZoneProcessor").debug("Starting process in background...");
			ZoneProcessRunnable process = params[0];
			Thread workerThread = new Thread(process);
			try {
				workerThread.run();
			} catch (Exception e) {
				Logger.error(e, "workerThread run() throws Exception %s", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			synchronized (stateLock) {
				if (processor.errors.size() > 0) {
					Logger.tag("ZoneProcessor").debug("Zone Processing finished with errors");
					for (Exception e : processor.errors) {
						Logger.error(e, "Process Error");
					}
				} else {
					Logger.tag("ZoneProcessor").debug("Processing finished successfully");
				}
				processor = null;
				task = null;
				releaseWakeLock();
			}
		}

		/**
		 * In case of an external cancel.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Logger.tag("ZoneProcessor").debug("Zone Processing Canceled: Finished canceled");
			processor = null;
			task = null;
			releaseWakeLock();
		}
	}

	/**
	 * Generate zone actions for a given tracking and zone states map.
	 */
	private static List<ZoneactionModel> buildZoneActions(TrackingModel tracking, Map<String, Boolean> zoneStates, String userName) {
		List<ZoneactionModel> actions = new ArrayList<ZoneactionModel>();
		for (Map.Entry<String, Boolean> stateEntry : zoneStates.entrySet()) {
			Boolean state = stateEntry.getValue();
			if (state != null) {
				ZoneactionModel zoneAction = new ZoneactionModel(tracking);
				zoneAction.setName(userName);
				zoneAction.setZoneId(stateEntry.getKey());
				zoneAction.setDir(state ? "in" : "out");
				actions.add(zoneAction);
			}
		}
		return actions;
	}

	/**
	 * Build a notification string from the zones of a given state map.
	 */
	private static String buildNotificationText(FamilonetApplication app, HashMap<String, Boolean> stateMap) {
		String text = null;
		for (Map.Entry<String, Boolean> zoneState : stateMap.entrySet()) {

			if (zoneState.getValue() != null) {
				ZoneModel zone = DataStore.from(app).getModel(zoneState.getKey(), ZoneModel.class);
				if (zone != null) {
					if (zoneState.getValue()) {
						// user entered
						text = app.getString(R.string.notification_no_tracking_in, zone.getTitle());
					} else {
						text = app.getString(R.string.notification_no_tracking_out, zone.getTitle());
					}
				}
			}
		}
		return text;
	}

	/**
	 * Helper class that does the actual work,
	 * it first starts with gathering the location,
	 * then continues to calculate the delay,
	 * eventually it schedules a restart of itself.
	 */
	static final class ZoneProcessRunnable implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, Runnable {
		private final FamilonetApplication app;
		private final List<Trigger> triggers;
		private Date startedAt;
		private final GoogleApiClient client;
		private final long timeoutMillis;
		/**
		 * Current user
		 */
		private UserModel user;
		/**
		 * List of all trackable zones
		 */
		private List<ZoneModel> zones;
		/**
		 * Calculated refined location from the updates
		 * - will be set to null if quality of the location is not good enough
		 */
		private Location refinedLocation;
		/**
		 * The current 'inside' state of the trackable zones
		 */
		private HashMap<String, Boolean> zoneStates;
		/**
		 * A list of location updates fetched from google play services
		 */
		private final List<Location> pendingLocations;
		/**
		 * The recent tracking used for step 2
		 */
		private TrackingModel recentTracking;
		/**
		 * Errors that occurred during processing
		 */
		final List<Exception> errors;
		/**
		 * Minimal delay in seconds
		 */
		private int restartDelaySeconds;
		/**
		 * A mapping of all the zones to their corresponding circles
		 */
		private Map<String, List<String>> circleZones;
		private Map<String, String> zoneCircles;
		/**
		 * Number of location updates
		 */
		private int locationUpdateCount;

		public ZoneProcessRunnable(FamilonetApplication app) {
			this.app = app;
			triggers = Collections.synchronizedList(new ArrayList<Trigger>());
			startedAt = null;
			client = new GoogleApiClient.Builder(app).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
			timeoutMillis = FamilonetPreferences.getLongValue(app, "prefs_key_zoneprocessor_timeout", 45000L);
			recentTracking = null;
			refinedLocation = null;
			zones = null;
			circleZones = null;
			zoneCircles = null;
			user = null;
			pendingLocations = Collections.synchronizedList(new ArrayList<Location>());
			errors = Collections.synchronizedList(new ArrayList<Exception>());
			restartDelaySeconds = 0;
			locationUpdateCount = 0;
			DataStore.from(app).saveSetting("zoneprocessing_state", "running");
		}
		/**
		 * Add a trigger to the list of triggers to be handles in this process.
		 */
		public void addTrigger(Trigger t) {

			triggers.add(t);
		}
		/**
		 * Checks if this process was triggered by an fence ENTER Trigger for the given zone.
		 */
		private boolean hasEnterTrigger(String zoneId) {
			synchronized (triggers) {
				for (Trigger t : triggers) {
					if (t.getClass().getSimpleName().equals("FenceTrigger") && ((Trigger.FenceTrigger) t).getDirection() == FenceDirection.ENTER && zoneId.equals(((Trigger.FenceTrigger) t).getZoneId())) {
						return true;
					}
				}
				return false;
			}
		}

		/**
		 * Checks if this process was triggered by an fence EXIT Trigger for the given zone.
		 */
		private boolean hasExitTrigger(String zoneId) {
			synchronized (triggers) {
				for (Trigger t : triggers) {
					if (t.getClass().getSimpleName().equals("FenceTrigger") && ((Trigger.FenceTrigger) t).getDirection() == FenceDirection.EXIT && zoneId.equals(((Trigger.FenceTrigger) t).getZoneId())) {
						return true;
					}
				}
				return false;
			}
		}

		@Override
		public void run() {
			// 1. Gather and refine location
			// 2. Calculate ETA and ATA
			// 3. Calculate FTA and OTA and schedule the restart
			Logger.tag("ZoneProcessor").debug("Running the process...");
			DataStore ds = DataStore.from(app);
			startedAt = new Date();

			user = ds.getCurrentUser();
			boolean trackingNever = user != null ? user.isInNeverMode() : false;
			zones = ds.getZones(user != null ? user.getTrackableCircles() : null);
			zoneStates = GeoUtils.loadZoneStates(ds, "zone_state:", zones);
			boolean trackingAlreadySent = Boolean.valueOf(ds.loadSetting("tracking_already_sent:"));
			// PROCESS
			if (user == null) {
				Logger.tag("ZoneProcessor").debug("No accountModel found");
				markStopped();
				return;
			}
			// if user has no zones, update the consistency model and stop
			if ((zones == null || zones.size() == 0) && trackingAlreadySent) {
				Logger.tag("ZoneProcessor").debug("No zones found");
				ConsistencyHelper.updateAndSendConsistencyModel(app);
				markStopped();
				return;
			}
			if (trackingNever) {
				Logger.tag("ZoneProcessor").debug("TrackingMode == Never");
				ConsistencyHelper.updateAndSendConsistencyModel(app);
				markStopped();
				return;
			}

			//Bucket the zones by circle
			circleZones = new HashMap<>();
			zoneCircles = new HashMap<>();
			for (ZoneModel zone : zones) {
				List<String> zoneList = null;
				if (!circleZones.containsKey(zone.getCircleId())) {
					zoneList = new ArrayList<>();
					circleZones.put(zone.getCircleId(), zoneList);
				} else {
					zoneList = circleZones.get(zone.getCircleId());
				}
				zoneList.add(zone.getId());
				zoneCircles.put(zone.getId(), zone.getCircleId());
			}

			// Step 1
			try {
				this.gatherLocation();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				this.abortWithMessage("Thread interrupted");
				return;
			} catch (Exception e) {
				this.abort(e);
				return;
			}

			if (refinedLocation != null) {
				this.recentTracking = DataStore.from(app).getRecentTrackingModel();
				if (recentTracking == null) {
					Logger.tag("ZoneProcessor").debug("Could not find a recent tracking 30-110 seconds old, jumping back to step 1 in 31 seconds");
					refinedLocation = null;
					locationUpdateCount = 0;
					try {
						ZoneProcessorWakeupService.scheduleWakeup(app);
						ZoneProcessor.task.releaseWakeLock();
						//Then wait for the time and start 1 again
						synchronized (ZoneProcessor.waitLock) {
							ZoneProcessor.waitLock.wait(61000);
						}
						//Then perform step 1 once more
						this.gatherLocation();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						this.abortWithMessage("Thread interrupted");
						return;
					} catch (Exception e) {
						this.abort(e);
						return;
					}
					//Now check again if we got one
					this.recentTracking = DataStore.from(app).getRecentTrackingModel();
					if (recentTracking == null) {
						Logger.tag("ZoneProcessor").debug("Waited for recent tracking but none found though. Finishing after step 1!");
						markStopped();
						return;
					}
				}

				// Step 2
				Logger.tag("ZoneProcessor").debug("Step 2 - Found recent tracking, using it for further process");
				//Now check that we have a refined location for step 2
				if(refinedLocation!=null){
					LocationModel lm1 = GeoUtils.toLocationModel(refinedLocation);
					LocationModel lm2 = this.recentTracking;

					double minimalDelaySeconds = Double.POSITIVE_INFINITY;
					// Calculate the minimal delay for all the zones
					for (ZoneModel m : zones) {
						if (Thread.currentThread().isInterrupted()) {
							this.abortWithMessage("Thread interrupted");
							return;
						}
						// 2.1 ETA: only if not inside and moving fast enough
						double eta;
						Boolean inside = ZoneGeometry.isInsideZone(lm1, m);
						if ((inside != null) && inside) {
							eta = 0;
						} else {
							double dist = ZoneGeometry.distance(lm1, lm2);
							if (dist < 20) {
								eta = Double.POSITIVE_INFINITY;
							} else {
								eta = ZoneGeometry.distance(lm1, m) * (lm1.getMeasuredOrDate().getTime() - lm2.getMeasuredOrDate().getTime()) / (1e3 * dist);
								if (eta < 1.0) {
									eta = 0;
								}
								Logger.tag("ZoneProcessor").debug("Step 2 - ETA for zone %s: %s",m.getTitle(), String.valueOf(eta));
							}
						}
						if (!Double.isInfinite(eta) && eta > 0) {
							minimalDelaySeconds = Math.min(minimalDelaySeconds, eta);
						}

						// 2.1 ATA: only if not inside and moving
						double ata = Double.POSITIVE_INFINITY;
						inside = ZoneGeometry.isInsideZone(lm1, m);
						if ((inside != null) && inside) {
							ata = 0;
						} else if (lm1.getCourse() != null && lm1.getSpeed() != null && !(lm1.getSpeed() < 0.01)) {
							double long1 = lm1.getLongitude();
							double long2 = m.getLongitude();
							double lat1 = lm1.getLatitude();
							double lat2 = m.getLatitude();
							long1 = Math.toRadians(long1);
							long2 = Math.toRadians(long2);
							lat1 = Math.toRadians(lat1);
							lat2 = Math.toRadians(lat2);

							double y = Math.sin(long2 - long1) * Math.cos(lat2);
							double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(long2 - long1);
							double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
							// consider direction: if absolute difference between
							// bearing and course is smaller than 90 degrees, we assume enRouteTo
							double courseDiff = Math.abs(bearing - lm1.getCourse()) % 360;
							courseDiff = Math.min(courseDiff, 360 - courseDiff);
							if (courseDiff >= 90) {
								ata = Double.POSITIVE_INFINITY;
							} else {
								// ata will range between t and 2t where t=distance/speed
								double distance = ZoneGeometry.distance(lm1, m);
								double t = distance / lm1.getSpeed();
								ata = t * (courseDiff + 90) / 90;
								if (ata < 1.0) {
									ata = 0;
								}
								Logger.tag("ZoneProcessor").debug("Step 2 - ATA for zone %s: %s", m.getTitle(), String.valueOf(ata));
							}
						}
						if (!Double.isInfinite(ata) && ata > 0) {
							minimalDelaySeconds = Math.min(minimalDelaySeconds, ata);
						}

						// 3.1 FTA: only if there's an enter trigger
						double fta;
						if (!hasEnterTrigger(m.getId())) {
							fta = Double.POSITIVE_INFINITY;
						} else {
							fta = ZoneGeometry.distance(lm1, m) * 0.5;
							// at most 10 minutes
							fta = Math.min(fta, 600);
							if (fta < 1.0) {
								fta = 0;
							}
							Logger.tag("ZoneProcessor").debug("Step 3 - FTA for zone %s: %s", m.getTitle(), String.valueOf(fta));
						}
						if (!Double.isInfinite(fta) && fta > 0) {
							minimalDelaySeconds = Math.min(minimalDelaySeconds, fta);
						}

						// 3.2 OTA: only if there's an exit trigger
						double ota;
						//Only if the inside state could not be determined
						if (ZoneGeometry.isInsideZone(lm1, m) != null)
							ota = Double.POSITIVE_INFINITY;
							//No exit trigger for this zone
						else if (!hasExitTrigger(m.getId()))
							ota = Double.POSITIVE_INFINITY;
						else {
							ota = 0.2 * m.getRadius() * 0.5;
							// at most 10 minutes
							ota = Math.min(ota, 600);
							if (ota < 1.0) {
								ota = 0;
							}
							Logger.tag("ZoneProcessor").debug("Step 3 - OTA for zone %s: %s", m.getTitle(), String.valueOf(ota));
						}
						if (!Double.isInfinite(ota) && ota > 0) {
							minimalDelaySeconds = Math.min(minimalDelaySeconds, ota);
						}
					}

					Logger.tag("ZoneProcessor").debug("Step 2 - minimal ETA/ATA/FTA/OTA: %s", minimalDelaySeconds);

					if (minimalDelaySeconds > 0 && minimalDelaySeconds < Double.POSITIVE_INFINITY) {
						// round down to full seconds
						restartDelaySeconds = (int) minimalDelaySeconds;
					}
					// In case of a zone changed trigger restart almost immediately
					if (hasZoneChangedTrigger()) {
						Logger.tag("ZoneProcessor").debug("Step 2 - Process was triggered by a zone changed trigger, so restart in 1 second.");
						restartDelaySeconds = 1;
					}
				}
			} else{
				//Skipping the remaining steps and updating consistency anyway
				ConsistencyHelper.updateAndSendConsistencyModel(app);
			}
			// restart
			if (Thread.currentThread().isInterrupted()) {
				this.abortWithMessage("Thread interrupted");
				return;
			}
			if (restartDelaySeconds > 0) {
				Logger.tag("ZoneProcessor").debug("Step 3 - Schedule restart: %s seconds",restartDelaySeconds);
				scheduleRestart(restartDelaySeconds * 1000, app);
			}
			markStopped();
		}

		/**
		 * Checks if this process has more than one trigger and one of them is a zone changed trigger.
		 */
		private boolean hasZoneChangedTrigger() {
			synchronized (triggers) {
				if (triggers.size() > 1) {
					for (Trigger t : triggers) {
						if (TextUtils.equals("zone changed", t.getDescription())) {
							return true;
						}
					}
				}
				return false;
			}
		}

		/**
		 * Save the stopped state in app settings.
		 */
		private void markStopped() {
			DataStore.from(app).saveSetting("zoneprocessing_state", "stopped");
			Logger.tag("ZoneProcessor").debug("Finished the process");
		}

		/**
		 * Cancel the process filling the error list to be processed
		 * from outside.
		 * Also disconnects from location service.
		 */
		private void abort(Exception e) {
			this.errors.add(e);
			try {
				if (client.isConnected()) {
					if (client.isConnected()) {
						LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
					}
					client.disconnect();
				}
			} catch (Exception e1) {
				Logger.error(e1, e1.getMessage());
			}
			// save the stopped state in app settings
			DataStore.from(app).saveSetting("zoneprocessing_state", "stopped");
			Logger.tag("ZoneProcessor").debugWithThrowable(e, "Canceled the process because:%s", e.getMessage());
		}

		private void abortWithMessage(String msg) {
			this.abort(new Exception(msg));
		}

		/**
		 * Performs step 1.
		 */
		private void gatherLocation() throws InterruptedException {
			Logger.tag("ZoneProcessor").debug("Step 1 - Starting: Gather and refine location...");
			Date startedAt = new Date();


			// These declarations influence Break condition 2
			refinedLocation = null;
			this.locationUpdateCount = 0;
			pendingLocations.clear();
			client.connect();

			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				synchronized (pendingLocations) {
					if (pendingLocations.size() > 0) {
						// fuse the pending locations
						for (Location l : pendingLocations) {
							refinedLocation = GeoUtils.fuseLocations(refinedLocation, l);
						}
					}
					pendingLocations.clear();
				}

				// Break condition 2: Better to start processing
				if (refinedLocation != null && refinedLocation.hasAccuracy() && refinedLocation.getAccuracy() <= 80.0f && GeoUtils.isInAllZones(refinedLocation, zones)
							&& (refinedLocation.getTime() > (System.currentTimeMillis() - 30 * 1000)) && (locationUpdateCount >= 2)) {
						// If the refined location satisfies all criteria, break and continue processing
						Logger.tag("ZoneProcessor").debug("Step 1 - Break condition 2: Refined location satisfies condition");
						break;
				}

				Date now = new Date();

				// Break condition 1: Timeout
				if (now.getTime() - startedAt.getTime() > timeoutMillis) {
					Logger.tag("ZoneProcessor").debug("Step 1 - Break condition 1: Location gathering timed out.");
					if (refinedLocation == null) {
						Logger.tag("ZoneProcessor").debug("Step 1 - no refinedLocation found");
					}
					break;
				}

				// Wait 1 second and continue
				Thread.currentThread().sleep(1000);
			} // while
			DataStore ds = DataStore.from(app);
			// Set the local quality alert flag if the location is not accurate enough
			if (refinedLocation == null || !refinedLocation.hasAccuracy() || refinedLocation.getAccuracy() > 200) {
				Logger.tag("ZoneProcessor").debug("Step 1 - Location not accurate enough: %s",refinedLocation != null ? refinedLocation.getAccuracy() : "");
				if (refinedLocation != null) {
					Logger.tag("ZoneProcessor").debug("Step 1 - Location accuracy: Location not accurate enough: %s", refinedLocation.getAccuracy());
				}
				ds.saveSetting("local_quality_alert_flag", "true");

				//Reset refined location to null, this will make the code below schedule a restart.
				refinedLocation = null;
				this.locationUpdateCount = 0;
			}
			if (refinedLocation == null) {
				String restartFailedZoneProcessorCounter = ds.loadSetting("restart_failed_zone_processor_counter");
				boolean zoneProcessorUnsuccessful = Boolean.parseBoolean(ds.loadSetting("zone_processor_unsuccessful"));
				int counters = 0;
				if (restartFailedZoneProcessorCounter != null) {
					counters = Integer.parseInt(restartFailedZoneProcessorCounter);
				}
				if (counters > 4) {
					Logger.tag("ZoneProcessor").debug("Step 1 - Stopped gathering, no further restarts, maximum amount of retries reached");
					ZoneProcessorService.cancelAlarm(app);
					ds.saveSetting("restart_failed_zone_processor_counter", "0");
					ds.saveSetting("zone_processor_unsuccessful", "true");
				} else if (!zoneProcessorUnsuccessful) {
					Logger.tag("ZoneProcessor").debug("Step 1 - Stopped gathering, no satisfying location found. Schedule restart.");
					scheduleRestart(30000, app);
					counters++;
					ds.saveSetting("restart_failed_zone_processor_counter", Integer.toString(counters));
				} else {
					Logger.tag("ZoneProcessor").debug("Step 1 - Stopped gathering, no further restarts, because still unsuccessful");
					ZoneProcessorService.cancelAlarm(app);
				}
			} else {
				ds.saveSetting("zone_processor_unsuccessful", "false");
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(refinedLocation.getTime());
				Logger.tag("ZoneProcessor").debug("Step 1 - Refined location: %s,%s,%sa,%s, older than 30 Sec: %s",refinedLocation.getLatitude(),refinedLocation.getLongitude(),
						refinedLocation.getAccuracy(),dateFormat.format(cal.getTime()),refinedLocation.getTime() <= (System.currentTimeMillis() - 30 * 1000));
				// Test if an interrupt was issued, if yes, abort here
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				Logger.tag("ZoneProcessor").debug("Step 1 - Stopped gathering, found satisfying locations");
				ds.saveSetting("local_quality_alert_flag", "false");
				// Create tracking and set the calculated refined location in the tracking
				LocationModel lm = GeoUtils.toLocationModel(refinedLocation);
				Set<String> inAnytime = new HashSet<>(Arrays.asList(user.getCirclesForTrackingMode("anytime")));
				//Find out what changed for the trigger
				HashMap<String, Boolean> changedStates = GeoUtils.updateZoneStates(ds, lm, zones, zoneStates, true, "zone_state:");
				List<String> changedIds = new ArrayList<>();
				//Go through the circles and collect those the user is in
				for (Map.Entry<String, List<String>> zoneBucket : circleZones.entrySet()) {
					String foundEntry = null;
					for (String zone : zoneBucket.getValue()) {
						//Check if the previous state was inside
						if (zoneStates.containsKey(zone) && zoneStates.get(zone) != null && zoneStates.get(zone)) {
							foundEntry = zoneBucket.getKey();
						}
						//Check if a value has changed
						if (changedStates.get(zone) != null) {
							//In case of 'in', use the circle of the zone
							if (changedStates.get(zone)) {
								foundEntry = zoneBucket.getKey();
							} else {
								foundEntry = null;
							}
						}
						//If a circle was found, add the id to the list
						if (!TextUtils.isEmpty(foundEntry)) {
							changedIds.add(foundEntry);
							break;
						}
					}
				}
				inAnytime.addAll(changedIds);

				String[] inGivenMax = inAnytime.toArray(new String[inAnytime.size()]);
				lm.setCircles(inGivenMax);
				TrackingModel tm = new TrackingModel(lm, buildNotificationText(app, changedStates),
						NetworkUtils.isWifiConnected(app) ? ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID() : null);
				tm.setCreatorId(user.getId());
				tm.setStore(ds);
				// store tracking to upload queue
				ds.storeModel(tm);
				tm.generateId(null);
				ds.queueTrackingForUpload(tm);
				// Create zone actions
				List<ZoneactionModel> zas = buildZoneActions(tm, changedStates, user.getName());
				Collections.sort(zas, ZoneactionOrder.comparator());
				for (ZoneactionModel za : zas) {
					String circleId = zoneCircles.get(za.getZoneId());
					za.setCircles(new String[]{circleId});
					za.generateId(null);
					za.setStore(ds);
					za.setTags(new String[0]);
					ZoneModel zone = za.getZone();
					if (zone != null) {
						za.setTitle(zone.getTitle());
						if (!org.apache.commons.lang3.ArrayUtils.isEmpty(zone.getTags())) {
							za.setTags(zone.getTags());
						}
					}
					ds.queueZoneactionForUpload(za);
					Logger.tag("ZoneProcessor").debug("Step 1 - GEOFENCE EVENT: Zone %s (%s) %s", za.getTitle(), za.getZoneId(), ZoneactionModel.Dir.IN.equals(za.getDir()) ? "entered" : "left");
				}
				Logger.tag("ZoneProcessor").debug("Step 1 - Generated %s zoneactions persisted in upload queue", zas.size());
				ds.saveSetting("restart_failed_zone_processor_counter", "0");

				// Reload the zone states
				zoneStates = GeoUtils.loadZoneStates(ds, "zone_state:", zones);

				Logger.tag("ZoneProcessor").debug("Step 1 - Finished Step 1 successfully and start uploading trackings and zoneactions...");

				UploadTrackingsService.startIfQueued(app);
			}
			ZoneProcessorService.startHeartbeatDelayed(app);

			synchronized (client) {
				if (client.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
				}
				client.disconnect();
			}
		}

		@Override
		public void onConnected(Bundle bundle) {
			try {
				LocationRequest req = LocationRequest.create();
				req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				req.setInterval(1000L);
				req.setFastestInterval(1000L);
				synchronized (client) {
					Logger.tag("ZoneProcessor").debug("Step 1 - Requesting location updates");
					LocationServices.FusedLocationApi.requestLocationUpdates(client, req, this);
				}
			} catch (Exception e) {
				this.abort(e);
			}
		}

		@Override
		public void onConnectionSuspended(int i) {
		}

		@Override
		public void onLocationChanged(Location location) {
			Logger.tag("ZoneProcessor").debug("Step 1 - Location update: %s,%s, %sa, %s",location.getLatitude(),location.getLongitude(),location.getAccuracy(),new Date(location.getTime()).toString());
			pendingLocations.add(location);
			locationUpdateCount++;
		}

		@Override
		public void onConnectionFailed(ConnectionResult conResult) {
			this.abortWithMessage("Step 1 - LocationClient connection failed");
		}

		/**
		 * Sort key of a zone action's direction: OUT is 1, otherwise -1.
		 */
		static int directionOrder(ZoneactionModel model) {
			return model.getDir() == ZoneactionModel.Dir.OUT ? 1 : -1;
		}
	} //end ZoneProcessRunnable class
} //end ZoneProcessor class
