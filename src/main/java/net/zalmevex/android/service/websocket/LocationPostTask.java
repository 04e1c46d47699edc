/*
 * Runnable that WebSocketService posts to its main-thread handler to hand one locally gathered
 * location to the bound listener. The location is wrapped in a one-element list because
 * onLocationsReady takes a list. The listener is captured when the task is created.
 */
package net.zalmevex.android.service.websocket;

import java.util.Collections;

import net.zalmevex.android.service.websocket.messages.client.ClientLocationMessage;

final class LocationPostTask implements Runnable {
    private final ClientLocationMessage message;
    private final WebSocketService.ServiceListener listener;

    private LocationPostTask(WebSocketService.ServiceListener listener,
                             ClientLocationMessage message) {
        this.listener = listener;
        this.message = message;
    }

    public static Runnable create(WebSocketService.ServiceListener listener,
                                  ClientLocationMessage message) {
        return new LocationPostTask(listener, message);
    }

    @Override public void run() {
        listener.onLocationsReady(Collections.singletonList(message));
    }
}
