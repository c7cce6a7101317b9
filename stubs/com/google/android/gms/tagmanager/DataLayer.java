/*
 * Stand-in for the data layer of Google Tag Manager (Google Play services), which no registry
 * here serves. A push is merged into the data layer's model and logged; nothing is sent.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataLayer {

    /** The latest value pushed for each key. */
    private final Map<String, Object> mModel = new HashMap<String, Object>();

    DataLayer() {
    }

    /**
     * Builds a map from alternating keys and values, in their order.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        // Replaces nested maps whole; the real layer merges them deeply.
        mModel.putAll(update);
        Log.i(TagManager.TAG, "push " + update);
    }
}
