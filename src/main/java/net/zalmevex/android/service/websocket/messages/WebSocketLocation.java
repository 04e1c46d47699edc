/*
 * Read-only view of one user's position fix, implemented by both client and server location
 * messages.
 */
package net.zalmevex.android.service.websocket.messages;

public interface WebSocketLocation {
    double getLatitude();
    double getLongitude();
    int getAccuracy();
    long getMeasured();
    String getUserId();
    String[] getCircles();
}
