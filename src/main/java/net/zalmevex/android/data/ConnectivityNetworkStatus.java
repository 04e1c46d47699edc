/*
 * Answers network questions for the app. Online status comes from a shared network helper. The
 * connection type is read from the system connectivity service and mapped to a short text label.
 * The class keeps only the application context, so its two methods can be called in any order.
 */
package net.zalmevex.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.util.common.NetworkUtils;

/**
 * Implementation of {@link NetworkStatus} for Android devices.
 */
public final class ConnectivityNetworkStatus implements NetworkStatus {
    private final FamilonetApplication application;

    public ConnectivityNetworkStatus(FamilonetApplication application) {
        this.application = application;
    }

    @Override
    public final boolean isOnline() {
        return NetworkUtils.isConnected(application);
    }

    @Override
    public final String getNetworkType() {
        String networkType;
        // The connectivity service and the active network are looked up again on each call rather
        // than cached.
        ConnectivityManager cm = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, or one that exists but is not connected, the label is "Unknown"
        // before the type or subtype is read.
        if (info == null || !info.isConnected()) {
            return "Unknown";
        }
        int netType = info.getType();
        int netSubtype = info.getSubtype();
        // Wi-Fi is reported without looking at its subtype. Only mobile connections are told apart
        // by their telephony subtype, so a mobile network with subtype LTE gives "LTE".
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            switch (netSubtype) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "HSPAP";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "EDGE";
                    break;

                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = "EVDO 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = "EVDO A";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "EVDO B";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "EHRPD";
                    break;
                // Any mobile subtype not listed above falls back to "Unknown".
                default:
                    networkType = "Unknown";
                    break;
            }
        } else {
            // Connection types other than Wi-Fi and mobile, such as Ethernet, also give "Unknown".
            networkType = "Unknown";
        }
        return networkType;
    }

}
