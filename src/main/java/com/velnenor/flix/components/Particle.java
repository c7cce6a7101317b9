package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A particle component mainly used to draw particle effects.
 *
 * @see Component
 */
public class Particle extends Component implements Component.BitmapComponent {

    protected Bitmap mBitmap;

    /**
     * Velocity and acceleration are per update call, not per second; onUpdate ignores the time.
     */
    protected float mVx;

    protected float mVy;

    protected float mAx;

    protected float mAy;

    /**
     * Creates a new Particle component with specified bitmap image.
     *
     * @param scene Scene tree to place the component within.
     * @param bitmap Bitmap image for the particle.
     */
    public Particle(Scene scene, Bitmap bitmap) {
        super(scene);
        prepareForDrawing();
        setBitmap(bitmap);
    }

    /**
     * Sets new bitmap image for this particle.
     *
     * @param bitmap Bitmap image to set.
     */
    public void setBitmap(Bitmap bitmap) {
        // The position is read before the size changes and set again after, so the pivot point
        // stays put when the bitmap size changes.
        float posX = getX();
        float posY = getY();
        mBitmap = bitmap;
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else {
            setSize(0f, 0f);
        }
        setPosition(posX, posY);
    }

    /**
     * Returns the bitmap image for this particle.
     *
     * @return bitmap image for this particle.
     */
    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Sets whether or not the image should use bitmap filtering.
     * <p>
     * Filtered images require slightly more processing than unfiltered images and can have slower
     * performance.
     *
     * @param filter <code>true</code> to enable bitmap filtering or <code>false</code> to disable
     *            bitmap filtering.
     */
    public void setFiltering(boolean filter) {
        mPaint.setFilterBitmap(filter);
    }

    /**
     * Returns whether this particle component is using filtering.
     *
     * @return <code>true</code> if this particle component uses filtering or <code>false</code>
     *         otherwise.
     */
    public boolean isFiltering() {
        return mPaint.isFilterBitmap();
    }

    /**
     * Sets the acceleration on X and Y axis of the particle.
     *
     * @param ax acceleration on the x-axis.
     * @param ay acceleration on the y-axis.
     */
    public void setAcceleration(float ax, float ay) {
        mAx = ax;
        mAy = ay;
    }

    /**
     * Sets the velocity on X and Y axis of the particle.
     *
     * @param vx velocity on the x-axis.
     * @param vy velocity on the y-axis.
     */
    public void setVelocity(float vx, float vy) {
        mVx = vx;
        mVy = vy;
    }

    /**
     * Sets the position of the particle.
     *
     * @param x the horizontal position of the particle.
     * @param y the vertical position of the particle.
     */
    @Override
    public void setPosition(float x, float y) {
        // mX and mY hold the top-left corner; the pivot is a fraction of the size. Example: pivot
        // 0.5 and width 10 put mX 5 left of x.
        mX = x - mPivotX * mWidth;
        mY = y - mPivotY * mHeight;
    }

    @Override
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        mX = x - (pivotX - mPivotX * 2) * mWidth;
        mY = y - (pivotY - mPivotY * 2) * mHeight;
    }

    /**
     * Moves the particle along the x-axis and y-axis.
     *
     * @param dx movement along the x-axis.
     * @param dy movement along the y-axis.
     */
    @Override
    public void move(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    @Override
    public float getX() {
        return mX + mPivotX * mWidth;
    }

    @Override
    public float getY() {
        return mY + mPivotY * mHeight;
    }

    /**
     * Velocity is updated before position, so each step moves by the new velocity.
     */
    public void onUpdate(long currentTime) {
        mVx += mAx;
        mVy += mAy;
        mX += mVx;
        mY += mVy;
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, DrawingState drawingState) {
        if (mBitmap != null) {
            // Drawn straight at the top-left without the component transform, which keeps drawing
            // cheap for many particles.
            canvas.drawBitmap(mBitmap, mX + offsetX, mY + offsetY, mPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * A subclass of particle that allows scaling.
     */
    public static class Scaled extends Particle {

        // Created lazily, since setPosition is already called from the super constructor
        protected RectF mDest;

        public Scaled(Scene scene, Bitmap bitmap) {
            super(scene, bitmap);
        }

        @Override
        public void setPosition(float x, float y) {
            float width = mWidth * mScalingX;
            float height = mHeight * mScalingY;
            mX = x - mPivotX * width;
            mY = y - mPivotY * height;
            if (mDest == null) {
                mDest = new RectF();
            }
            // draw sets mDest again from mX and mY, so it follows move and onUpdate too.
            mDest.set(mX, mY, mX + width, mY + height);
        }

        @Override
        public void setPosition(float x, float y, float pivotX, float pivotY) {
            float width = mWidth * mScalingX;
            float height = mHeight * mScalingY;
            mX = x - (pivotX - mPivotX * 2) * width;
            mY = y - (pivotY - mPivotY * 2) * height;
            if (mDest == null) {
                mDest = new RectF();
            }
            mDest.set(mX, mY, mX + width, mY + height);
        }

        @Override
        public void move(float dx, float dy) {
            mX += dx;
            mY += dy;
        }

        @Override
        public float getX() {
            return mX + mPivotX * mWidth * mScalingX;
        }

        @Override
        public float getY() {
            return mY + mPivotY * mHeight * mScalingY;
        }

        @Override
        public void draw(Canvas canvas, float offsetX, float offsetY, DrawingState drawingState) {
            if (mBitmap != null) {
                mDest.set(mX + offsetX, mY + offsetY, mX + offsetX + mWidth * mScalingX,
                        mY + offsetY + mHeight * mScalingY);
                canvas.drawBitmap(mBitmap, null, mDest, mPaint);
            }
        }

    }

}
