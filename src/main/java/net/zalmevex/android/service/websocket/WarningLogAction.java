/*
 * Shared, stateless Rx error handler that casts its argument to Throwable and logs it as a warning
 * under the WebSocketService tag. It is used for the requested-location subscription.
 */
package net.zalmevex.android.service.websocket;

import rx.functions.Action1;
import timber.log.Timber;

final class WarningLogAction implements Action1 {
    private static final WarningLogAction INSTANCE = new WarningLogAction();

    private WarningLogAction() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override public void call(Object o) {
        Throwable throwable = (Throwable) o;
        Timber.tag("WebSocketService").w(throwable, throwable.getMessage());
    }
}
