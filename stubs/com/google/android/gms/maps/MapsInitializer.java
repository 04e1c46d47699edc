// Stand-in for Google Play services (client API 8.x/9.x): readies the maps classes for use before a
// map exists. The stand-in's classes need no setup, so this only reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
