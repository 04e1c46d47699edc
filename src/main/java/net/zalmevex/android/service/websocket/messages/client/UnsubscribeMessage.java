/*
 * Counterpart of SubscribeMessage for leaving. It uses the same channel choice and circle list but
 * sends them under an "unsubscribe" key.
 */
package net.zalmevex.android.service.websocket.messages.client;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;

import java.util.List;

/**
 * Server unsubscribe message
 */
@Keep
public final class UnsubscribeMessage implements ClientMessage {
    private final List<String> circles; // Circles/rooms to unsubscribe
    /**
     * One slot only; locations(["a","b"]) encodes circles ["a","b"] and unsubscribe ["locations"].
     */
    @Json(name = "unsubscribe")
    private final String[] channels = new String[1];

    public static UnsubscribeMessage locationRequest(List<String> circles) {
        return new UnsubscribeMessage(CHANNEL_LOCATION_REQUEST, circles);
    }

    public static UnsubscribeMessage locations(List<String> circles) {
        return new UnsubscribeMessage(CHANNEL_LOCATIONS, circles);
    }

    /**
     * circles is kept exactly as given; null or empty lists are not checked here.
     */
    private UnsubscribeMessage(String channel, List<String> circles) {
        channels[0] = channel;
        this.circles = circles;
    }

    @Override
    public final String encode(Moshi moshi) {
        return moshi.adapter(UnsubscribeMessage.class).toJson(this);
    }
}
