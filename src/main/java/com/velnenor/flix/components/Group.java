/*
 * Keeps its children moving with it: each position or z setter records the old coordinate, lets
 * the superclass apply the change, then passes the difference to moveChildren or moveChildrenZ.
 * Transform, paint and appearance setters throw UnsupportedOperationException, and draw draws only
 * the children.
 */
package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A component with no content that simply forwards some method calls to its children.
 * This component cannot be scaled, rotated etc, since those actions cannot be distributed between
 * children in a general or sane way. The only thing possible is to set position.
 */
public class Group extends Component {

    public Group(Scene scene) {
        super(scene);
        mPaint = null; // A Group doesn't draw itself, so it needs no paint
    }

    @Override
    public void setPosition(float x, float y) {
        // The offset is read back from mX and mY after the superclass call rather than taken from
        // the arguments, so if mX goes from 10 to 25 the children are moved by 15.
        float prevX = mX;
        float prevY = mY;
        super.setPosition(x, y);
        moveChildren(mX - prevX, mY - prevY);
    }

    /**
     * With a pivot the offset still comes from the stored mX and mY, so it matches however the
     * superclass applied the pivot.
     */
    @Override
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        float prevX = mX;
        float prevY = mY;
        super.setPosition(x, y, pivotX, pivotY);
        moveChildren(mX - prevX, mY - prevY);
    }

    @Override
    public void setX(float x) {
        float prevX = mX;
        super.setX(x);
        moveChildren(mX - prevX, 0f);
    }

    @Override
    public void setY(float y) {
        float prevY = mY;
        super.setY(y);
        moveChildren(0f, mY - prevY);
    }

    @Override
    public void setZ(float z) {
        // Depth follows the same pattern: the change in mZ is passed on to the children.
        float prevZ = mZ;
        super.setZ(z);
        moveChildrenZ(mZ - prevZ);
    }

    @Override
    public void move(float dx, float dy) {
        float prevX = mX;
        float prevY = mY;
        super.move(dx, dy);
        moveChildren(mX - prevX, mY - prevY);
    }

    @Override
    public void moveZ(float dz) {
        float prevZ = mZ;
        super.moveZ(dz);
        moveChildrenZ(mZ - prevZ);
    }

    @Override
    public void setScaling(float scaling) {
        // Every scaling, rotation, alpha, color, camera, clipping, paint and culling setter from
        // here on fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setScaling(float scaleX, float scaleY) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRotation(float degrees) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRotation(float xDeg, float yDeg, float zDeg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAlpha(float opacity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColor(int color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColorRgb(int rgb) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCameraProjection(int cameraProjection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCameraPerspective(float perspective) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClippingEnabled(boolean clippingEnabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPaint(Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCullingEnabled(boolean cullingEnabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCullDescendants(boolean cullDescendants) {
        throw new UnsupportedOperationException();
    }

    /**
     * Left empty so no paint is prepared; mPaint stays null as set in the constructor.
     */
    @Override
    public void prepareForDrawing() {}

    @Override
    public void draw(Canvas canvas, float parentX, float parentY, DrawingState parentDrawState) {
        // The parent offsets are passed through unchanged, and a group that is hidden or has no
        // children draws nothing.
        if (mSetToVisible && mChildren != null) {
            drawChildren(canvas, parentX, parentY, parentDrawState);
        }
    }

}
