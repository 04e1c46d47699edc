// Stand-in for Google Play services (client API 8.x/9.x): the keyed values of a data item.
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DataMap() {
    }

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.values.putAll(values);
        return copy;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    /** Null when the key is missing or holds no string. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** 0 when the key is missing or holds no double. */
    public double getDouble(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : 0.0;
    }

    /** Null when the key is missing or holds no asset. */
    public Asset getAsset(String key) {
        Object value = values.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
