package net.zalmevex.android.service.websocket;

/**
 * Error action for the outgoing sender subscription set up in onOpen.
 */
final class ErrorLogAction implements rx.b.b_2 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {}

    public static rx.b.b_2 getInstance() {
        return INSTANCE;
    }

    @Override public void call(Object o) {
        Throwable throwable = (Throwable) o;
        c.a.a_2.c(throwable, throwable.getMessage());
    }
}
