package com.velnenor.flix.components.util;

import android.content.res.Configuration;

/**
 * Implement this interface if you want to receive configuration changes and memory trim requests
 * from the activity.
 * <p>
 * All components inside the component tree that is handed over to the
 * {@link ActivityEventDispatcher} and implements this interface will be notified.
 *
 * @see ActivityEventDispatcher
 */
public interface ActivityEventListener {

    /**
     * Called when the device configuration changes while the component is running.
     * @param newConfiguration The new device configuration.
     */
    void onConfigurationChanged(Configuration newConfiguration);

    /**
     * Called when the operating system has determined that it is a good
     * time for a process to trim unneeded memory from its process.  This will
     * happen for example when it goes in the background and there is not enough
     * memory to keep as many background processes running as desired.
     * @param level The level of memory trimming the operating system advises. Will be one of the
     *            values in {@link android.content.ComponentCallbacks2}, TRIM_MEMORY_*.
     */
    void onTrimMemory(int level);
}
