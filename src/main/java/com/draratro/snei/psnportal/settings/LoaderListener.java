package com.draratro.snei.psnportal.settings;

import com.draratro.snei.psnportal.data.CategoryItem;

/**
 * Callbacks for one SettingsLoader.load call; exactly one of them is expected.
 */
public interface LoaderListener {

    /**
     * Call back when content has been loaded and parsed.
     * 
     * @param topItem the category item top node contain all child items
     */
    void onLoaded(CategoryItem topItem);

    /**
     * Call back if loading failed.
     */
    void onLoadingFailed();
}
