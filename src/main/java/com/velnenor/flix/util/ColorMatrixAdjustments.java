/*
 * Builds an Android ColorMatrix that rotates hue and scales saturation and brightness by
 * converting RGB to YIQ, transforming the chroma plane there, and converting back to RGB. The
 * overload taking a temp matrix and a 20-float array lets callers reuse scratch storage instead of
 * allocating on each call.
 */
package com.velnenor.flix.util;

import android.graphics.ColorMatrix;

public class ColorMatrixAdjustments {

    private static final float[] RGB_TO_YIQ = {
        0.299f,  0.587f,  0.114f,  0, 0,
        0.596f, -0.274f, -0.321f,  0, 0,
        0.211f, -0.523f,  0.311f,  0, 0,
            0f,     0f,     0f,    1, 0,
    };

    private static final float[] YIQ_TO_RGB = {
        1,  0.956f,  0.621f,  0, 0,
        1, -0.272f, -0.647f,  0, 0,
        1, -1.107f,  1.705f,  0, 0,
        0,      0f,     0f,   1, 0,
    };

    public static void setIdentity(ColorMatrix dstColorMatrix) {
        dstColorMatrix.reset();
    }

    public static void adjustHSV(ColorMatrix dstColorMatrix, float hue, float saturation, float value) {
        adjustHSV(dstColorMatrix, hue, saturation, value, new ColorMatrix(), new float[20]);
    }

    public static void adjustHSV(ColorMatrix dstColorMatrix, float hue, float saturation, float value, ColorMatrix tempColorMatrix, float[] tempTransform5x4) {
        // Wrap hue
        hue = repeat(hue, -180, 180);
        float vsu = value*saturation*(float)Math.cos(hue*(float)Math.PI/180);
        float vsw = value*saturation*(float)Math.sin(hue*(float)Math.PI/180);

        // Only these six entries are written, so the rest of a reused array should stay zero, as
        // in the fresh array from the short overload.
        tempTransform5x4[0] = value;
        tempTransform5x4[6] = vsu;
        tempTransform5x4[7] = -vsw;
        tempTransform5x4[11] = vsw;
        tempTransform5x4[12] = vsu;
        tempTransform5x4[18] = 1.0f;
        dstColorMatrix.set(RGB_TO_YIQ);
        tempColorMatrix.set(tempTransform5x4);
        // postConcat applies its argument after the current matrix, so pixels go RGB to YIQ, then
        // through the adjustment, then back to RGB.
        dstColorMatrix.postConcat(tempColorMatrix);
        tempColorMatrix.set(YIQ_TO_RGB);
        dstColorMatrix.postConcat(tempColorMatrix);
    }


    /**
     * Repeat the value within the range of [a, b].
     */
    protected static float repeat(float value, float a, float b) {
        // Hue 200 in [-180, 180] becomes -180 + 380 % 360 = -160, and -200 becomes 180 + (-380 %
        // -360) = 160.
        if (value < a) {
            value = b + (value - b)%(a - b);
        } else if (value > b) {
            value = a + (value - a)%(b - a);
        }
        return value;
    }

}
