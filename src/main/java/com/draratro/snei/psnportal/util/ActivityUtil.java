package com.draratro.snei.psnportal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Looks up launch activities and Google Play. One shared instance, from getInstance.
 */
public class ActivityUtil {

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private static final String GOOGLE_PLAY_DETAILS_URI = "market://details?id=";

    private static ActivityUtil sInstance;

    private ActivityUtil() {
    }

    /**
     * Synchronized so that two threads asking first cannot each create an instance.
     */
    public static synchronized ActivityUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityUtil();
        }
        return sInstance;
    }

    /**
     * Returns the first MAIN + LAUNCHER activity of the package, or null when the package has
     * none or is not installed.
     */
    public ActivityInfo getLaunchActivityForPackage(PackageManager pm, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        // When several activities match, which one comes first is up to PackageManager.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        return activities.get(0).activityInfo;
    }

    /**
     * True when the Google Play Store app is installed and enabled.
     */
    public boolean isGooglePlayAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    GOOGLE_PLAY_PACKAGE, 0);
            // A Play Store that is installed but disabled counts as not available.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The Google Play Store page of the package, started as a new task.
     */
    public Intent getGooglePlayIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(GOOGLE_PLAY_DETAILS_URI + packageName));
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
