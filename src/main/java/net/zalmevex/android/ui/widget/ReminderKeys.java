/*
 * Builds reminder keys by appending "_reminder" to a given key.
 */
package net.zalmevex.android.ui.widget;

public final class ReminderKeys {

    public static String withReminderSuffix(String key) {
        return key + "_reminder";
    }

}
