/*
 * Shared error callback that casts the received object to Throwable and logs it as a warning,
 * using the throwable's own message as the log text.
 */
package net.zalmevex.android.places;

import rx.functions.Action1;
import timber.log.Timber;

final class LogErrorAction implements Action1 {
    private static final LogErrorAction INSTANCE = new LogErrorAction();

    private LogErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public final void call(final Object o) {
        final Throwable throwable = (Throwable) o;
        Timber.w(throwable, throwable.getMessage());
    }
}
