/*
 * Collects the device's health state into a ConsistencyModel, stores it and sends it through the
 * tracking sync, and derives warning modes from live state or from a stored model.
 * updateAndSendConsistencyModel reads alert flags and settings from DataStore, fills a new model,
 * and sends it only when shouldSend allows. The last sent time lives as a string setting under
 * CONSISTENCY_LAST_SENT_TIME and is written only from the sync callback. getWarningModes and the
 * is...Alert checks turn a model, or the current device state, into battery, connectivity and
 * location warnings.
 */
package net.zalmevex.android.persistance.consistency;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import net.zalmevex.android.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.geo.GeoUtils;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.LongParser;
import net.zalmevex.android.util.common.LanguageUtils;
import net.zalmevex.android.util.common.NetworkUtils;

public final class ConsistencyHelper {

    public static final String ANDROID_OS = "android";
    public static final String CONSISTENCY_LAST_SENT_TIME = "consistency_last_sent_time";
    public static final String CONNECTIVITY_ALERT_FLAG = "connectivity_alert_flag";
    public static final String LOCATION_QUALITY_ALERT_FLAG = "local_quality_alert_flag";
    public static final String GPS_ALERT_FLAG = "gps_alert_flag";
    public static final String WIFI_ALERT_FLAG = "wifi_alert_flag";
    public static final String LOCATION_SERVICES_ALERT = "location_services_alert";
    public static final String RECOVERED_FROM_IMPORTANT_TRACKING_FAILED_ALERT = "recovered_from_important_tracking_failed_alert";
    public static final String IMPORTANT_TRACKING_FAILED_ALERT = "important_tracking_failed_alert";
    /**
     * Battery fraction below which a battery alert is raised; 0.15 alerts, 0.16 does not.
     */
    public static final double BATTERY_ALERT_VALUE = .16;

    public enum ConsistencyWarningModes {
        connectivity, location, battery
    }

    /**
     * A model created more than this long ago, one day, counts as a connectivity alert in
     * isConnectivityAlert.
     */
    private static final long MAX_TIME_WITHOUT_CONNECTION = TimeUnit.DAYS.toMillis(1);

    /**
     * Does nothing unless there is a current user with circles; any exception is logged and
     * swallowed, so callers never see a failure.
     */
    public static void updateAndSendConsistencyModel(FamilonetApplication application) {
        try {
            DataStore store = DataStore.from(application);
            UserModel currentUser = store.getCurrentUser();

            if (currentUser != null && currentUser.hasCircles()) {

                String lastSendingTimeString = store.loadSetting(CONSISTENCY_LAST_SENT_TIME);
                // A missing or unparsable setting gives -1, which becomes a null date and forces a
                // send in shouldSend.
                long lastSendingTimeLong = LongParser.parseLongOrDefault(lastSendingTimeString, -1);
                Date lastSendingTimeDate = lastSendingTimeLong != -1 ? new Date(lastSendingTimeLong) : null;
                // These settings store the inverted availability checks as "true" or "false"; true
                // means an alert, for example GPS off.
                store.saveSetting(GPS_ALERT_FLAG, String.valueOf(!GeoUtils.isGpsEnabled(application)));
                store.saveSetting(WIFI_ALERT_FLAG, String.valueOf(!GeoUtils.isWifiAvailable(application)));
                store.saveSetting(LOCATION_SERVICES_ALERT, String.valueOf(!GeoUtils.isNetworkEnabled(application)));

                ConsistencyModel oldConsistencyModel = store.getConsistencyModel();
                ConsistencyModel consistencyModel = new ConsistencyModel();
                Double batteryStatus = getBatteryStatus(application);

                // A missing setting parses as false, so no location quality alert is reported
                // until one has been stored.
                Boolean locationQualityAlertFlag = Boolean.valueOf(store.loadSetting(LOCATION_QUALITY_ALERT_FLAG));
                Boolean gpsAlertFlag = !GeoUtils.isGpsEnabled(application);
                Boolean wifiAlertFlag = !GeoUtils.isWifiAvailable(application);
                Boolean locationServicesAlert = !GeoUtils.isNetworkEnabled(application);


                consistencyModel.setBattery(batteryStatus);
                consistencyModel.setLocationQualityAlert(locationQualityAlertFlag);
                consistencyModel.setGpsAlert(gpsAlertFlag);
                consistencyModel.setWifiAlert(wifiAlertFlag);
                consistencyModel.setLocationServicesAlert(locationServicesAlert);
                consistencyModel.setCreatorId(store.getCurrentUser().getId());
                consistencyModel.setCircles(currentUser.getCircles());

                Boolean connectivityAlertFlag = Boolean.valueOf(store.loadSetting(CONNECTIVITY_ALERT_FLAG));
                consistencyModel.setConnectivityAlert(connectivityAlertFlag);

                consistencyModel.setAppVersion("335");
                consistencyModel.setOsVersion(FamilonetApplication.getSdkVersion());
                consistencyModel.setRegion(Locale.getDefault().getCountry());
                consistencyModel.setLang(LanguageUtils.getNormalizedLanguage());
                consistencyModel.setOS(ANDROID_OS);
                consistencyModel.setManufacturer(Build.MANUFACTURER);
                consistencyModel.setDeviceModel(Build.MODEL);
                consistencyModel.setCarrier(((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());

                // The model is saved as the new comparison baseline before sending, so the next
                // call compares against it even if the send never completes.
                if (shouldSend(lastSendingTimeDate, oldConsistencyModel, consistencyModel)) {
                    store.saveConsistencyModel(consistencyModel);
                    // The last sent time is written only when the sync invokes this callback, so
                    // until then the 30-minute window is measured from the previous send.
                    application.sessionManager.getTrackingSync().checkConsistency(consistencyModel, () -> {
                        store.saveSetting(CONSISTENCY_LAST_SENT_TIME, String.valueOf(new Date().getTime()));
                    });
                }

            }
        } catch (Exception ex) {
            Logger.error(ex, ex.getMessage());
        }
    }

    /**
     * Sends if nothing was sent before, if at least 30 minutes have passed, or if the new model
     * differs from the stored one; for example, last sent 10 minutes ago with an equal model gives
     * false.
     */
    private static boolean shouldSend(Date lastSendingTimeDate, ConsistencyModel oldConsistencyModel, ConsistencyModel consistencyModel) {

        return lastSendingTimeDate == null ||
                (System.currentTimeMillis() - lastSendingTimeDate.getTime() >= TimeUnit.MINUTES.toMillis(30)) ||
                !consistencyModel.isEqualTo(oldConsistencyModel);
    }

    /**
     * Reads the sticky battery broadcast without registering a real receiver and returns level
     * divided by scale as a fraction.
     */
    public static Double getBatteryStatus(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 15 and scale 100 give 0.15, which is below BATTERY_ALERT_VALUE.
        return (double) level / scale;
    }

    /**
     * Returns at most one entry per mode, in the fixed order battery, connectivity, location; with
     * neither realTime nor a model, the list is empty.
     */
    public static List<ConsistencyWarningModes> getWarningModes(ConsistencyModel consistencyModel, boolean realTime, Context context, String warningFrequency) {
        List<ConsistencyWarningModes> consistencyAlerts = new ArrayList<>();
        boolean locationServicesAlert = false, connectionAlert = false, batteryAlert = false;

        if (realTime) {
            final boolean wifiAvailable = GeoUtils.isWifiAvailable(context);
            boolean gpsAlert = false;

            // In real-time mode, missing Wi-Fi, disabled GPS or disabled network location each
            // raise the single location alert.
            if (!wifiAvailable) {
                gpsAlert = true;
            }
            if (!GeoUtils.isGpsEnabled(context)) {
                gpsAlert = true;
            }

            final boolean locationServicesEnabled = GeoUtils.isNetworkEnabled(context);
            if (!locationServicesEnabled) {
                gpsAlert = true;
            }

            // Live connectivity counts mobile data or any other active connected network.
            connectionAlert = !(NetworkUtils.isMobileDataConnected(context) || NetworkUtils.isConnected(context));

            // The live battery fraction from getBatteryStatus is compared against the same
            // threshold as the stored value.
            if (getBatteryStatus(context) < BATTERY_ALERT_VALUE) {
                batteryAlert = true;
            }

            // A stored model can still add alerts to the live checks, including the one-day age
            // rule in isConnectivityAlert.
            if (consistencyModel != null) {
                if (isLocationQualityAlert(consistencyModel)) {
                    gpsAlert = true;
                }
                if (ConsistencyHelper.isConnectivityAlert(consistencyModel)) {
                    connectionAlert = true;
                }
            }
            locationServicesAlert = gpsAlert;
        } else if (consistencyModel != null) {
            batteryAlert = isBatteryAlert(consistencyModel);
            // A warning frequency of "never" suppresses the connectivity and location quality
            // alerts, but the stored Wi-Fi, GPS and location services flags below still raise
            // location.
            connectionAlert = !"never".equals(warningFrequency) && ConsistencyHelper.isConnectivityAlert(consistencyModel);
            locationServicesAlert = !"never".equals(warningFrequency) && isLocationQualityAlert(consistencyModel);
            locationServicesAlert = isWifiAlert(consistencyModel) || locationServicesAlert;
            locationServicesAlert = isGpsAlert(consistencyModel) || locationServicesAlert;
            locationServicesAlert = isLocationServicesAlert(consistencyModel) || locationServicesAlert;
        }

        // Adding in this order fixes the list order that callers receive.
        if (batteryAlert) {
            consistencyAlerts.add(ConsistencyHelper.ConsistencyWarningModes.battery);
        }

        if (connectionAlert) {
            consistencyAlerts.add(ConsistencyHelper.ConsistencyWarningModes.connectivity);
        }

        if (locationServicesAlert) {
            consistencyAlerts.add(ConsistencyHelper.ConsistencyWarningModes.location);
        }

        return consistencyAlerts;
    }

    public static boolean isBatteryAlert(ConsistencyModel consistencyModel) {
        // A null model or null battery value counts as no alert.
        return consistencyModel != null && consistencyModel.getBattery() != null && consistencyModel.getBattery() < ConsistencyHelper.BATTERY_ALERT_VALUE;
    }

    public static boolean isConnectivityAlert(ConsistencyModel consistencyModel) {
        // True if the model was created over a day ago or its connectivity flag is set; for
        // example, created 25 hours ago gives true even with the flag false.
        return (consistencyModel != null && consistencyModel.getCreated() != null && System.currentTimeMillis() - consistencyModel.getCreated().getTime() > ConsistencyHelper.MAX_TIME_WITHOUT_CONNECTION)
                || (consistencyModel != null && consistencyModel.getConnectivityAlert() != null && consistencyModel.getConnectivityAlert());
    }

    public static boolean isLocationQualityAlert(ConsistencyModel consistencyModel) {
        return consistencyModel != null && consistencyModel.getLocationQualityAlert() != null && consistencyModel.getLocationQualityAlert();
    }

    public static boolean isWifiAlert(ConsistencyModel consistencyModel) {
        return consistencyModel != null && consistencyModel.getWifiAlert() != null && consistencyModel.getWifiAlert();
    }

    public static boolean isGpsAlert(ConsistencyModel consistencyModel) {
        return consistencyModel != null && consistencyModel.getGpsAlert() != null && consistencyModel.getGpsAlert();
    }

    public static boolean isLocationServicesAlert(ConsistencyModel consistencyModel) {
        return consistencyModel != null && consistencyModel.getLocationServicesAlert() != null && consistencyModel.getLocationServicesAlert();
    }

    /**
     * Throwing here blocks creation of instances through reflection too.
     */
    private ConsistencyHelper() {
        throw new AssertionError("No instances.");
    }

}
