/*
 * Box-blurs a uniform opaque 4 by 4 grey image with alpha 0.25 and expects pixel 5's alpha near
 * 0x40, a quarter of full, so the factor applies only once.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BlurTest {

    @Test
    public void alphaScalesTheResultOnceWhateverTheIterations() {
        int[] pixels = new int[16];
        Arrays.fill(pixels, 0xff808080);

        Blur.boxBlurArgb(pixels, 4, 4, 3, 2, 0.25f);

        assertEquals(0x40, pixels[5] >>> 24, 2);
    }
}
