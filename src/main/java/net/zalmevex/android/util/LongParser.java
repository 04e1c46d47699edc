/*
 * Parses a decimal long and returns def for null or unparsable text: "42" gives 42, "12a" gives
 * def.
 */
package net.zalmevex.android.util;

public final class LongParser {

    public static long parseLongOrDefault(final String s, final long def) {
        long longValue = def;
        if (s != null) {
            try {
                longValue = Long.parseLong(s);
            } catch (NumberFormatException ex) {
                longValue = def;
            }
        }
        return longValue;
    }

}
