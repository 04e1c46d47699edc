/*
 * Builds the outgoing location payload from an Android Location and the user's model, then
 * serializes it with Moshi. from copies the fix into a nested ClientLocation, which is also the
 * WebSocketLocation that getLocation returns. encode writes the whole message, so the JSON holds a
 * single location object with lat, long, accuracy, measured and circles.
 */
package net.zalmevex.android.service.websocket.messages.client;

import android.location.Location;
import android.support.annotation.Keep;

import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.service.websocket.messages.WebSocketLocation;
import net.zalmevex.android.service.websocket.messages.WebSocketLocationProvider;

@Keep
public class ClientLocationMessage implements WebSocketLocationProvider, ClientMessage {
    private ClientLocation location;

    public static ClientLocationMessage from(Location location, UserModel user) {
        ClientLocationMessage clientMessage = new ClientLocationMessage();
        clientMessage.location = ClientLocation.fromLocationOfUser(location, user);
        return clientMessage;
    }

    @Override
    public WebSocketLocation getLocation() {
        return location;
    }

    @Override
    public String encode(Moshi moshi) {
        return moshi.adapter(ClientLocationMessage.class).toJson(this);
    }

    @Override
    public boolean isCached() {
        // Always false for messages built on this device; the server-side counterpart reads its
        // flag from JSON.
        return false;
    }

    @Keep
    public static class ClientLocation implements WebSocketLocation {
        @Json(name = "lat")
        private double latitude;

        @Json(name = "long")
        private double longitude;

        private int accuracy;

        private long measured;

        @Json(name = "user_id")
        private transient String userId; // transient: Don't include into json

        /**
         * Starts as an empty array, so a fresh instance serializes circles as [] rather than null;
         * fromLocationOfUser replaces it with whatever the user model returns.
         */
        private String[] circles = new String[0];

        public static ClientLocation fromLocationOfUser(Location location, UserModel user) {
            ClientLocation clientLocation = new ClientLocation();
            clientLocation.latitude = location.getLatitude();
            clientLocation.longitude = location.getLongitude();
            // Android reports accuracy as a float in metres, and the cast truncates rather than
            // rounds: 12.9 becomes 12.
            clientLocation.accuracy = (int) location.getAccuracy();
            // getTime gives the fix time in milliseconds since the epoch, UTC.
            clientLocation.measured = location.getTime();
            clientLocation.userId = user.getId();
            // Only the circles the user model returns for the "anytime" tracking mode go into the
            // payload.
            clientLocation.circles = user.getCirclesForTrackingMode("anytime");
            return clientLocation;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public int getAccuracy() {
            return accuracy;
        }

        @Override
        public long getMeasured() {
            return measured;
        }

        /**
         * Still returns the user id although the field is left out of the JSON, so local code can
         * tell whose fix this is.
         */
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
