/*
 * Draws the component's bounds as a filled circle, or as an oval when width and height differ, in
 * the paint's color. setSize keeps an oval rectangle matching the bounds for unequal sides, and
 * onDraw chooses between that oval and a circle centered in the bounds.
 */
package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public class Circle extends Component {

    protected RectF mOvalRect;

    public Circle(Scene scene) {
        this(scene, 0.0f, 0.0f, Color.WHITE);
    }

    public Circle(Scene scene, int colorArgb) {
        this(scene, 0.0f, 0.0f, colorArgb);
    }

    public Circle(Scene scene, float width, float height) {
        this(scene, width, height, Color.WHITE);
    }

    public Circle(Scene scene, float width, float height, int colorArgb) {
        super(scene);
        prepareForDrawing();
        setSize(width, height);
        setColor(colorArgb);
    }

    public void setColor(int argb) {
        mPaint.setColor(argb);
    }

    public void setColorRgb(int rgb) {
        // Forces full opacity, so 0x00FF00 becomes 0xFF00FF00.
        mPaint.setColor(0xFF000000 | rgb);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public void setSize(float size) {
        setSize(size, size);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Equal sides need no rectangle; an earlier one stays allocated but onDraw ignores it,
        // since it checks mWidth against mHeight.
        if (width != height) {
            if (mOvalRect == null) {
                mOvalRect = new RectF();
            }
            // For a 40 by 20 size the oval fills (0, 0, 40, 20).
            mOvalRect.set(0, 0, mWidth, mHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mWidth != mHeight && mOvalRect != null) {
            canvas.drawOval(mOvalRect, mPaint);
        } else {
            // For a 30 by 30 circle this draws center (15, 15) with radius 15.
            canvas.drawCircle(mWidth * 0.5f, mHeight * 0.5f, mWidth * 0.5f, mPaint);
        }
    }
}
