/*
 * Holds one app entry of the settings tree. It stores the package to look for, whether a missing
 * app may be offered through Google Play, and the Play icon and name resource ids. It also keeps
 * an installed flag that is filled in during evaluation.
 */
package com.draratro.snei.psnportal.data;

public class AppItem extends Item {

    /**
     * Zero marks an unset resource id; the loader leaves the Play icon and name ids at zero when
     * their attributes are absent or do not resolve.
     */
    public static final int INVALID_RESOURCE_ID = 0;
    private final String mPackageName;
    private final boolean mOpenPlay;
    private final int mPlayIconResId;
    private final int mPlayAppNameResId;
    /**
     * This is the only mutable field; Evaluator.checkAppItem overwrites it on every evaluation, so
     * it reflects the latest check.
     */
    private boolean mIsInstalled;

    public AppItem(String id, int order, String packageName, boolean openPlay, int playIconResId,
            int playAppNameResId) {
        super(id, order);
        mPackageName = packageName;
        mOpenPlay = openPlay;
        mPlayIconResId = playIconResId;
        mPlayAppNameResId = playAppNameResId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isOpenPlay() {
        return mOpenPlay;
    }

    public int getPlayIconResId() {
        return mPlayIconResId;
    }

    public int getPlayAppNameResId() {
        return mPlayAppNameResId;
    }

    public void setIsInstalled(boolean isInstalled) {
        mIsInstalled = isInstalled;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

}
