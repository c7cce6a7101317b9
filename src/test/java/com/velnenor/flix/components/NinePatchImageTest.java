/*
 * Checks how a nine-patch image handles changes: a null padding must give the whole size as
 * content, and clearing the bitmap must clear the nine-patch as well.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NinePatchImageTest {

    /**
     * Builds an image from a 10 by 10 bitmap with a 3-pixel border on each side.
     */
    private static NinePatchImage ninePatchImage() {
        NinePatchImage image = new NinePatchImage(
                new SceneView(RuntimeEnvironment.getApplication()).getScene());
        image.setBitmapToNinePatch(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888),
                3, 3, 3, 3);
        return image;
    }

    @Test
    public void aNullPaddingGivesTheWholeSizeAsContent() {
        NinePatchImage image = ninePatchImage();

        // Sets the same nine-patch again, this time with a null padding.
        image.setNinePatch(image.mNinePatch, null);

        // With no padding, the content width equals the full width.
        assertEquals(image.getWidth(), image.getContentWidth(), 0f);
    }

    @Test
    public void clearingTheBitmapClearsTheNinePatch() {
        NinePatchImage image = ninePatchImage();

        // Calls the int overload with 0, which is expected to clear the bitmap.
        image.setBitmap(0);

        assertNull(image.mNinePatch);
    }
}
