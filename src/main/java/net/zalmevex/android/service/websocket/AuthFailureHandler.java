/*
 * Failure callback for the settings update started in WebSocketService.authenticate: it logs the
 * throwable under the WebSocketService tag, then calls the static restartEverything.
 */
package net.zalmevex.android.service.websocket;

import net.zalmevex.android.callbacks.ValueCallback;
import timber.log.Timber;

final class AuthFailureHandler implements ValueCallback<Throwable> {
    private final WebSocketService service;

    AuthFailureHandler(WebSocketService service) {
        this.service = service;
    }

    @Override
    public void accept(Throwable throwable) {
        Timber.tag("WebSocketService").e(throwable, "Authentication failed");
        WebSocketService.restartEverything();
    }
}
