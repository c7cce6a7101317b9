package com.draratro.snei.psnportal.view;

import android.graphics.Bitmap;

/**
 * Loads item resources.
 */
public interface ItemLoader {

    /**
     * Get the icon bitmap for an {@link Item}.
     *
     * @param iconSize Preferred size.
     * @return The icon image.
     */
    public Bitmap loadIcon(int iconSize);

    /**
     * Get a short label that desribes the item.
     *
     * @return Item label.
     */
    public String loadLabel();

}
