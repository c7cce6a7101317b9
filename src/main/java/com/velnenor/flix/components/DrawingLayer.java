package com.velnenor.flix.components;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * A layer where any number of drawing areas can be added. Every area can be 
 * positioned individually and can clip the components within the area to
 * its bounds.
 */
public class DrawingLayer extends Component {

    protected DrawingArea mMainArea;
    protected ArrayList<DrawingArea> mAreas;
    protected boolean mClipChildrenToLayer;

    /** Creates a layer without a size. */
    public DrawingLayer(Scene scene) {
        this(scene, 0, 0, false);
    }

    /**
     * Creates a layer and sets if children (that are added directly under this
     * layer) will be clipped-area to the (main) bounds of the layer.
     * @param clipToLayer if child components should be clipped-area by the (main) bounds
     * of the layer.
     */
    public DrawingLayer(Scene scene, boolean clipToLayer) {
        this(scene, 0, 0, clipToLayer);
    }

    /**
     * Creates a layer with the size specified.
     * Sets clip-area to bounds to false.
     * @param width the size of the layer in pixels.
     * @param height the size of the layer in pixels.
     */
    public DrawingLayer(Scene scene, float width, float height) {
        this(scene, width, height, false);
    }

    /**
     * Creates a layer with the size and clip-area to bounds specified.
     * @param width the size of the layer in pixels.
     * @param height the size of the layer in pixels.
     * @param clipToLayer if child components should be clipped-area by the (main) bounds
     * of the layer. 
     */
    public DrawingLayer(Scene scene, float width, float height, boolean clipToLayer) {
        super(scene);
        prepareForDrawing();
        setSize(width, height);
        setClipChildrenToLayer(clipToLayer);
        mAreas = new ArrayList<DrawingLayer.DrawingArea>();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The main area exists only for a positive size. A zero or negative size drops it, along
        // with any state it held.
        if (width > 0 && height > 0) {
            if (mMainArea == null) {
                // Created using the current clip flag. This is why the constructor sets the size
                // before the clip flag and then pushes the flag to the area.
                mMainArea = new DrawingArea(getScene(), mClipChildrenToLayer);
            }
            mMainArea.setSize(width, height);
        } else {
            mMainArea = null;
        }
    }

    /**
     * Set if child components should be clipped-area to bounds of the main area of
     * the current layer.
     */
    public void setClipChildrenToLayer(boolean clipChildrenToLayer) {
        mClipChildrenToLayer = clipChildrenToLayer;
        if (mMainArea != null) {
            mMainArea.setClipChildrenToArea(clipChildrenToLayer);
        }
    }

    @Override
    public void addChild(Component component) {
        if (component instanceof DrawingArea) {
            mAreas.add((DrawingArea)component);
        }
        super.addChild(component);
    }

    @Override
    public void addChildAt(int index, Component component) {
        if (component instanceof DrawingArea) {
            mAreas.add((DrawingArea)component);
        }
        super.addChildAt(index, component);
    }

    @Override
    public Component removeChildAt(int index) {
        Component component = super.removeChildAt(index);
        // Removing a component that is not an area is a no-op on this list.
        mAreas.remove(component);
        return component;
    }

    @Override
    public Component replaceChildAt(int index, Component component) {
        Component old = super.replaceChildAt(index, component);
        mAreas.remove(old);
        if (component instanceof DrawingArea) {
            mAreas.add((DrawingArea)component);
        }
        return old;
    }

    /** Adds the drawing area to this layer via {@link #addChild}. */
    public void addArea(DrawingArea drawingArea) {
        addChild(drawingArea);
    }

    /** Removes the drawing area from this layer. */
    public void removeArea(DrawingArea drawingArea) {
        removeChild(drawingArea);
    }

    /** @return a drawing area within this layer with the index specified. */
    public DrawingArea getArea(int index) {
        return mAreas.get(index);
    }

    @Override
    protected void drawChildren(Canvas canvas, float parentX, float parentY,
            DrawingState parentState) {
        float a = getAlpha();
        // Skip drawing when the resulting alpha is below half of one 8-bit alpha step
        if (a * parentState.mDescendantAlpha >= 0.0019607844f) {
            // Each area's draw opens a saveLayer with no matching restore, so its layer stays open
            // for the children drawn after it. This restore closes them all.
            int restoreCount = canvas.getSaveCount();
            if (mMainArea != null) {
                mMainArea.draw(canvas, parentX, parentY, parentState);
            }
            int n = mAreas.size();
            for (int i = 0; i < n; i++) {
                DrawingArea area = mAreas.get(i);
                area.draw(canvas, parentX, parentY, parentState);
                // The mark makes the children pass skip areas already drawn as layers. It is
                // cleared afterwards so the next frame draws them again.
                area.mProcessed = true;
            }
            super.drawChildren(canvas, parentX, parentY, parentState);
            n = mAreas.size();
            for (int i = 0; i < n; i++) {
                mAreas.get(i).mProcessed = false;
            }
            canvas.restoreToCount(restoreCount);
        }
    }

    /**
     * Opens a canvas layer over its bounds, and the components drawn after it render into that
     * layer. Rotation, scaling and camera settings are rejected because the layer is an unrotated
     * rectangle.
     */
    public static class DrawingArea extends Component {

        protected int mClipChildrenToArea;
        protected boolean mProcessed;

        /** Creates an area without a size. */
        public DrawingArea(Scene scene) {
            this(scene, 0, 0, false);
        }

        /**
         * Creates a drawing area and sets if children (that are added directly under this
         * area) will be clipped-area to the bounds of the area.
         * @param clipToArea if child components should be clipped-area by the bounds
         * of the area.
         */
        public DrawingArea(Scene scene, boolean clipToArea) {
            this(scene, 0, 0, clipToArea);
        }

        /** 
         * Creates a drawing area with the size specified.
         * Sets clip-area to bounds to false.
         */
        public DrawingArea(Scene scene, float width, float height) {
            this(scene, width, height, false);
        }

        /**
         * Creates a area with the size and clip-area to bounds specified.
         * @param width the size of the area in pixels.
         * @param height the size of the area in pixels.
         * @param clipToArea if child components should be clipped-area by the
         * bounds of the area.
         */
        public DrawingArea(Scene scene, float width, float height, boolean clipToArea) {
            super(scene);
            prepareForDrawing();
            setSize(width, height);
            setClipChildrenToArea(clipToArea);
        }

        /**
         * Set if child components should be clipped-area to bounds of this
         * drawing area.
         */
        public void setClipChildrenToArea(boolean clipChildrenToArea) {
            // Stored as a save flag so it can be OR-ed straight into the saveLayer flags.
            mClipChildrenToArea = clipChildrenToArea ? Canvas.CLIP_TO_LAYER_SAVE_FLAG : 0;
        }

        @Override
        public void setCameraProjection(int projection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setCameraPerspective(float perspective) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setRotation(float rotation) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setRotation(float rotationX, float rotationY, float rotationZ) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setScaling(float scalingX, float scalingY) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void draw(Canvas canvas, float parentX, float parentY, DrawingState parentState) {
            if (!mProcessed) {
                super.draw(canvas, parentX, parentY, parentState);
                if (mSetToVisible) {
                    
                    float x = mX;
                    float y = mY;
                    
                    float pivotX = 0;
                    float pivotY = 0;
                    if (mPadding != null) {
                        pivotX = -(mPivotX * getWidth()) + mPadding.left;
                        pivotY = -(mPivotY * getHeight()) + mPadding.top;
                    } else {
                        pivotX = -(mPivotX * mWidth);
                        pivotY = -(mPivotY * mHeight);
                    }

                    if (!mDrawOnSubPixels) {
                        // Snaps the position to the nearest whole pixel: 10.7 becomes 11 and 10.3
                        // becomes 10.
                        float xDiff = ((parentX + x) - (int) (parentX + x));
                        float yDiff = ((parentY + y) - (int) (parentY + y));
                        x -= xDiff < 0.5f ? xDiff : (xDiff - 1f);
                        y -= yDiff < 0.5f ? yDiff : (yDiff - 1f);
                        // The pivot offset is rounded half away from zero: -2.5 becomes -3.
                        pivotX = pivotX < 0 ? (int) (pivotX - 0.5f) : (int) (pivotX + 0.5f);
                        pivotY = pivotY < 0 ? (int) (pivotY - 0.5f) : (int) (pivotY + 0.5f);
                    }

                    // 4 is the has-alpha-layer save flag
                    int flags = mClipChildrenToArea | 4;
                    canvas.saveLayer(x + pivotX, y + pivotY, x + pivotX + getWidth(), y + pivotY
                            + getHeight(), null, flags);
                }
            }
        }

    }

}
