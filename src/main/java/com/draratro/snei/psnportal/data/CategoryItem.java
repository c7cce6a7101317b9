/*
 * A named, ordered node whose child list may mix app items and nested categories, forming the
 * settings tree.
 */
package com.draratro.snei.psnportal.data;

import java.util.List;

public class CategoryItem extends Item {

    private final List<Item> mItems;

    public CategoryItem(String id, int order, List<Item> items) {
        super(id, order);
        mItems = items;
    }

    public List<Item> getItems() {
        return mItems;
    }

}
