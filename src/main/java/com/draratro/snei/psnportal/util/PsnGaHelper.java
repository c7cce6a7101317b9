/*
 * Sends analytics data for the portal through the GaGtm helper library and Google Tag Manager:
 * session start and end, screen views, leave events, and a content summary pushed to the data
 * layer. setupGaGtm decides whether tracking is active by checking for a monkey test. When
 * tracking is active it configures logging, reads the system GA setting, turns on exception
 * parsing and calls GaGtmUtils.init with the container id and the bundled default container, all
 * before its first getInstance call. Each other public method checks the shared static flag
 * sDisabledForTest and does nothing while it is set. Items are reported by their id, with a fixed
 * fallback value when the item or its id is null.
 */
package com.draratro.snei.psnportal.util;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.draratro.snei.psnportal.R;
import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmLog;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;

import java.util.ArrayList;
import java.util.List;

public class PsnGaHelper {
    /**
     * Used as the whole content string when the category tree holds no app items.
     */
    private static final String GA_GTM_VALUE_NO_CONTENT = "noc";

    /**
     * Fallback screen and content value for a null item or an item whose id is null.
     */
    private static final String GA_GTM_VALUE_UNKNOWN = "unk";

    private static final String GA_GTM_ATTRIBUTE_OPEN_PLAY_TRUE = "ogp";

    private static final String GA_GTM_ATTRIBUTE_INSTALLED = "inst";

    private static final String GA_GTM_ATTRIBUTE_UNINSTALLED = "uninst";

    /**
     * Data layer key under which pushGaContent sends the joined content string.
     */
    private static final String CUSTOM_DIMENSION_PSN_CONTENT = "gagtm-psn-content";

    private static final String LEAVE_CATEGORY = "LEAVE";

    /**
     * Separates one app entry from the next in the content string.
     */
    private static final String DELIMITER = "|";

    private static final String GTM_CONTAINER_ID = "GTM-XXXXXXX";

    /**
     * GA/GTM is disabled when running in a monkey test.
     */
    private static boolean sDisabledForTest = Debug.DISABLE_GAGTM;

    public static final String LEAVE_ACTION_APP_LAUNCHED = "APPLAUNCHED";

    public static final String LEAVE_ACTION_GOOGLE_PLAY_LAUNCHED = "GOOGLEPLAYLAUNCHED";

    public static final String LEAVE_ACTION_USERLEAVEHINT = "USERLEAVEHINT";

    public static final String LEAVE_ACTION_BACK = "BACK";

    public static final String LEAVE_ACTION_OTHER = "OTHER";

    private PsnGaHelper() {
    }

    /**
     * Sets sDisabledForTest; before this runs, the flag holds Debug.DISABLE_GAGTM.
     */
    public static void setupGaGtm(Context context) {
        if (ActivityManager.isUserAMonkey()) {
            // Disable Google Analytics in Monkey test.
            sDisabledForTest = true;
        } else {
            // The flag is cleared explicitly, so a later call made outside a monkey run turns
            // tracking back on.
            sDisabledForTest = false;
            GaGtmLog.enable(false);
            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(false);
            GaGtmSystemSetting
                    .readAndSetGaEnabled(context);
            GaGtmExceptionParser.enableExceptionParsing(context);
            GaGtmUtils.init(GTM_CONTAINER_ID,
                    R.raw.gtm_default_container_gtm_kqhpl7_v8);

            GaGtmUtils.getInstance(context);
        }
    }

    /**
     * Re-reads the system GA setting, and skips the read entirely while tracking is disabled.
     */
    public static void readAndSetGaEnabled(Context context) {
        if(!sDisabledForTest) {
            GaGtmSystemSetting
                    .readAndSetGaEnabled(context);
        }
    }

    public static void startSession(Context context) {
        if(!sDisabledForTest) {
            GaGtmUtils.getInstance(context).pushStartSession();
        }
    }

    public static void endSession(Context context) {
        if(!sDisabledForTest) {
            GaGtmUtils.getInstance(context).pushEndSession();
        }
    }

    /**
     * Flattens the whole category tree into app items and pushes one string describing all of
     * them. A null root gives an empty list and therefore the no-content value.
     */
    public static void pushGaContent(Context context, CategoryItem rootCategory) {
        if(!sDisabledForTest) {
            List<AppItem> initialAppItems = getAllAppItemsRecursive(rootCategory);
            String contentString = getGaGtmPSNContentString(initialAppItems);

            GaGtmUtils.getInstance(context).pushToDataLayer(
                    DataLayer.mapOf(CUSTOM_DIMENSION_PSN_CONTENT, contentString));
        }
    }

    public static void pushScreenFromItem(Context context, Item item) {
        if(!sDisabledForTest) {
            String screenValue = getGaValueFromItem(item);
    
            GaGtmUtils.getInstance(context).pushAppView(screenValue);
        }
    }

    public static void pushScreenFromItem(Context context, AppItem item, boolean openPlayVisible) {
        if(!sDisabledForTest) {
            String screenValue = getGaValueFromItem(item);
    
            // When openPlayVisible is true, the uninstalled attribute is appended, so an item with
            // id abc is reported as abc-uninst.
            if (openPlayVisible) {
                screenValue += '-' + GA_GTM_ATTRIBUTE_UNINSTALLED;
            }
    
            GaGtmUtils.getInstance(context).pushAppView(screenValue);
        }
    }

    public static void pushLeaveReason(Context context, String action) {
        pushLeaveReason(context, action, "");
    }

    /**
     * A null item gives an empty label, and installedFromPlay chooses between the two launch
     * actions.
     */
    public static void pushLeaveReasonApp(Context context, AppItem item, boolean installedFromPlay){
        String label = "";
        if(item!=null){
            label = item.getId();
        }
        
        pushLeaveReason(context, installedFromPlay ? LEAVE_ACTION_GOOGLE_PLAY_LAUNCHED : LEAVE_ACTION_APP_LAUNCHED, label);
    }

    private static void pushLeaveReason(Context context, String action, String label) {
        // All leave events share LEAVE_CATEGORY, carry the action and label, and send 0 as the
        // event value.
        if(!sDisabledForTest) {
            GaGtmUtils.getInstance(context).pushEvent(LEAVE_CATEGORY,
                    action, label, 0);
        }
    }

    /**
     * Recursively search the category structure for app items and collect into
     * a flat list.
     *
     * @param baseCategory The category to search in.
     * @return A list containing all app items on a category.
     */
    private static List<AppItem> getAllAppItemsRecursive(CategoryItem baseCategory) {
        List<AppItem> items = new ArrayList<AppItem>();
        // Null categories and null child lists yield no items instead of failing. The walk is
        // depth first, so a sub-category's apps appear at that sub-category's position among its
        // siblings.
        if (baseCategory != null) {
            List<Item> children = baseCategory.getItems();
            if (children != null) {
                for (Item child : children) {
                    // Children that are neither categories nor apps are ignored.
                    if (child instanceof CategoryItem) {
                        items.addAll(getAllAppItemsRecursive((CategoryItem)child));
                    } else if (child instanceof AppItem) {
                        items.add((AppItem)child);
                    }
                }
            }
        }

        return items;
    }

    private static String getGaGtmPSNContentString(List<AppItem> appItems) {
        String value;

        // Example: app a (open play, installed), app b (not open play) and app c (open play, not
        // installed) give a-ogp-inst|b|c-ogp-uninst.
        if (appItems.size() == 0) {
            value = GA_GTM_VALUE_NO_CONTENT;
        } else {
            StringBuilder sb = new StringBuilder();
            for (AppItem item : appItems) {
                // The delimiter goes only between entries, never leading or trailing.
                if (sb.length() > 0) {
                    sb.append(DELIMITER);
                }
                sb.append(getGaValueFromItem(item));

                // Decide what role this app has:
                if (item.isOpenPlay()) {
                    // Only open-play apps get role suffixes, and the installed state is reported
                    // only for them.
                    sb.append('-').append(GA_GTM_ATTRIBUTE_OPEN_PLAY_TRUE);
                    if (item.isInstalled()) {
                        sb.append('-').append(GA_GTM_ATTRIBUTE_INSTALLED);
                    } else {
                        sb.append('-').append(GA_GTM_ATTRIBUTE_UNINSTALLED);
                    }
                }
            }
            value = sb.toString();
        }
        return value;
    }

    private static String getGaValueFromItem(Item item) {
        // Falls back to the unknown value both for a null item and for an item whose getId returns
        // null.
        String value = item != null ? item.getId() : null;

        if (value == null) {
            value = GA_GTM_VALUE_UNKNOWN;
        }

        return value;
    }

}
