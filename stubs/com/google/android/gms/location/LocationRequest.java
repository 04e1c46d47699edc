// Stand-in for Google Play services (client API 8.x/9.x): what a fused location request asks for.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 3600000L;
    long fastestInterval = interval / 6;
    private boolean explicitFastestInterval;
    long expireAt = Long.MAX_VALUE;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Unless set on its own, the fastest interval follows at a sixth of this. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = interval / 6;
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    /** The request ends this long after the call (elapsed realtime). */
    public LocationRequest setExpirationDuration(long millis) {
        long now = SystemClock.elapsedRealtime();
        expireAt = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : Math.max(0, now + millis);
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) {
            throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        }
        this.numUpdates = numUpdates;
        return this;
    }

    @Override
    public String toString() {
        return "Request[priority " + priority + " interval " + interval + "ms fastest " + fastestInterval
                + "ms num=" + numUpdates + "]";
    }
}
