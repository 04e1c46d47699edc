/*
 * Forwards each call to one of Timber's static methods at a fixed level: log and debug go to
 * debug, i to info, warn to warning, and error, e, logError and logException to error, so several
 * names are aliases of one level. No output appears until a Tree is planted through addTree.
 * Tagged sets its tag on Timber just before each call, and that tag applies to the next log call
 * only.
 */
package net.zalmevex.android.logging;

import timber.log.Timber;

/**
 * The app's logger, over Timber: static calls log without a tag, {@link #tag(String)} gives a
 * logger whose calls carry that tag.
 */
public final class Logger {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger() {
    }

    /**
     * Each planted tree receives every later log call, so planting two trees that print to the
     * same place doubles the output.
     */
    public static void addTree(Timber.Tree tree) {
        Timber.plant(tree);
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /** Logs with one tag. */
    public static final class Tagged {
        /**
         * Set once, and applied again on every call of this instance.
         */
        private final String tag;

        /**
         * Package-private, so instances come only from Logger.tag.
         */
        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String message, Object... args) {
            Timber.tag(tag).d(message, args);
        }

        public void debug(String message, Object... args) {
            Timber.tag(tag).d(message, args);
        }

        public void debugWithThrowable(Throwable t, String message, Object... args) {
            Timber.tag(tag).d(t, message, args);
        }

        public void warn(String message, Object... args) {
            Timber.tag(tag).w(message, args);
        }

        public void error(String message, Object... args) {
            Timber.tag(tag).e(message, args);
        }

        public void logError(Throwable t, String message, Object... args) {
            Timber.tag(tag).e(t, message, args);
        }
    }
}
