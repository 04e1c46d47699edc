/*
 * Contract for crash and error reporting: one init step, exception and message logging, and user
 * and context values that accompany later reports.
 */
package net.zalmevex.android.d;

import java.util.Locale;

public interface ErrorReporter {

    void init();

    void logException(Throwable e);

    void logWithPriority(int priority, String tag, String msg);

    void logMessage(String message);

    void setLocale(Locale locale);

    void setLastRequestId(String value);

    void setUserIdentifier(String identifier);

    void setUserName(String name);
}
