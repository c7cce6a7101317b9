/*
 * Checks three Utils helpers: an alpha mask made from a grey bitmap, a saturation and brightness
 * colour matrix, and measuring views that have no layout params. Native graphics mode makes bitmap
 * pixels real, so the mask's alpha can be read.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void greyLevelsBecomeTheMaskOpacity() {
        Bitmap grey = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        grey.eraseColor(0xff808080);

        Bitmap mask = Utils.createAlphaMaskFromRgb(grey);

        // Each grey channel is 0x80, so the mask's alpha is expected near 0x80, allowing 2 for
        // rounding.
        assertEquals(0x80, mask.getPixel(0, 0) >>> 24, 2);
    }

    @Test
    public void brightnessScalesTheSaturatedColours() {
        float[] matrix = Utils.ColorUtils.createSaturationBrightnessColorMatrix(1f, 0.5f)
                .getArray();

        // Indices 0 and 6 are the red-to-red and green-to-green entries of the 4 by 5 matrix, so
        // at full saturation they equal the brightness.
        assertEquals(0.5f, matrix[0], 0.001f);
        assertEquals(0.5f, matrix[6], 0.001f);
    }

    @Test
    public void viewsMeasuredWithoutParamsGetTheirOwn() {
        View one = new View(RuntimeEnvironment.getApplication());
        View two = new View(RuntimeEnvironment.getApplication());
        Utils.measureView(one);
        Utils.measureView(two);

        one.getLayoutParams().width = 10;

        // A change to one view's params must not show up in the other's, so each view got its own
        // instance.
        assertNotSame(one.getLayoutParams(), two.getLayoutParams());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, two.getLayoutParams().width);
    }
}
