/*
 * Flattens a JSONObject's top-level entries into a string map. Booleans become 1 or 0, and other
 * values use toString.
 */
package net.zalmevex.android.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import net.zalmevex.android.logging.Logger;

/**
 * Utility class for handling Json objects.
 */
public final class JsonUtils {

    public static Map<String, String> toStringMap(JSONObject trackingModes) {
        Map<String, String> trackingMap = new HashMap<>();
        //noinspection unchecked
        for (Iterator<String> zoneIds = trackingModes.keys(); zoneIds.hasNext(); ) {
            String key = zoneIds.next();
            try {
                Object value = trackingModes.get(key);
                if (value instanceof Boolean) {
                    // For example, {"a":true,"b":"x","c":3} becomes {a=1, b=x, c=3}. A key whose
                    // lookup throws is logged and left out.
                    value = ((Boolean) value) ? 1 : 0;
                }
                trackingMap.put(key, value.toString());
            } catch (JSONException e) {
                Logger.logException(e, e.getMessage());
            }
        }
        return trackingMap;
    }

}
