package com.velnenor.gagtmhelper;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads whether the device allows GA, from one system setting.
 */
public class GaGtmSystemSetting {

    /**
     * Settings.System key; 0 disables GA, any other value or no value enables it.
     */
    public static final String GA_ENABLED = "gagtm_ga_enabled";

    private GaGtmSystemSetting() {
    }

    public static void readAndSetGaEnabled(Context context) {
        // A missing setting reads as 1, so GA stays on. The setting is read only when this is
        // called, so later changes need another call.
        GaGtmUtils.setGaEnabled(
                Settings.System.getInt(context.getContentResolver(), GA_ENABLED, 1) != 0);
    }
}
