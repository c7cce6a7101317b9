package com.velnenor.flix.components.util;

import android.os.Bundle;

/**
 * Implement this interface if you want to receive Activity life cycle calls from the parent
 * Activity. You generally do this to automatically control and set up your component based on the
 * Activity's life cycle state.
 *
 * @see <a href=
 *      "http://developer.android.com/training/basics/activity-lifecycle/starting.html">Activity
 *      Lifecycle</a>
 */
public interface ActivityLifeCycleListener {

    /**
     * @see Activity#onCreate
     */
    void onActivityCreated();

    /**
     * @see Activity#onStart
     */
    void onActivityStarted();

    /**
     * @see Activity#onResume
     */
    void onActivityResumed();

    /**
     * @see Activity#onPause
     */
    void onActivityPaused();

    /**
     * @see Activity#onStop
     */
    void onActivityStopped();

    /**
     * @see Activity#onDestroy
     */
    void onActivityDestroyed();

    /**
     * @see Activity#onSaveInstanceState
     */
    void onActivitySaveInstanceState(Bundle outState);
}
