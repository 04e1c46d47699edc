package net.zalmevex.android.service.websocket;

import android.location.Location;

import net.zalmevex.android.model.UserModel;

/**
 * Offers interfaces for binding and communication with the {@link WebSocketService}.
 */
public interface ServiceCallbacks {

    /**
     * Called with the last location that should be sent.
     */
    void onLocation(Location location);

    /**
     * Called when a group member requests an immediate update.
     *
     * @param member   the member which sent the location request
     * @param circleId the circle id for which the request was received
     */
    void onGroupMemberLocationRequest(UserModel member, String circleId);

    /**
     * Called from the bound client to set the listener that is notified of new or updated
     * locations, or to remove it by passing null.
     *
     * @param listener the client to notify or null
     * @param circleId the circle to subscribe to or unsubscribe from
     */
    void setListener(WebSocketService.ServiceListener listener, String circleId);
}
