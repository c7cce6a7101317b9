/*
 * Debug logging for the helper under one tag, written only after enable(true); the flag is static
 * and starts false.
 */
package com.velnenor.gagtmhelper;

import android.util.Log;

/**
 * The helper's own log lines, off until enabled.
 */
public class GaGtmLog {

    private static final String TAG = "GaGtm";

    private static boolean sEnabled;

    private GaGtmLog() {
    }

    public static void enable(boolean enable) {
        sEnabled = enable;
    }

    static void d(String msg) {
        if (sEnabled) {
            Log.d(TAG, msg);
        }
    }
}
