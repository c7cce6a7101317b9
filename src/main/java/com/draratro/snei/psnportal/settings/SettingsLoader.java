/*
 * Loads the settings tree and reports success or failure to a listener.
 */
package com.draratro.snei.psnportal.settings;

public interface SettingsLoader {

    void load(LoaderListener listener);
}
