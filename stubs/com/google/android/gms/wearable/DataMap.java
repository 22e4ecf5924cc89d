// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new HashMap<String, Object>();

    /** Keeps a copy, as the data layer sends the bytes as they are now and the caller may reuse its array. */
    public void putByteArray(String key, byte[] value) {
        values.put(key, value.clone());
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public byte[] getByteArray(String key) {
        return (byte[]) values.get(key);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0L : (Long) value;
    }
}
