/*
 * Holds one location pushed by the server. Moshi fills it from JSON that has lat, long, accuracy,
 * measured, user_id and circles inside a location object, plus an optional cached flag. It answers
 * through the same two interfaces as the client message, so consumers can treat both sources
 * alike.
 */
package net.zalmevex.android.service.websocket.messages.server;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import net.zalmevex.android.service.websocket.messages.WebSocketLocation;
import net.zalmevex.android.service.websocket.messages.WebSocketLocationProvider;

@Keep
public class ServerLocationMessage implements WebSocketLocationProvider {

    /**
     * Stays false when the JSON omits the key, because Moshi leaves fields it does not see at
     * their initial values.
     */
    public boolean cached = false;

    /**
     * Null when the JSON has no location object, and getLocation then returns null.
     */
    public ServerLocation location;

    @Override
    public boolean isCached() {
        return cached;
    }

    @Override
    public WebSocketLocation getLocation() {
        return location;
    }

    @Keep
    public static class ServerLocation implements WebSocketLocation {
        @Json(name = "lat")
        private double latitude;

        @Json(name = "long")
        private double longitude;

        /**
         * Stored as a float so fractional accuracy values parse; only getAccuracy narrows it.
         */
        private float accuracy;

        private long measured;

        @Json(name = "user_id")
        private String userId;

        /**
         * Empty by default, so a JSON message without a circles key yields a zero-length array
         * rather than null.
         */
        private String[] circles = new String[0];

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        /**
         * Truncates toward zero, so 7.8 is reported as 7, the same int form the client side sends.
         */
        @Override
        public int getAccuracy() {
            return (int) accuracy;
        }

        @Override
        public long getMeasured() {
            return measured;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String[] getCircles() {
            return circles;
        }
    }

}
