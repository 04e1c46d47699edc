/*
 * Turns screen classes into resource-style names and sends a screen view as a named event when a
 * matching bool resource enables it. screenName derives the key from the class name.
 * trackScreenView looks up an optional "<name>_title" string to use as the event name and checks
 * "<name>_on_visible" before sending it through the shared AnalyticsTracker.
 */
package net.zalmevex.android.tracking;

import android.content.Context;

import java.util.Locale;

/**
 * Marks a screen (activity, fragment or dialog) whose views can be tracked.
 */

public interface ScreenTrackingSupport {

    final class ScreenTrackingUtils {
        public static void trackScreenView(String name, Context context) {
            final String packageName = context.getPackageName();

            int id = context.getResources().getIdentifier(name + "_title", "string", packageName);
            // getIdentifier returns 0 when no title string exists, so the raw name is used
            // instead.
            String title = id > 0 ? context.getString(id) : name;

            if (ScreenTrackingUtils.isScreenTrackingEnabled(name, context)) {
                AnalyticsTracker.getInstance(context).trackNamedEvent(title);
            }
        }

        public static String screenName(Class<? extends ScreenTrackingSupport> clazz) {
            String name = clazz.getSimpleName();
            // Only the first matching word is stripped, with all its occurrences:
            // "MainFragmentActivity" becomes "MainFragment".
            if (name.contains("Activity")) name = name.replace("Activity", "");
            else if (name.contains("Fragment")) name = name.replace("Fragment", "");
            else if (name.contains("Dialog")) name = name.replace("Dialog", "");
            // split camel case words and letter/non-letter boundaries with underscores
            String regex = String.format("%s|%s|%s",
                    "(?<=[A-Z])(?=[A-Z][a-z])",
                    "(?<=[^A-Z])(?=[A-Z])",
                    "(?<=[A-Za-z])(?=[^A-Za-z])"
            );
            // For example, "UserProfile2" becomes "User_Profile_2", and "HTMLView" becomes
            // "HTML_View".
            name = name.replaceAll(regex, "_");

            // The final toLowerCase leaves a plain lowercase key, so "User_Profile_2" gives
            // "screen_user_profile_2" and an empty name gives "screen_".
            String result = "screen_" + (!org.apache.commons.lang3.StringUtils.isEmpty(name) ? org.apache.commons.lang3.text.WordUtils.capitalizeFully(name.toLowerCase(), '_') : name).toLowerCase(Locale.US);

            return result;
        }

        public static boolean isScreenTrackingEnabled(final String name, final Context context) {
            final String packageName = context.getPackageName();
            final int id = context.getResources().getIdentifier(name + "_on_visible", "bool", packageName);
            // A missing resource (id 0) counts as disabled.
            return id != 0 && context.getResources().getBoolean(id);
        }
    }
}
