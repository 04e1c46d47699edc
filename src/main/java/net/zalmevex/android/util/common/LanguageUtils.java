package net.zalmevex.android.util.common;

import java.util.Locale;

/**
 * The device language as the server expects it, and language-dependent text helpers.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The ISO 639-1 code of the device language; the old codes iw, in and ji become he, id, yi. */
    public static String getNormalizedLanguage() {
        String language = getLanguage().toLowerCase(Locale.US);
        switch (language) {
            case "iw":
                return "he";
            case "in":
                return "id";
            case "ji":
                return "yi";
            default:
                return language;
        }
    }

    public static String normalizedLanguage() {
        return getNormalizedLanguage();
    }

    /** "Anna" becomes "Anna's", "James" becomes "James'"; null becomes "". */
    public static String makePossessive(String name) {
        if (name == null) {
            return "";
        }
        return name.endsWith("s") || name.endsWith("S") ? name + "'" : name + "'s";
    }
}
