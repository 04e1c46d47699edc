// Stand-in for the Zendesk SDK 1.x com.zendesk.logger.Logger: keeps whether the SDK may log.
package com.zendesk.logger;

public final class Logger {

    private static boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }
}
