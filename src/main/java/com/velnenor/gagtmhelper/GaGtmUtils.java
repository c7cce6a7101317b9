/*
 * Keeps one process-wide object holding the Tag Manager data layer, and turns sessions, screen
 * views, events and, via GaGtmExceptionParser, crashes into event maps pushed onto it. init must
 * run before the first getInstance, because the constructor starts loading the container with the
 * id and default resource that init stored. Every push funnels through pushToDataLayer. It drops
 * the map while the static sGaEnabled flag is false, and otherwise logs it through GaGtmLog and
 * pushes it.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

/**
 * Pushes GA sessions, screens and events to the Google Tag Manager data layer. Call init once,
 * then getInstance. Nothing is pushed while GA is disabled (see GaGtmSystemSetting).
 */
public class GaGtmUtils {

    /**
     * Every map pushed has KEY_EVENT set to one of the EVENT_ names below; the KEY_ constants
     * after them carry that event's fields.
     */
    static final String KEY_EVENT = "event";

    static final String EVENT_START_SESSION = "gagtm-start-session";
    static final String EVENT_END_SESSION = "gagtm-end-session";
    static final String EVENT_APP_VIEW = "gagtm-app-view";
    static final String EVENT_GA_EVENT = "gagtm-event";
    static final String EVENT_EXCEPTION = "gagtm-exception";

    static final String KEY_SCREEN_NAME = "gagtm-screen-name";
    static final String KEY_EVENT_CATEGORY = "gagtm-event-category";
    static final String KEY_EVENT_ACTION = "gagtm-event-action";
    static final String KEY_EVENT_LABEL = "gagtm-event-label";
    static final String KEY_EVENT_VALUE = "gagtm-event-value";
    static final String KEY_EXCEPTION_DESCRIPTION = "gagtm-exception-description";

    private static String sContainerId;
    private static int sDefaultContainerResId;
    /**
     * Starts true, so pushes go through until setGaEnabled turns them off.
     */
    private static boolean sGaEnabled = true;
    private static GaGtmUtils sInstance;

    private final DataLayer mDataLayer;

    private GaGtmUtils(Context context) {
        TagManager tagManager = TagManager.getInstance(context);
        // Reads the values stored by init; without init they are still null and 0.
        tagManager.loadContainerPreferNonDefault(sContainerId, sDefaultContainerResId);
        mDataLayer = tagManager.getDataLayer();
    }

    /**
     * Keeps the container id and the raw resource of the default container for getInstance.
     */
    public static void init(String containerId, int defaultContainerResId) {
        sContainerId = containerId;
        sDefaultContainerResId = defaultContainerResId;
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized GaGtmUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GaGtmUtils(context);
        }
        return sInstance;
    }

    /**
     * The flag is static and checked on every push, so it applies at once to all later pushes from
     * any caller. Maps pushed while it is false are dropped, not kept for later.
     */
    static void setGaEnabled(boolean enabled) {
        sGaEnabled = enabled;
        GaGtmLog.d("GA enabled: " + enabled);
    }

    public void pushStartSession() {
        pushToDataLayer(DataLayer.mapOf(KEY_EVENT, EVENT_START_SESSION));
    }

    public void pushEndSession() {
        pushToDataLayer(DataLayer.mapOf(KEY_EVENT, EVENT_END_SESSION));
    }

    public void pushAppView(String screenName) {
        pushToDataLayer(DataLayer.mapOf(KEY_EVENT, EVENT_APP_VIEW, KEY_SCREEN_NAME, screenName));
    }

    public void pushEvent(String category, String action, String label, long value) {
        pushToDataLayer(DataLayer.mapOf(KEY_EVENT, EVENT_GA_EVENT, KEY_EVENT_CATEGORY, category,
                KEY_EVENT_ACTION, action, KEY_EVENT_LABEL, label, KEY_EVENT_VALUE, value));
    }

    public void pushToDataLayer(Map<String, Object> map) {
        if (sGaEnabled) {
            GaGtmLog.d("push " + map);
            mDataLayer.push(map);
        }
    }
}
