/*
 * Runnable posted on the main thread when a member's 45-second throttle runs out with no valid
 * location received. It tells the listener captured at creation that the user has expired.
 */
package net.zalmevex.android.service.websocket;

final class UserStaleTask implements Runnable {
    private final WebSocketService.ServiceListener listener;
    private final String userId;

    private UserStaleTask(WebSocketService.ServiceListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }

    public static Runnable create(WebSocketService.ServiceListener listener, String userId) {
        return new UserStaleTask(listener, userId);
    }

    @Override public void run() {
        listener.onUserExpired(userId);
    }
}
