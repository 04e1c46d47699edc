/*
 * Reads a server's location request (max_time in seconds, max_count and circle) and turns it into
 * a Play Services LocationRequest. That request asks for high-accuracy updates spread evenly over
 * the time window.
 */
package net.zalmevex.android.service.websocket.messages.server;

import android.support.annotation.Keep;

import com.google.android.gms.location.LocationRequest;
import com.squareup.moshi.Json;

import java.util.concurrent.TimeUnit;

@Keep
public class ServerSideLocationRequestMessage {

    @Json(name = "location_request")
    private final Container locationRequest = new Container();

    public int getMaxTime() {
        return locationRequest.maxTime;
    }

    public void setMaxTime(int maxTime) {
        locationRequest.maxTime = maxTime;
    }

    public int getMaxCount() {
        return locationRequest.maxCount;
    }

    public void setMaxCount(int maxCount) {
        locationRequest.maxCount = maxCount;
    }

    public String getCircle() {
        return locationRequest.circle;
    }

    public void setCircle(String circle) {
        locationRequest.circle = circle;
    }

    public LocationRequest createLocationRequest() {
        // The conversion happens once so that the interval and the expiration share the same
        // millisecond value.
        long maxTime = TimeUnit.SECONDS.toMillis(locationRequest.maxTime);
        // Integer division spreads the updates evenly: max_time 60 with max_count 4 gives 60000 /
        // 4 = 15000 ms. max_count must be nonzero, or this division throws ArithmeticException.
        long interval = maxTime / locationRequest.maxCount;
        // Updates stop after max_count fixes or after maxTime milliseconds, whichever comes first.
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval)
                .setNumUpdates(locationRequest.maxCount)
                .setExpirationDuration(maxTime);
    }

    public static class Container {
        @Json(name = "max_time")
        private int maxTime;

        @Json(name = "max_count")
        private int maxCount;

        private String circle;
    }

}
