package net.zalmevex.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.geo.Trigger;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import timber.log.Timber;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Stores the zone state
 * and hands a fence trigger to the zone processing.
 */
public class ReceiveTransitionsIntentService extends IntentService {

	/**
	 * This constructor is required, and calls the super IntentService(String)
	 * constructor with the name for a worker thread.
	 */
	public ReceiveTransitionsIntentService() {
		super("ReceiveTransitionsIntentService");
	}

	/**
	 * Each fence is matched to the zone whose id equals its request id. This is all or nothing:
	 * one fence without a zone makes the result null, and the zones already matched are dropped
	 * too. A fence listed twice yields its zone twice.
	 */
	private static List<ZoneModel> findTriggeredZonesInList(List<Geofence> geofences, List<ZoneModel> zones) {
		List<ZoneModel> triggeredZones = new ArrayList<>();
		//search for zones matching geofences
		for (Geofence fence : geofences) {
			String fenceID = fence.getRequestId();
			ZoneModel triggeredZone = null;

			for (ZoneModel zone : zones) {
				if (zone.getId().equals(fenceID)) {
					triggeredZone = zone;
					break;
				}
			}
			if (triggeredZone != null) {
				triggeredZones.add(triggeredZone);
			} else {
				//no matching zones found, return null
				Timber.tag("ReceiveTransitions").i("No Zones found Matching ID: %s", fenceID);
				triggeredZones = null;
				break;
			}
		}
		return triggeredZones;
	}

	/**
	 * Handles incoming intents.
	 *
	 * @param intent sent by Location Services. This intent includes a list
	 * of geofences that triggered the intent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		List<ZoneModel> triggeredZones = null;
		if (intent == null) {
			Timber.tag("ReceiveTransitions").i("intent is null");
		} else {
			GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
			// An error event carries no usable transition, so no zone state is stored and nothing
			// is processed.
			if (geofencingEvent.hasError()) {
				int errorCode = geofencingEvent.getErrorCode();
				Timber.tag("ReceiveTransitions").w("GeofencingEvent error: %s", errorCode);
			} else {
				FamilonetApplication app = FamilonetApplication.from(this);
				DataStore dataStore = DataStore.from(app);
				//Check that there are zones in the app's zones list
				List<ZoneModel> zones = dataStore.getAllZones();
				// An empty zone list takes the same path as a fence without a matching zone.
				if (zones.isEmpty()) {
					triggeredZones = null;
					Timber.tag("ReceiveTransitions").i("Zone list is empty");
				} else {
					List<Geofence> triggeredFences = geofencingEvent.getTriggeringGeofences();
					if (triggeredFences != null) {
						// There are zones in the list - check if current Geofence is one of them
						triggeredZones = findTriggeredZonesInList(triggeredFences, zones);
					} else {
						triggeredZones = null;
						Timber.tag("ReceiveTransitions").i("Geofence Trigger is NULL or empty");
					}
				}
				if (triggeredZones != null) {
					for (ZoneModel zone : triggeredZones) {
						ZoneProcessor.FenceDirection fDir = null;
						// Only ENTER and EXIT set a direction and a stored state. Any other
						// transition type still produces a FenceTrigger, with a null direction and
						// an empty title prefix.
						int transitionType = geofencingEvent.getGeofenceTransition();
						String transTypeTitle = "";
						if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
							fDir = ZoneProcessor.FenceDirection.ENTER;
							transTypeTitle = "Entered Geo-Fence";
							// The key "api_zone_states:<zone id>" holds "true" after entering and
							// "false" after leaving.
							DataStore.from(this).saveSetting("api_zone_states:" + zone.getId(), "true");
						} else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
							fDir = ZoneProcessor.FenceDirection.EXIT;
							transTypeTitle = "Left Geo-Fence";
							DataStore.from(this).saveSetting("api_zone_states:" + zone.getId(), "false");
						}
						// The description reads, for a zone titled Home with id 42, "Entered
						// Geo-Fence Home (42)".
						Trigger.FenceTrigger fenceTrigger = new Trigger.FenceTrigger(
							new Date(),
							transTypeTitle + " " + zone.getTitle() + " (" + zone.getId() + ")",
							fDir,
							true,
							zone.getId()
						);
						ZoneProcessor.startProcessing(fenceTrigger, app);
						Timber.tag("ReceiveTransitions").i("Received Android geofence transition for zone %s %s", zone.getTitle(), transTypeTitle);
					}
				} else {
					Timber.tag("ReceiveTransitions").w("Received Android geofence transition but found no ZALMEVEX zone that fits");
				}
			}
		}
	}
}
