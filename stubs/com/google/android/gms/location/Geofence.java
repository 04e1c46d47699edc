// Stand-in for Google Play services (client API 8.x/9.x): a circular region watched for entering
// and leaving.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expireAt = Long.MAX_VALUE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** NEVER_EXPIRE (or any negative value) keeps the geofence until it is removed. */
        public Builder setExpirationDuration(long durationMillis) {
            expireAt = durationMillis < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds from whatever was set, where the library's build throws IllegalArgumentException
         * when the request id, region, transition types or expiration duration are left unset.
         */
        public Geofence build() {
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes, expireAt);
        }
    }
}
