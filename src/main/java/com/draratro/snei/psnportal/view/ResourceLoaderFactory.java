/*
 * Picks a loader for an item by its runtime type and returns it. An AppItem loader reads the label
 * and icon of the installed package's launch activity. If there is none, it falls back to the
 * item's bundled resource ids, but only when the item is marked open-play. Category loaders
 * produce images and text only for specific category ids and return null for any other id. Each
 * loader holds the Context and the item, and AppItemLoader looks up the launch activity lazily,
 * once, and shares the result between its label and icon calls.
 */
package com.draratro.snei.psnportal.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draratro.snei.psnportal.R;
import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.Categories;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.draratro.snei.psnportal.util.ActivityUtil;
import com.draratro.snei.psnportal.util.XLog;

public class ResourceLoaderFactory {

    /**
     * Tag for the XLog warnings written by the loaders.
     */
    private static final String CLAZZ = ResourceLoaderFactory.class.getSimpleName();

    private ResourceLoaderFactory() {
    }

    /**
     * Throws for null and for any Item type other than AppItem or CategoryItem, rather than
     * returning null.
     */
    public static ItemLoader getItemLoader(Context context, Item item) {
        if (item == null) {
            throw new IllegalArgumentException("Null not allowed");
        }
        if (item instanceof AppItem) {
            return new AppItemLoader(context, (AppItem) item);
        } else if (item instanceof CategoryItem) {
            return new CategoryItemLoader(context, (CategoryItem) item);
        }
        throw new IllegalArgumentException("Item type not supported");
    }

    public static CategoryLoader getCategoryItemLoader(Context context, CategoryItem item) {
        if (item == null) {
            throw new IllegalArgumentException("Null not allowed");
        }
        return new CategoryLoaderImpl(context, item);
    }


    /**
     * Produces a title image only for the ROOT and PSM ids. Any other id logs a warning and yields
     * null.
     */
    private static class CategoryLoaderImpl implements CategoryLoader {

        private final Context mContext;
        private final CategoryItem mItem;

        private CategoryLoaderImpl(Context context, CategoryItem item) {
            mContext = context;
            mItem = item;
        }

        @Override
        public Bitmap loadTitleImage() {
            Bitmap result = null;
            String id = mItem.getId();
            if (Categories.ROOT.equals(id)) {
                result = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.playstation_net);
            } else if (Categories.PSM.equals(id)) {
                result = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ps_music_title);
            } else {
                XLog.W.log(CLAZZ, "No title loaded for unsupported category " + id);
            }

            return result;
        }
    }

    /**
     * Only the PSM category has a label and an icon. Any other id yields null for both, and unlike
     * AppItemLoader there is no default icon.
     */
    private static class CategoryItemLoader implements ItemLoader {

        private final Context mContext;
        private final CategoryItem mCategoryItem;

        public CategoryItemLoader(Context context, CategoryItem categoryItem) {
            mContext = context;
            mCategoryItem = categoryItem;
        }

        @Override
        public String loadLabel() {
            String result = null;
            if (Categories.PSM.equals(mCategoryItem.getId())) {
                result = mContext.getResources().getString(R.string.psm_category_title);
            }
            return result;
        }

        @Override
        public Bitmap loadIcon(int desiredSize) {
            Bitmap result = null;
            if (Categories.PSM.equals(mCategoryItem.getId())) {
                result = IconLoader.getIcon(mContext, R.drawable.ps_music_icon, desiredSize);
            }
            return result;
        }
    }

    private static class AppItemLoader implements ItemLoader {

        private final Context mContext;
        private final AppItem mAppItem;

        /**
         * Kept apart from mInfo because a null mInfo is a valid lookup result (no launch
         * activity). Without this flag, a failed lookup would be repeated on every call.
         */
        private boolean mInitialized;
        private ActivityInfo mInfo;

        public AppItemLoader(Context context, AppItem appItem) {
            mContext = context;
            mAppItem = appItem;
        }

        @Override
        public String loadLabel() {
            init();

            String result = null;

            // The installed activity's label wins over the bundled string. For example, with no
            // launch activity, an open-play item and a resource id of 0, the result is null.
            if (mAppItem.isOpenPlay() || mInfo != null) {
                int appNameResId = mAppItem.getPlayAppNameResId();
                if (mInfo != null) {
                    result = mInfo.loadLabel(mContext.getPackageManager()).toString();
                } else if (appNameResId > 0) {
                    result = mContext.getString(appNameResId);
                }
            }

            return result;
        }

        @Override
        public Bitmap loadIcon(int desiredSize) {
            init();

            Bitmap result = null;

            if (mAppItem.isOpenPlay() || mInfo != null) {
                int appIconResId = mAppItem.getPlayIconResId();
                if (mInfo != null) {
                    // The package can fail to resolve here even though init found it. The
                    // exception is logged, result stays null, and the default icon is used below.
                    try {
                        Resources appResources =
                                mContext.getPackageManager().getResourcesForApplication(
                                        mAppItem.getPackageName());
                        result = IconLoader.getIcon(appResources, mInfo.getIconResource(),
                                desiredSize);
                    } catch (PackageManager.NameNotFoundException e) {
                        XLog.W.log(CLAZZ, "AppItem failed to get Resources", e);
                    }
                } else if (appIconResId > 0) {
                    result = IconLoader.getIcon(mContext, appIconResId, desiredSize);
                }
            }

            // Fall back to default icon
            if (result == null) {
                // Reached when any path above left the result null: the resources could not be
                // loaded, the resource id was not positive, or the item was neither installed nor
                // open-play.
                result = IconLoader.getIcon(mContext.getResources(), R.drawable.default_app_icon,
                        desiredSize);
            }

            return result;
        }

        /**
         * Runs on the first loadLabel or loadIcon call, and the result is kept for both.
         */
        private void init() {
            if (!mInitialized) {
                PackageManager pm = mContext.getPackageManager();

                mInfo = ActivityUtil.getInstance().getLaunchActivityForPackage(pm,
                        mAppItem.getPackageName());

                mInitialized = true;
            }
        }
    }
}
