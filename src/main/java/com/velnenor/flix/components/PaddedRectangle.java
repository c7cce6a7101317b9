package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A colored rectangle drawn with a nine-patch that has a padding of 1 on each side.
 */
public class PaddedRectangle extends NinePatchImage {

    /**
     * The 3x3 source bitmap has one outer pixel on each side and a single stretched pixel in the
     * middle.
     */
    private static final int PADDING = 1;

    private static final Rect NINE_PATCH_PADDING;

    private static final NinePatch NINE_PATCH;

    static {
        // A 3x3 bitmap with a single white pixel in the middle, stretched as a nine-patch
        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        final Bitmap rect = Bitmap.createBitmap(PADDING + 2, PADDING + 2, Bitmap.Config.ARGB_8888);
        new Canvas(rect).drawPoint(1, 1, paint);
        NINE_PATCH_PADDING = new Rect(PADDING, PADDING, PADDING, PADDING);

        // Stretch runs from 1 to 2 on each axis, so only the center pixel is stretched and the
        // one-pixel border stays fixed.
        byte[] ninePatchChunk = createNinePatchChunk(
                PADDING, rect.getWidth() - PADDING, PADDING, rect.getHeight() - PADDING,
                NINE_PATCH_PADDING);
        NINE_PATCH = new NinePatch(rect, ninePatchChunk);
    }

    /**
     * Creates a new white PaddedRectangle component with no size.
     *
     * @param scene Scene tree to place the rectangle component within.
     */
    public PaddedRectangle(Scene scene) {
        this(scene, 0, 0, 0xffffffff);
    }

    public PaddedRectangle(Scene scene, int argb) {
        this(scene, 0, 0, argb);
    }

    public PaddedRectangle(Scene scene, float width, float height) {
        this(scene, width, height, 0xffffffff);
    }

    public PaddedRectangle(Scene scene, float width, float height, int argb) {
        super(scene);
        // Must run before setSize, since the overridden setSize reads mNinePatchPadding, which
        // setNinePatch assigns.
        setNinePatch(NINE_PATCH, NINE_PATCH_PADDING);
        prepareForDrawing();
        setSize(width, height);
        setColor(argb);
        setInnerMargin(PADDING, PADDING, PADDING, PADDING);
    }

    @Override
    public void setSize(float width, float height) {
        // The given size is the content size; padding is added on both sides. Example: width 10
        // becomes 12.
        super.setSize(
                mNinePatchPadding.left + width + mNinePatchPadding.right,
                mNinePatchPadding.top + height + mNinePatchPadding.bottom);
    }

    /**
     * Sets a color for this rectangle.
     * <p>
     * The RGB part is applied as a multiplying color filter and the alpha part as paint alpha.
     *
     * @param argb Color value.
     */
    public void setColor(int argb) {
        int color = argb & 0x00ffffff;
        // Pure white needs no filter because multiplying by white leaves the white pixel
        // unchanged.
        if (color != 0x00ffffff) {
            mPaint.setColorFilter(new LightingColorFilter(color, 0));
        } else {
            mPaint.setColorFilter(null);
        }
        // Unsigned shift keeps the alpha in the range 0 to 255.
        mPaint.setAlpha(argb >>> 24);
    }

    /**
     * Sets a color for this rectangle with alpha value 255.
     *
     * @param rgb Color value as RGB.
     */
    public void setColorRgb(int rgb) {
        setColor(0xff000000 | rgb);
    }

    /**
     * Returns the color of the paint of this rectangle.
     *
     * @return Color value as ARGB.
     */
    public int getColor() {
        // This is the paint color, not the color set through setColor, which is held as a filter
        // and alpha.
        return mPaint.getColor();
    }

}
