/*
 * Callbacks that DefaultWebSocket invokes from the socket client's own thread. WebSocketService
 * implements them to start sending queued messages on open, reconnect after error closes, and
 * store incoming locations.
 */
package net.zalmevex.android.service.websocket;

import java.util.List;

import net.zalmevex.android.service.websocket.messages.server.ServerLocationMessage;
import net.zalmevex.android.service.websocket.messages.server.ServerSideLocationRequestMessage;

/**
 * Called when web socket events occur.
 */
public interface WebSocketListener {
    void onOpen();

    void onClose(int code, String reason);

    void onError(Exception e);

    void onLocationRequest(ServerSideLocationRequestMessage locationRequest);

    void onLocations(List<ServerLocationMessage> locations);
}
