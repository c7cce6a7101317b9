package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Displays a solid colored rectangle. Corners can be rounded with
 * {@link #setRoundedCorners(float, float)}.
 */
public class Rectangle extends Component {
    
    protected RectF mRoundedRect;
    protected float mRoundedRadiusX;
    protected float mRoundedRadiusY;

    /**
     * Creates a new 0x0 pixel rectangle in white.
     */
    public Rectangle(Scene scene) {
        this(scene, 0, 0, 0xffffffff);
    }

    /**
     * Creates a new 0x0 pixel rectangle colored by argb.
     */
    public Rectangle(Scene scene, int argb) {
        this(scene, 0, 0, argb);
    }

    /**
     * Creates a new white rectangle of width x height pixels.
     */
    public Rectangle(Scene scene, float width, float height) {
        this(scene, width, height, 0xffffffff);
    }

    /**
     * Creates a new rectangle of width x height pixels and colored by argb.
     */
    public Rectangle(Scene scene, float width, float height, int argb) {
        super(scene);
        prepareForDrawing();
        setSize(width, height);
        setColor(argb);
    }

    /**
     * Sets the color of this rectangle.
     * @param color a 32-bit (ARGB) color value
     * @see #getColor()
     * @see #setColorRgb(int)
     */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Sets the 24-bit color value of this rectangle,
     * assuming that the 8 most significant alpha bits are set to 0xff (fully visible color)
     * @param color a 24-bit (RGB) color value
     * @see #setColor(int)
     * @see #getColor()
     */
    public void setColorRgb(int color) {
        // OR-ing in 0xff000000 forces full alpha, e.g. 0x336699 becomes 0xff336699. Bits already
        // set above bit 23 are kept.
        mPaint.setColor(0xff000000 | color);
    }

    /**
     * Gets current color of this rectangle.
     * @return the current color of this rectangle
     * @see #setColor(int)
     * @see #setColorRgb(int)
     */
    public int getColor() {
        return mPaint.getColor();
    }

    /**
     * Specifies horizontal and vertical corner radii, in pixels.
     * <p>
     * Can be reset to 0 to disable corner rounding.
     * 
     * @param radiusX horizontal radius
     * @param radiusY vertical radius
     */
    public void setRoundedCorners(float radiusX, float radiusY) {
        if (mRoundedRect == null) {
            // allocate new RectF at most once per instance
            mRoundedRect = new RectF();
        }
        mRoundedRadiusX = radiusX;
        mRoundedRadiusY = radiusY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Rounded drawing needs both radii to be positive. A zero or negative radius falls back to
        // a plain rectangle.
        if (mRoundedRect != null && mRoundedRadiusX > 0 && mRoundedRadiusY > 0) {
            mRoundedRect.set(0, 0, mWidth, mHeight);
            canvas.drawRoundRect(mRoundedRect, mRoundedRadiusX, mRoundedRadiusY, mPaint);
        } else {
            canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        }
    }
}
