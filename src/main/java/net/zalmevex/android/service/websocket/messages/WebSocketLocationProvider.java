/*
 * Exposes one WebSocketLocation together with a cached flag; the client message always reports
 * false.
 */
package net.zalmevex.android.service.websocket.messages;

public interface WebSocketLocationProvider {
    WebSocketLocation getLocation();
    boolean isCached();
}
