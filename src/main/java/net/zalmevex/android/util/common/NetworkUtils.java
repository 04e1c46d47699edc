/*
 * Answers connectivity questions from ConnectivityManager. isConnected asks about the active
 * default network. The Wi-Fi and mobile checks ask about the network of one type, through the
 * private overload.
 */
package net.zalmevex.android.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connections.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, so that case reads
        // as not connected.
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileDataConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        // getNetworkInfo returns null for a type the device does not support, so, for example, a
        // tablet without a mobile radio reports false for mobile data.
        NetworkInfo info = connectivity(context).getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
