/*
 * Tells the server to subscribe a list of circles to one channel, with the two factories choosing
 * the location_request or locations channel. Moshi writes the channel inside a one-element
 * "subscribe" array next to the circles list.
 */
package net.zalmevex.android.service.websocket.messages.client;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;

import java.util.List;

/**
 * Server subscription message
 */
@Keep
public final class SubscribeMessage implements ClientMessage {
    private final List<String> circles; // Circles/rooms to subscribe
    /**
     * Always holds exactly one element, filled by the constructor, yet it serializes as a JSON
     * array, e.g. ["locations"].
     */
    @Json(name = "subscribe")
    private final String[] channels = new String[1];


    public static SubscribeMessage locationRequest(List<String> circles) {
        return new SubscribeMessage(CHANNEL_LOCATION_REQUEST, circles);
    }

    public static SubscribeMessage locations(List<String> circles) {
        return new SubscribeMessage(CHANNEL_LOCATIONS, circles);
    }


    /**
     * The circles list is stored by reference, so changes the caller makes before encode appear in
     * the JSON.
     */
    private SubscribeMessage(String channel, List<String> circles) {
        channels[0] = channel;
        this.circles = circles;
    }

    @Override
    public final String encode(Moshi moshi) {
        return moshi.adapter(SubscribeMessage.class).toJson(this);
    }
}
