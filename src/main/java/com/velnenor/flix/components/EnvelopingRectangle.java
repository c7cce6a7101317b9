package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Color;

import com.velnenor.flix.util.Utils;

/**
 * A component with no content that simply draws a filled rectangle around another component.
 * Can be used to cover an area outside the component you want to show.
 */
public class EnvelopingRectangle extends Component {

    private Component mToEnvelop;

    public EnvelopingRectangle(Scene scene, Component toEnvelop) {
        this(scene, toEnvelop, 0f, 0f, Color.WHITE);
    }

    public EnvelopingRectangle(Scene scene, Component toEnvelop, float width, float height) {
        this(scene, toEnvelop, width, height, Color.WHITE);
    }

    public EnvelopingRectangle(Scene scene, Component toEnvelop, float width, float height,
            int color) {
        super(scene);
        prepareForDrawing();
        setComponentToEnvelop(toEnvelop);
        setSize(width, height);
        setColor(color);
    }

    public void setComponentToEnvelop(Component toEnvelop) {
        mToEnvelop = toEnvelop;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setColorRgb(int rgb) {
        // Forcing the top byte to 0xFF makes the colour fully opaque whatever alpha bits rgb
        // carries.
        mPaint.setColor(rgb | 0xFF000000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bounds of the enveloped component, relative to this component
        float toEnvelopX = mToEnvelop.getX() + mToEnvelop.getPointX(0) - (getX() + getPointX(0));
        float toEnvelopY = mToEnvelop.getY() + mToEnvelop.getPointY(0) - (getY() + getPointY(0));
        float toEnvelopRight = toEnvelopX + mToEnvelop.getWidth();
        float toEnvelopBottom = toEnvelopY + mToEnvelop.getHeight();

        // Clamp rect values to avoid pointless draw calls
        toEnvelopX = Utils.clamp(toEnvelopX, 0, mWidth);
        toEnvelopY = Utils.clamp(toEnvelopY, 0, mHeight);
        toEnvelopRight = Utils.clamp(toEnvelopRight, 0, mWidth);
        toEnvelopBottom = Utils.clamp(toEnvelopBottom, 0, mHeight);

        // The four strips never overlap: top and bottom span the full width, while left and right
        // only span between the clamped top and bottom edges, so no pixel is painted twice.
        if (toEnvelopY > 0) {
            // Top
            canvas.drawRect(0, 0, mWidth, toEnvelopY, mPaint);
        }
        if (toEnvelopBottom < mHeight) {
            // Bottom
            canvas.drawRect(0, toEnvelopBottom, mWidth, mHeight, mPaint);
        }
        if (toEnvelopX > 0) {
            // Left
            canvas.drawRect(0, toEnvelopY, toEnvelopX, toEnvelopBottom, mPaint);
        }
        if (toEnvelopRight < mWidth) {
            // Right
            canvas.drawRect(toEnvelopRight, toEnvelopY, mWidth, toEnvelopBottom, mPaint);
        }
    }
}
