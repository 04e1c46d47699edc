package net.zalmevex.android.service.websocket;

/**
 * Shared error action that logs a stream failure under the WebSocketService tag.
 */
final class WarningLogAction implements rx.b.b_2 {
    private static final WarningLogAction INSTANCE = new WarningLogAction();

    private WarningLogAction() {}

    public static rx.b.b_2 getInstance() {
        return INSTANCE;
    }

    @Override public void call(Object o) {
        // The cast assumes this is used only as an error action.
        Throwable throwable = (Throwable) o;
        c.a.a_2.a("WebSocketService").c(throwable, throwable.getMessage());
    }
}
