/*
 * Builds the settings loader bound to the app's settings XML resource; the class allows no
 * instances.
 */
package com.draratro.snei.psnportal.settings;

import android.content.Context;

import com.draratro.snei.psnportal.R;

public class SettingsFactory {

    private SettingsFactory() {
        // no instances
    }

    public static SettingsLoader createResourceLoader(Context context) {
        return new ResourceSettingsLoader(context, R.xml.settings);
    }
}
