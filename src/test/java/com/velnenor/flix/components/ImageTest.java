/*
 * Checks that an image's drawn bounds cover the whole new bitmap even when the source bounds were
 * set earlier to a smaller rectangle.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Test
    public void sourceBoundsAreDrawnOverTheWholeImage() {
        Image image = new Image(new SceneView(RuntimeEnvironment.getApplication()).getScene());
        // The source bounds cover only the top-left 5 by 5 corner and are set before any bitmap
        // exists.
        image.setBitmapSourceBounds(new Rect(0, 0, 5, 5));

        image.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        // The drawn bounds cover the full 10 by 10 bitmap, not the 5 by 5 source rectangle.
        assertEquals(new RectF(0, 0, 10, 10), image.mImageBounds);
    }
}
