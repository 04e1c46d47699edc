/*
 * Static location helpers for zone tracking. They convert platform Location fixes to
 * LocationModel, report which location providers and Wi-Fi scanning are on, and blend two fixes
 * into one weighted by accuracy and age. They also keep per-zone inside and outside state, which
 * DataStore persists under a caller-given key prefix followed by the zone id. loadZoneStates reads
 * that state back, and updateZoneStates compares fresh ZoneGeometry.isInsideZone results against
 * it, where null means an undefined state, to report the zones that changed.
 */
package net.zalmevex.android.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import timber.log.Timber;

public final class GeoUtils extends ZoneGeometry {

    /**
     * Optional fields map to null when the fix lacks them, and accuracy is rounded to whole units,
     * so 12.6 becomes 13.
     */
    public static LocationModel toLocationModel(Location location) {
        LocationModel result;
        if (location != null) {
            Float course = null;
            if(location.hasBearing()) {
                course = location.getBearing();
            }
            Float speed = null;
            if(location.hasSpeed()) {
                speed = location.getSpeed();
            }
            Integer accuracy = null;
            if(location.hasAccuracy()) {
                accuracy = Math.round(location.getAccuracy());
            }

            result = new LocationModel(
                    null,
                    location.getLongitude(),
                    location.getLatitude(),
                    course,
                    speed,
                    accuracy,
                    new Date(location.getTime()),
                    null
            );
        } else {
            // A null location yields a model built through the seven-argument constructor with
            // every value null.
            result = new LocationModel(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }
        return result;
    }

    // Returns true if the GPS provider is enabled
    public static boolean isGpsEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Returns true if the Network provider is enabled
    public static boolean isNetworkEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isWifiAvailable(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifi = wifi.isWifiEnabled();
        // On API 18 and later, Wi-Fi that is switched off still counts when the system allows
        // Wi-Fi scanning while Wi-Fi is off.
        if(!isWifi && android.os.Build.VERSION.SDK_INT >= 18) {
            isWifi = wifi.isScanAlwaysAvailable();
        }
        return isWifi;
    }

    /**
     * The result is false as soon as any zone gives an undefined (null) state, and true for an
     * empty list or when every zone is decided either way; it is never null.
     */
    public static Boolean isInAllZones(Location location, List<ZoneModel> zones) {
        boolean result = true;
        for (ZoneModel zone : zones) {
            final LocationModel lm = toLocationModel(location);
            if(ZoneGeometry.isInsideZone(lm, zone) == null) {
                // Undefined state for this zone
                Timber.tag("AndroidGeoUtil").i("The user is in undefined state to zone %s", zone.getTitle());
                result = false;
                break;
            }
        }
        return result;
    }
    /**
     * Fixes without accuracy are discarded first; if one side is then null the other is returned
     * unchanged, which may itself be null.
     */
    public static Location fuseLocations(Location location, Location newLocation) {
        Location mostRecentLocation;
        Location olderLocation;

        if(location != null && !location.hasAccuracy()){
            location = null;
        }
        if(newLocation != null && !newLocation.hasAccuracy()){
            newLocation = null;
        }

        if (location == null) return newLocation;
        if (newLocation == null) return location;

        // newLocation is treated as the older fix only if it is at least 2 ms earlier; otherwise
        // location is the older one.
        if(newLocation.getTime() - location.getTime() < -1) {
            olderLocation = newLocation;
            mostRecentLocation = location;
        } else {
            olderLocation = location;
            mostRecentLocation = newLocation;
        }
        // Time between the two fixes, in milliseconds and seconds
        final double millisecondDiff = mostRecentLocation.getTime() - olderLocation.getTime();
        final double secondDiff = millisecondDiff / 1000;
        // Fixes within 1 ms of each other are not blended, and the one picked as
        // mostRecentLocation is returned.
        if(Math.abs(millisecondDiff) <= 1) {
            return mostRecentLocation;
        }
        // Excess accuracy radius of each fix over the better one; the older fix
        // is additionally penalised by its age in seconds.
        final float distance = Math.min(olderLocation.getAccuracy(), mostRecentLocation.getAccuracy());
        final double distanceBetweenDeltas = secondDiff * 1;
        final double x = olderLocation.getAccuracy() - distance;
        final double y = mostRecentLocation.getAccuracy() - distance;
        final double v2_l = distanceBetweenDeltas + x * 1;
        final double v2_h = y * 1;

        // Weights of the two fixes; they add up to 1.
        final double sdLower = 1 - v2_l / (v2_l + v2_h);
        final double sdHigher = 1 - v2_h / (v2_l + v2_h);

        // Start from the fix with the higher weight and blend the values.
        Location locationToFill;

        // The copy keeps the provider and extras of the heavier fix, and ties go to the recent
        // fix.
        if (sdHigher >= sdLower) {
            locationToFill = new Location(mostRecentLocation);
        } else {
            locationToFill = new Location(olderLocation);
        }

        // Each numeric field becomes a weighted mean; with the weights above, accuracies 10 and 20
        // blend to about 13.3.
        locationToFill.setAccuracy((float) (sdLower * olderLocation.getAccuracy() + sdHigher * mostRecentLocation.getAccuracy()));
        locationToFill.setLatitude(sdLower * olderLocation.getLatitude() + sdHigher * mostRecentLocation.getLatitude());
        locationToFill.setLongitude(sdLower * olderLocation.getLongitude() + sdHigher * mostRecentLocation.getLongitude());
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            // Set to 0 rather than copied, because the blended time below matches neither fix.
            locationToFill.setElapsedRealtimeNanos(0);
        }
        locationToFill.setTime((long) (sdLower * olderLocation.getTime() + sdHigher * mostRecentLocation.getTime()));
        // Altitude, speed and bearing are blended only when both fixes have them; otherwise they
        // are removed even if the copied fix had a value.
        if (olderLocation.hasAltitude() && mostRecentLocation.hasAltitude()) {
            locationToFill.setAltitude(sdLower * olderLocation.getAltitude() + sdHigher * mostRecentLocation.getAltitude());
        } else {
            locationToFill.removeAltitude();
        }
        if (olderLocation.hasSpeed() && mostRecentLocation.hasSpeed()) {
            locationToFill.setSpeed((float) (sdLower * olderLocation.getSpeed() + sdHigher * mostRecentLocation.getSpeed()));
        } else {
            locationToFill.removeSpeed();
        }
        if (olderLocation.hasBearing() && mostRecentLocation.hasBearing()) {
            locationToFill.setBearing((float) (sdLower * olderLocation.getBearing() + sdHigher * mostRecentLocation.getBearing()));
        } else {
            locationToFill.removeBearing();
        }
        return locationToFill;
    }

    /**
     * The map goes from zone id to saved state; a missing or empty setting maps to null
     * (undefined), and any other text goes through Boolean.valueOf, so only "true" in any case
     * reads as true.
     */
    public static HashMap<String, Boolean> loadZoneStates(DataStore dataStore, String prefsKeyZoneStates, List<ZoneModel> zones) {
        HashMap<String, Boolean> zoneStates = new HashMap<>();
        for(ZoneModel zone : zones) {
            final String persistedState = dataStore.loadSetting(prefsKeyZoneStates + zone.getId());
            if(TextUtils.isEmpty(persistedState)) {
                zoneStates.put(zone.getId(), null);
            } else {
                zoneStates.put(zone.getId(), Boolean.valueOf(persistedState));
            }
        }
        return zoneStates;
    }

    /**
     * Reports the zones whose state changed with their new state: a known state that flipped, or a
     * first known state that is inside. For example, previous null with current false is not
     * reported, and previous true with current false is. Zones with an undefined current state are
     * skipped and keep their stored value.
     */
    public static HashMap<String, Boolean> updateZoneStates(DataStore dataStore, LocationModel lm, List<ZoneModel> zones, HashMap<String, Boolean> zoneStates, boolean allDefined, String prefsKeyZoneStates) {
        HashMap<String, Boolean> outdatedZones = new HashMap<>();

        for (ZoneModel zone : zones) {
            final Boolean previousState = zoneStates.get(zone.getId());
            final Boolean currentState = ZoneGeometry.isInsideZone(lm, zone);
            if (currentState != null) {
                // Check if we need to re-evaluate alerts for the zone
                if ((previousState != currentState && previousState != null)
                        || previousState == null && currentState) {
                    outdatedZones.put(zone.getId(), currentState);
                }
                // Store the current state
                if (allDefined) dataStore.saveSetting(prefsKeyZoneStates + zone.getId(), String.valueOf(currentState));
            }
        }
        return outdatedZones;
    }
}
