/*
 * Timber tree that forwards warnings, errors and assert-level messages to an ErrorReporter: each
 * message is logged, then an exception is reported, either the given throwable or, for an error
 * logged without one, a RuntimeException carrying the message whose stack trace has this tree's
 * and Timber's frames removed.
 */
package net.zalmevex.android.logging;

import android.util.Log;

import net.zalmevex.android.d.ErrorReporter;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.Tree {
    private final ErrorReporter logger;

    public CrashlyticsTree(final ErrorReporter logger) {
        this.logger = logger;
    }

    @Override
    protected boolean isLoggable(final int priority) {
        // Only VERBOSE, DEBUG and INFO are dropped, so WARN, ERROR, ASSERT and any other value
        // pass.
        return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO;
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable throwable) {
        if (!isLoggable(priority)) {
            return;
        }

        logger.logWithPriority(priority, tag, message);

        if (priority == Log.ERROR && throwable == null) {
            //create a legit stacktrace
            final RuntimeException runtimeException = trimStackTrace(new RuntimeException(message));
            logger.logException(runtimeException);
        } else {
            logger.logException(throwable);
        }
    }

    /**
     * Counts leading frames whose class name starts with this tree's or Timber's name, stopping at
     * the first other frame; e.g. 6 frames with the first 4 matching give trimLines 4 and a
     * 2-frame trace. startsWith also matches nested classes such as Timber.Tree.
     */
    private static RuntimeException trimStackTrace(final RuntimeException e) {
        final StackTraceElement[] trace = e.getStackTrace();

        int trimLines = 0;
        final String logClassName = Timber.class.getName();
        final String treeClassName = CrashlyticsTree.class.getName();

        for (final StackTraceElement traceElement : trace) {
            final String className = traceElement.getClassName();

            if (className.startsWith(treeClassName) || className.startsWith(logClassName)) {
                trimLines++;
            } else {
                break;
            }
        }

        if (trimLines > 0) {
            final StackTraceElement[] newTrace = new StackTraceElement[trace.length - trimLines];
            System.arraycopy(trace, trimLines, newTrace, 0, newTrace.length);
            e.setStackTrace(newTrace);
        }

        return e;
    }
}
