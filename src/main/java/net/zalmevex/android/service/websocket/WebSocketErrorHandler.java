/*
 * Logs every Throwable passed to call at error level through Timber, using one shared, stateless
 * instance that getInstance hands out as an Action1.
 */
package net.zalmevex.android.service.websocket;

import rx.functions.Action1;
import timber.log.Timber;

final class WebSocketErrorHandler implements Action1<Throwable> {
    private static final WebSocketErrorHandler INSTANCE = new WebSocketErrorHandler();

    private WebSocketErrorHandler() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        Timber.e(throwable, "Default error handler in WebSocketService.");
    }

}
