package com.draratro.snei.psnportal.view;

import android.graphics.Rect;

import com.draratro.snei.psnportal.data.Item;

/**
 * Listens for click events on any view.
 */
public interface Control {
    /**
     * Called upon a back button press.
     */
    void onBack();

    /**
     * Click listener.
     *
     * @param item The item that was clicked.
     * @param boundingRect Bounding rectangle of the clicked item in pixels.
     */
    void onClick(Item item, Rect boundingRect);
}
