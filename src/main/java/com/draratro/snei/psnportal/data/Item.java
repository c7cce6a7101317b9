package com.draratro.snei.psnportal.data;

/**
 * Abstract data structure to hold objects of settings.xml
 */
public abstract class Item {

    private final String mId;
    private final int mOrder;

    /**
     * Package-private so only types in this package can build items.
     */
    Item(String id, int order) {
        mId = id;
        mOrder = order;
    }

    public String getId() {
        return mId;
    }
    
    /**
     * Zero-based position among siblings, counted in file order by the loader.
     */
    public int getOrder() {
        return mOrder;
    }

}
