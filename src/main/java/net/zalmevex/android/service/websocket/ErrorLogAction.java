/*
 * Shared, stateless Rx error handler: it casts its argument to Throwable and logs it untagged at
 * warning level. WebSocketService.onOpen uses it for the outgoing queue.
 */
package net.zalmevex.android.service.websocket;

import rx.functions.Action1;
import timber.log.Timber;

final class ErrorLogAction implements Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override public void call(Object o) {
        Throwable throwable = (Throwable) o;
        Timber.w(throwable, throwable.getMessage());
    }
}
