/*
 * Prunes the settings tree down to the entries worth showing on this device. filterCategoryItem
 * walks the categories recursively and asks checkAppItem about each app. It then rebuilds each
 * category with only the surviving children and drops subcategories that end up empty.
 * checkAppItem also records whether each app's launch activity exists, so evaluation changes the
 * input items' installed flag.
 */
package com.draratro.snei.psnportal.model;

import android.content.Context;

import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.draratro.snei.psnportal.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class Evaluator {

    private final ActivityUtil mActivityUtil;
    private final Context mContext;

    public Evaluator(Context context, ActivityUtil activityUtil) {
        mContext = context;
        mActivityUtil = activityUtil;
    }

    /**
     * Returns a new category with the same id and order, or the input itself when its child list
     * is null. Example: a root holding installed app A, missing app B without Play, and category C
     * whose only app is missing yields a root holding just A.
     */
    CategoryItem filterCategoryItem(CategoryItem categoryItem) throws IllegalArgumentException {
        if (categoryItem == null) {
            throw new IllegalArgumentException("null categoryItem not supported");
        }
        List<Item> items = categoryItem.getItems();
        if (items != null) {
            List<Item> checkedItems = new ArrayList<Item>();
            for (Item item : items) {
                if (item instanceof AppItem) {
                    AppItem appItem = (AppItem) item;
                    if (checkAppItem(appItem)) {
                        checkedItems.add(item);
                    }
                } else if (item instanceof CategoryItem) {
                    CategoryItem subCategoryItem = filterCategoryItem((CategoryItem) item);
                    List<Item> subCatItems = subCategoryItem.getItems();
                    // don't add if sub category is empty
                    if (subCatItems != null && !subCatItems.isEmpty()) {
                        checkedItems.add(subCategoryItem);
                    }
                }
            }
            return new CategoryItem(categoryItem.getId(), categoryItem.getOrder(), checkedItems);
        }
        return categoryItem;
    }

    /**
     * Shows an app that has a launch activity, or a missing one flagged for Play while Google Play
     * is available; Play availability is queried only for missing apps.
     */
    protected boolean checkAppItem(AppItem item) {
        final boolean exists = mActivityUtil.getLaunchActivityForPackage(mContext.getPackageManager(),
                item.getPackageName()) != null;
        item.setIsInstalled(exists);
        boolean show = exists;
        // a missing app is still shown if it can be opened in Google Play
        boolean isOpenPlayAndAvailable = !exists && item.isOpenPlay()
                && mActivityUtil.isGooglePlayAvailable(mContext);
        if (isOpenPlayAndAvailable) {
            show = true;
        }
        return show;
    }
}
