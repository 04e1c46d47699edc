package net.zalmevex.android.service.websocket.messages.client;

import com.squareup.moshi.Moshi;

/**
 * Messages that get send from client to server.
 */
public interface ClientMessage {
    String CHANNEL_LOCATION_REQUEST = "location_request";
    String CHANNEL_LOCATIONS = "locations";

    /**
     * Returns this message as JSON text, using the given Moshi instance.
     */
    String encode(Moshi moshi);
}
