/*
 * Adapts OkHttp's logging hook to the app's Logger: one shared instance passes each message on at
 * debug level with no format arguments.
 */
package net.zalmevex.android.di;

import net.zalmevex.android.logging.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

final class AppLogger implements HttpLoggingInterceptor.Logger {
    private static final AppLogger INSTANCE = new AppLogger();

    @Override
    public final void log(final String message) {
        Logger.debug(message, new Object[0]);
    }

    private AppLogger() {
    }

    public static HttpLoggingInterceptor.Logger getInstance() {
        return INSTANCE;
    }
}
