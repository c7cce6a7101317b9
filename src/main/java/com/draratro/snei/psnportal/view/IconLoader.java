package com.draratro.snei.psnportal.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.draratro.snei.psnportal.util.XLog;

/**
 * Utility class for loading icon images.
 */
class IconLoader {

    private static final String CLAZZ = IconLoader.class.getSimpleName();

    // \cond

    private static final int DENSITY_MEDIUM_ICON_SIZE = 48;

    private static final int DENSITY_HIGH_ICON_SIZE = 72;

    private static final int DENSITY_XHIGH_ICON_SIZE = 96;

    private static final int DENSITY_XXHIGH_ICON_SIZE = 144;
    /**
     * Maps a requested pixel size to the smallest density whose standard icon is at least that
     * big. For example, 60 px gives DENSITY_HIGH (72 px icons), and 48 px or less gives
     * DENSITY_DEFAULT.
     */
    private static int getDpi(int iconSize) {
        int dpi;
        if (iconSize > DENSITY_XXHIGH_ICON_SIZE) {
            dpi = DisplayMetrics.DENSITY_XXXHIGH;
        } else if (iconSize > DENSITY_XHIGH_ICON_SIZE) {
            dpi = DisplayMetrics.DENSITY_XXHIGH;
        } else if (iconSize > DENSITY_HIGH_ICON_SIZE) {
            dpi = DisplayMetrics.DENSITY_XHIGH;
        } else if (iconSize > DENSITY_MEDIUM_ICON_SIZE) {
            dpi = DisplayMetrics.DENSITY_HIGH;
        } else {
            dpi = DisplayMetrics.DENSITY_DEFAULT;
        }
        return dpi;
    }

    // \endcond

    /**
     * Load an icon bitmap from resources.
     *
     * @param context A Context.
     * @param iconResId Resource id of the icon.
     * @param iconSize The requested bitmap size in pixels.
     * @return Icon bitmap or <code>null</code> if the resource couldn't be
     *         found.
     */
    public static Bitmap getIcon(Context context, int iconResId, int iconSize) {
        return getIcon(context.getResources(), iconResId, iconSize);
    }

    /**
     * Load an icon bitmap from resources.
     *
     * @param resources A Resources instance.
     * @param iconResId Resource id of the icon.
     * @param iconSize The requested bitmap size in pixels.
     * @return Icon bitmap or <code>null</code> if the resource couldn't be
     *         found.
     */
    public static Bitmap getIcon(Resources resources, int iconResId, int iconSize) {
        Bitmap icon = null;
        final int density = getDpi(iconSize);

        try {
            Drawable drawable = resources
                    .getDrawableForDensity(iconResId, density);
            if (drawable instanceof BitmapDrawable) {
                Bitmap iconBitmap = ((BitmapDrawable)drawable).getBitmap();
                // Bitmaps are scaled to exactly iconSize x iconSize, so the output is always
                // square, even if the source is not.
                icon = Bitmap.createScaledBitmap(iconBitmap, iconSize, iconSize, true);
            } else {
                // Take any other drawable and use it as an icon.
                icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

                // Non-bitmap drawables, such as vector or XML drawables, are rendered directly at
                // the target size.
                drawable.setBounds(0, 0, iconSize, iconSize);
                Canvas c = new Canvas(icon);
                drawable.draw(c);
            }
        } catch (NotFoundException e){
            XLog.W.log(CLAZZ, "Resource not found", e);
            return null;
        }

        return icon;
    }

}
