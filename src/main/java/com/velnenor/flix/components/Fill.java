/*
 * Fills the whole canvas with one flat color on each draw, blending it through a Porter-Duff mode
 * when one is given; the color is stored only in the inherited mPaint.
 */
package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * A component with no content that simply fills the space with a flat color.
 */
public class Fill extends Component {

    protected PorterDuff.Mode mPorterDuffMode;

    public Fill(Scene scene) {
        this(scene, Color.BLACK, null);
    }

    public Fill(Scene scene, int color) {
        this(scene, color, null);
    }

    public Fill(Scene scene, int color, PorterDuff.Mode mode) {
        super(scene);
        prepareForDrawing();
        mPaint.setColor(color);
        // A null mode makes onDraw fall back to plain drawColor without blending.
        mPorterDuffMode = mode;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setColorRgb(int rgb) {
        // The alpha byte is forced to fully opaque, so 0x336699 is stored as 0xFF336699.
        mPaint.setColor(rgb | 0xFF000000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mPorterDuffMode != null) {
            canvas.drawColor(mPaint.getColor(), mPorterDuffMode);
        } else {
            canvas.drawColor(mPaint.getColor());
        }
    }
}
