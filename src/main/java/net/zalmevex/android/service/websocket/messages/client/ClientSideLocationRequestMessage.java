/*
 * Carries a location request from the client, serialized by Moshi as a "location_request" object
 * holding user_id, requester_id and circle. All three values are set once by the constructor.
 */
package net.zalmevex.android.service.websocket.messages.client;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;

@Keep
public class ClientSideLocationRequestMessage implements ClientMessage {

    @Json(name = "location_request")
    private final Container locationRequest = new Container();

    /**
     * Writes straight into the final nested Container, and there are no setters, so the values
     * never change after construction.
     */
    public ClientSideLocationRequestMessage(String userId, String requesterId, String circle) {
        locationRequest.userId = userId;
        locationRequest.requesterId = requesterId;
        locationRequest.circle = circle;
    }

    public String getUserId() {
        return locationRequest.userId;
    }

    @Override
    public String encode(Moshi moshi) {
        return moshi.adapter(ClientSideLocationRequestMessage.class).toJson(this);
    }

    /**
     * Its fields are private with no accessors: the outer class writes them, and only Moshi reads
     * them, by reflection.
     */
    public static class Container {
        @Json(name = "user_id")
        private String userId;

        @Json(name = "requester_id")
        private String requesterId;

        private String circle;
    }

}
