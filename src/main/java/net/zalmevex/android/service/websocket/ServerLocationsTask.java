/*
 * Runnable posted to the main-thread handler to pass the successfully stored server locations to
 * the bound listener. Unlike the other tasks, it reads service.listener when it runs, so a
 * listener removed after posting receives nothing.
 */
package net.zalmevex.android.service.websocket;

import java.util.List;

import net.zalmevex.android.service.websocket.messages.WebSocketLocationProvider;

final class ServerLocationsTask implements Runnable {
    private final WebSocketService service;
    private final List<WebSocketLocationProvider> locations;

    private ServerLocationsTask(WebSocketService service, List<WebSocketLocationProvider> locations) {
        this.service = service;
        this.locations = locations;
    }

    public static Runnable create(WebSocketService service, List<WebSocketLocationProvider> locations) {
        return new ServerLocationsTask(service, locations);
    }

    @Override public void run() {
        if (service.listener != null) {
            service.listener.onLocationsReady(locations);
        }
    }
}
