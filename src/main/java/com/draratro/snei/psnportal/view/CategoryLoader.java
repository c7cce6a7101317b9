package com.draratro.snei.psnportal.view;

import android.graphics.Bitmap;

/**
 * Provides per-category resources for CategoryView.
 */
public interface CategoryLoader {

    /**
     * Get the title bitmap for the category.
     *
     * @return The title image or <code>null</code> if no image should be shown.
     */
    public Bitmap loadTitleImage();

}
