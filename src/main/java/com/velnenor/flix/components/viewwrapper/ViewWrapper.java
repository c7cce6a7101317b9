package com.velnenor.flix.components.viewwrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.util.Utils;

/**
 * ViewWrapper is a base class that can be used for wrapping a
 * (regular Android) View object for the use in a Scene.
 * This can for example be used to place a regular View inside a Scene,
 * animate and style it the same way as other Components.
 * <p/>
 * Despite being a Component, the wrapped View will still handle input and
 * focus like a regular View in the Android View hierarchy, which means that
 * Components like buttons will still behave as any other buttons. Using an
 * EditText Component will do what you would expect it to do.
 * <p/>
 * Note that the original View must not be part of any View hierarchy
 * before wrapping it.
 */
public class ViewWrapper extends TouchArea {

    /** Size value meaning that the measured size of the View is used. */
    public static final int PREFERRED = -1;

    /**
     * The wrapped view.
     */
    protected View mView;

    /** A layout container that this view is wrapped in. */
    protected ViewWrapperContainer mContainer;

    /** The requested width of the view in pixels. */
    protected int mRequestedWidth;
    /** The requested height of the view in pixels. */
    protected int mRequestedHeight;

    /** True if the alpha value has been changed. */
    protected boolean mAlphaChanged;

    protected boolean mAutoBuildDisplayList;
    protected boolean mAutoUpdateViewBounds;
    protected boolean mAutoUpdateViewHierarchy;
    protected boolean mAutoUpdateViewVisibility;
    protected boolean mCachedDrawingEnabled;
    protected boolean mReleaseOnDrag;
    protected boolean mForceViewToSize;

    private static Paint sLayerPaint;

    /** Screen bounds where the view was last invalidated. */
    protected RectF mPrevDirty;
    protected RectF mDirty;

    /**
     * Wraps the specified View.
     * @param scene the Scene the component should be added to.
     * @param view The View to be wrapped.
     */
    public ViewWrapper(Scene scene, View view) {
        this(scene, view, PREFERRED, PREFERRED);
    }

    /**
     * Wraps the specified View.
     * @param scene the Scene the component should be added to.
     * @param view The View to be wrapped.
     * @param width The requested width of the component, in pixels.
     * @param height The requested height of the component, in pixels.
     */
    public ViewWrapper(Scene scene, View view, float width, float height) {
        this(scene, view, width, height, null);
    }

    /**
     * Wraps the specified View.
     * @param scene the Scene the component should be added to.
     * @param view The View to be wrapped.
     * @param width The requested width of the component, in pixels.
     * @param height The requested height of the component, in pixels.
     */
    public ViewWrapper(Scene scene, View view, int width, int height) {
        this(scene, view, width, height, null);
    }

    /**
     * Wraps a View created by the layout resource id specified.
     * @param scene the Scene the component should be added to.
     * @param layoutResId The layout resource used to inflate the view.
     */
    public ViewWrapper(Scene scene, int layoutResId) {
        this(scene, inflate(scene.getContext(), layoutResId), PREFERRED, PREFERRED, null);
    }

    /**
     * Wraps a View created by the layout resource id specified.
     * @param scene the Scene the component should be added to.
     * @param layoutResId The layout resource used to inflate the view.
     * @param width The requested width of the component, in pixels.
     * @param height The requested height of the component, in pixels.
     */
    public ViewWrapper(Scene scene, int layoutResId, float width, float height) {
        this(scene, inflate(scene.getContext(), layoutResId), width, height, null);
    }

    /**
     * Wraps a View created by the layout resource id specified.
     * @param scene the Scene the component should be added to.
     * @param layoutResId The layout resource used to inflate the view.
     * @param width The requested width of the component, in pixels.
     * @param height The requested height of the component, in pixels.
     */
    public ViewWrapper(Scene scene, int layoutResId, int width, int height) {
        this(scene, inflate(scene.getContext(), layoutResId), width, height, null);
    }

    /**
     * Wraps the specified View using the given container.
     *
     * @param scene the Scene the component should be added to.
     * @param view the View to be wrapped.
     * @param width the requested width of the component, in pixels.
     * @param height the requested height of the component, in pixels.
     * @param container the container to wrap the view in, or null for creating one.
     */
    public ViewWrapper(Scene scene, View view, float width, float height,
            ViewWrapperContainer container) {
        this(scene, view, Math.round(width), Math.round(height), container);
    }

    /**
     * Wraps the specified View using the given container.
     *
     * @param scene the Scene the component should be added to.
     * @param view the View to be wrapped.
     * @param width the requested width of the component, in pixels.
     * @param height the requested height of the component, in pixels.
     * @param container the container to wrap the view in, or null for creating one.
     */
    public ViewWrapper(Scene scene, View view, int width, int height,
            ViewWrapperContainer container) {
        super(scene);
        // A View may have only one wrapper and no other parent, because it is added to a container
        // when connected.
        if (view == null) {
            throw new IllegalArgumentException("View must not be null");
        } else if (view.getParent() instanceof ViewWrapperContainer) {
            throw new IllegalArgumentException("View already has a ViewWrapper: " + view
                    + ", wrapper: "
                    + scene.getViewWrappersRoot().findViewWrapper(view));
        } else if (view.getParent() != null) {
            throw new IllegalArgumentException("View already has a parent: " + view);
        }

        mView = view;
        mAutoUpdateViewVisibility = true;
        mAutoUpdateViewHierarchy = true;
        mForceViewToSize = true;

        mRequestedWidth = width;
        mRequestedHeight = height;

        // Marks alpha as changed so the first draw overrides the View's own partial alpha.
        if (mView.getAlpha() < 1.0f) {
            mAlphaChanged = true;
        }

        if (container != null) {
            mContainer = container;
        } else {
            mContainer = new ViewWrapperContainer(scene.getContext());
        }

        mPrevDirty = new RectF();
        mDirty = new RectF();

        // Measures the View once right away so the component has a size before being added to a
        // Scene.
        setSize(width, height);
        setTrackTouchDragging(true);
        prepareForDrawing();
    }

    /**
     * Returns the View which is currently wrapped by the Component.
     *
     * @param <T> The expected type of the view.
     * @return The wrapped View.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView() {
        return (T) mView;
    }

    /**
     * Release any resources associated with the ViewWrapper.
     */
    public void dispose() {
        mView = null;
        mContainer = null;
    }

    /**
     * Returns the requested width of the wrapped View.
     * Note that the width has been measured and may not match the Component width.
     *
     * @return the requested width of the View, in pixels.
     */
    public int getRequestedWidth() {
        return mRequestedWidth;
    }

    /**
     * Returns the requested height of the wrapped View.
     * Note that the height has been measured and may not match
     * the Component height.
     *
     * @return the requested height of the View, in pixels.
     */
    public int getRequestedHeight() {
        return mRequestedHeight;
    }

    /**
     * Whether to release the native control when dragging occurs inside it.
     *
     * @param enable true if the view should release when dragging occurs, false if not.
     */
    public void setReleaseOnDrag(boolean enable) {
        mReleaseOnDrag = enable;
    }

    /**
     * Enables or disables drawing the View through a hardware layer.
     * Disabling it removes the layer.
     *
     * @param enable true to draw the view through a hardware layer, false if not.
     * @default false
     */
    public void setCachedDrawingEnabled(boolean enable) {
        // Only changes the layer on a real state change; one Paint is shared by all wrappers.
        if (enable && !mCachedDrawingEnabled) {
            if (sLayerPaint == null) {
                sLayerPaint = new Paint();
            }
            mView.setLayerType(View.LAYER_TYPE_HARDWARE, sLayerPaint);
        } else if (!enable && mCachedDrawingEnabled) {
            mView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mCachedDrawingEnabled = enable;
    }

    /**
     * True if the view will follow the bounds of the ViewWrapper, false if it will be drawn
     * where it thinks it is located (default).
     *
     * If false, the view will be drawn where it thinks it is located,
     * according to the ordinary View rules, but will receive touch input as if it is located
     * in the rect of the ViewWrapper. If true, the View will be translated to move with the
     * bounds of the ViewWrapper.
     *
     * @param enable true to enable, false to disable.
     * @default false
     */
    public void setAutoUpdateViewBounds(boolean enable) {
        mAutoUpdateViewBounds = enable;
        // Turning bounds tracking off moves the container back to its untranslated position.
        if (!enable) {
            mContainer.setTranslationX(0.0f);
            mContainer.setTranslationY(0.0f);
        }
    }


    /**
     * Should the ViewWrapper update the visibility of its View automatically.
     *
     * @param enable true to allow it, false to disallow it.
     * @default true
     */
    public void setAutoUpdateViewVisibility(boolean enable) {
        mAutoUpdateViewVisibility = enable;
        // Re-enabling applies the current visibility and culling at once.
        if (enable) {
            updateViewVisibility();
        }
    }

    /**
     * Should the View be added to / removed from the Android view hierarchy.
     * If true, the View will be added to the hierarchy when the Component is added
     * to a Scene and removed when the Component is removed from the Scene.
     *
     * @param enable true to allow it, false to disallow it.
     * @default true
     */
    public void setAutoUpdateViewHierarchy(boolean enable) {
        mAutoUpdateViewHierarchy = enable;
    }

    /**
     * Update the View's hardware display list automatically if the View is hardware accelerated.
     *
     * @param enable whether to automatically update the hardware display list
     */
    public void setAutoBuildDisplayList(boolean enable) {
        mAutoBuildDisplayList = enable;
    }

    /**
     * Sets whether or not to force the View to the set width/height.
     * If false, the measured size of the View is used instead.
     *
     * @param enable whether or not to force the view to the set size
     * @default true
     */
    public void setForceViewToSize(boolean enable) {
        mForceViewToSize = enable;
    }

    /**
     * Force an update of the hardware display list if the View is hardware accelerated and
     * it must be updated.
     */
    public void requestBuildDisplayList() {
        getScene().requestBuildViewDisplayList(mContainer);
    }

    protected boolean connectWithView() {
        boolean connected = false;
        // Connects only when the container is empty, and returns true only in that case so callers
        // know to undo their own connection; an already connected View is left alone.
        if (mContainer.getChildAt(0) == null) {
            mContainer.addView(mView);
            mContainer.setViewWrapper(this);
            if (mAutoBuildDisplayList) {
                requestBuildDisplayList();
            }
            connected = true;
        }
        return connected;
    }

    protected void disconnectFromView() {
        mContainer.removeView(mView);
        mContainer.setViewWrapper(null);
    }

    protected void addToViewWrappersRoot() {
        ViewWrappersRoot root = getViewWrappersRoot();
        if (root != null) {
            root.addComponent(this);
        }
    }

    protected void removeFromViewWrappersRoot() {
        ViewWrappersRoot root = getViewWrappersRoot();
        if (root != null) {
            root.removeComponent(this);
        }
    }

    public void addViewToHierarchy() {
        ViewWrappersRoot root = getViewWrappersRoot();
        if (root != null) {
            root.addViewToHierarchy(this);
        }
    }

    public void removeViewFromHierarchy() {
        ViewWrappersRoot root = getViewWrappersRoot();
        if (root != null) {
            root.removeFromViewHierarchy(this);
        }
    }

    /**
     * Remeasures the container at exactly its current measured size, so the View lays itself out
     * again without the component size changing.
     */
    protected void handleOnMeasure() {
        int exactWidthSpec = View.MeasureSpec.makeMeasureSpec(
                mContainer.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int exactHeightSpec = View.MeasureSpec.makeMeasureSpec(
                mContainer.getMeasuredHeight(), View.MeasureSpec.EXACTLY);

        mContainer.measure(exactWidthSpec, exactHeightSpec);
    }

    /**
     * The container always sits at the origin; placement on screen comes from translation while
     * drawing.
     */
    protected void handleOnLayout() {
        mContainer.layout(0, 0, mContainer.getMeasuredWidth(), mContainer.getMeasuredHeight());
    }

    protected void invalidate(boolean invalidateAll) {
        // A full invalidate redraws the whole Scene, so the previous bounds become the whole Scene
        // and the next partial invalidate also covers anything drawn anywhere.
        if (invalidateAll) {
            mScene.invalidate();
            mPrevDirty.set(0, 0, mScene.getWidth(), mScene.getHeight());
        } else {
            // Invalidate both the current and the previously drawn bounds.
            ComponentTransform.calculateComponentBoundingRectOnScreen(this, mDirty);
            // Only when the bounds moved is the union taken, so both the old and the new screen
            // area get redrawn; mPrevDirty keeps the new bounds saved before the union widened
            // mDirty.
            if (!mDirty.equals(mPrevDirty)) {
                float left = mDirty.left;
                float top = mDirty.top;
                float right = mDirty.right;
                float bottom = mDirty.bottom;
                mDirty.union(mPrevDirty);

                mPrevDirty.set(left, top, right, bottom);
            }
            mScene.invalidate(mDirty);
        }
    }

    /**
     * Order matters: the View goes into its container, the wrapper is registered, then the
     * container joins the View hierarchy.
     */
    @Override
    public void onAddedToScene(Scene scene) {
        // No need to disconnect the view here as it is added to the hierarchy right after.
        connectWithView();

        addToViewWrappersRoot();
        if (mAutoUpdateViewHierarchy) {
            addViewToHierarchy();
        }
    }

    /**
     * Steps run in reverse of onAddedToScene so the container leaves the hierarchy before the View
     * is taken out of it.
     */
    @Override
    public void onRemovedFromScene(Scene scene) {
        if (mAutoUpdateViewHierarchy) {
            removeViewFromHierarchy();
        }
        removeFromViewWrappersRoot();
        disconnectFromView();
    }

    /**
     * Resizes the ViewWrapper to the specified size and attempts to resize the View
     * to the same size. Note that this depends on mForceViewToSize and
     * the View's parent layout.
     *
     * @param width the new width for both the ViewWrapper and the View in pixels.
     * @param height the new height for both the ViewWrapper and the View in pixels.
     */
    @Override
    public void setSize(float width, float height) {
        // The rounded values are kept so setWidth and setHeight can resend the other dimension
        // unchanged.
        mRequestedWidth = Math.round(width);
        mRequestedHeight = Math.round(height);

        // The View must sit in the container to be measured; if this call attached it, it is
        // detached again below so a component not yet in a Scene stays unattached.
        boolean disconnect = connectWithView();
        Utils.measureView(mContainer, mRequestedWidth, mRequestedHeight, mForceViewToSize);
        int measuredWidth = mContainer.getMeasuredWidth();
        int measuredHeight = mContainer.getMeasuredHeight();
        mContainer.layout(0, 0, measuredWidth, measuredHeight);
        if (disconnect) {
            disconnectFromView();
        }

        // A negative size (PREFERRED is -1) or a disabled force-to-size makes the component take
        // the measured size, e.g. setSize(-1, 40) with forcing on gives a width equal to the
        // measured width and a height of 40.
        super.setSize(width < 0 || !mForceViewToSize ? mContainer.getMeasuredWidth() : width,
                height < 0 || !mForceViewToSize ? mContainer.getMeasuredHeight() : height);
    }

    @Override
    public void setWidth(float width) {
        setSize(width, mRequestedHeight);
    }

    @Override
    public void setHeight(float height) {
        setSize(mRequestedWidth, height);
    }

    /**
     * When the visibility is changed the ViewWrapper's View is also modified if it
     * should allow the ViewWrapper to do so.
     *
     * @param visible true if the Component (and its associated View) should be visible.
     */
    @Override
    protected void visibilityChanged(boolean visible) {
        super.visibilityChanged(visible);
        updateViewVisibility();
    }

    @Override
    protected void cullingChanged(boolean culled) {
        super.cullingChanged(culled);
        updateViewVisibility();
    }

    /**
     * A culled or hidden component makes the View INVISIBLE rather than GONE, so it keeps its
     * layout size.
     */
    protected void updateViewVisibility() {
        if (mAutoUpdateViewVisibility) {
            mView.setVisibility(mVisible && !mCulled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setAlpha(float value) {
        super.setAlpha(value);
        mAlphaChanged = true;
    }

    @Override
    public boolean onTouch(int action, boolean state, float x, float y, MotionEvent event) {
        // A copy is dispatched with the component-local coordinates so the caller's event is never
        // changed; the copy is recycled after use.
        if (event != null) {
            MotionEvent e = MotionEvent.obtain(event);
            e.setLocation(x, y);
            if (action == TOUCH_DRAG && mReleaseOnDrag) {
                abortTouchGesture();
                e.setAction(MotionEvent.ACTION_CANCEL);
            }
            state = mView.dispatchTouchEvent(e);
            e.recycle();
        }

        return state;
    }

    @Override
    public boolean onHover(int action, boolean entered, float x, float y, MotionEvent event) {
        // Only hover events inside the component are forwarded; leaving hovers report not
        // consumed.
        if (!entered) {
            return false;
        }

        // Without a MotionEvent the hover counts as consumed.
        boolean consumed = true;
        if (event != null) {
            MotionEvent e = MotionEvent.obtain(event);
            e.setLocation(x, y);
            // Map the hover events to the matching MotionEvent actions
            switch (action) {
                case HOVER_EXIT:
                    e.setAction(MotionEvent.ACTION_HOVER_EXIT);
                    break;
                case HOVER_ENTER:
                    e.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    break;
                case HOVER_DRAG:
                    e.setAction(MotionEvent.ACTION_HOVER_MOVE);
                    break;
            }
            consumed = mView.dispatchGenericMotionEvent(e);
            e.recycle();
        }

        return consumed;
    }

    public void onViewWrapperFocusEvent(int id, ViewWrapper component,
            View affectedView, int direction) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The alpha is pushed to the View lazily on the next draw; the flag is also set in the
        // constructor when the View already had alpha below 1 so that value gets replaced by the
        // component alpha.
        if (mAlphaChanged) {
            mAlphaChanged = false;
            mView.setAlpha(getAlpha());
        }
        // With automatic bounds the container is moved to the drawn position so the View follows
        // the component; otherwise the View draws at its own layout position.
        if (mAutoUpdateViewBounds) {
            mContainer.setTranslationX(mDrawnLeft);
            mContainer.setTranslationY(mDrawnTop);

            mContainer.drawChild(canvas, mView);
        } else {
            mContainer.drawChild(canvas, mView);
        }
    }

    protected ViewGroup getContainer() {
        return mContainer;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(Context context, int layoutResId) {
        return (T) LayoutInflater.from(context).inflate(layoutResId, null);
    }

    /**
     * Returns null when the Scene has no root; callers then skip the step, and a warning is logged
     * in debug builds.
     */
    private ViewWrappersRoot getViewWrappersRoot() {
        ViewWrappersRoot root = mScene.getViewWrappersRoot();
        if (FlixConfiguration.sDebugEnabled && root == null) {
            FlixUsageWarnings.ViewWrapperWarnings.viewWrappersRootNotSetUp(this);
        }
        return root;
    }

    /**
     * Used internally by ViewWrapper.
     */
    public static class ViewWrapperContainer extends ViewGroup {

        private ViewWrapper mViewWrapper;

        // Whether the view has been invalidated and should issue a full invalidate next.
        private boolean mFullInvalidate;

        public ViewWrapperContainer(Context context) {
            super(context);
            setWillNotDraw(true);
            setWillNotCacheDrawing(true);
        }

        protected void setViewWrapper(ViewWrapper wrapper) {
            mViewWrapper = wrapper;
        }

        /**
         * Any invalidate of the container itself marks the next child invalidation as a full one.
         */
        @Override
        public void invalidate() {
            super.invalidate();
            mFullInvalidate = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            mFullInvalidate = true;
        }

        @Override
        public void invalidate(Rect dirty) {
            super.invalidate(dirty);
            mFullInvalidate = true;
        }

        /**
         * Lays out the single child over the given bounds; the container must already hold its
         * View.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            getChildAt(0).layout(l, t, r, b);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View viewToMeasure = getChildAt(0);
            measureChild(viewToMeasure, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(
                    resolveSize(viewToMeasure.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(viewToMeasure.getMeasuredHeight(), heightMeasureSpec));
        }

        protected void drawChild(Canvas canvas, View viewToDraw) {
            drawChild(canvas, viewToDraw, getDrawingTime());
        }

        /**
         * Child invalidations are redirected to the ViewWrapper, which redraws the Scene instead
         * of passing the request up; returning null stops the walk up the parent chain.
         */
        @SuppressWarnings("deprecation")
        @Override
        public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
            mViewWrapper.invalidate(mFullInvalidate);
            mFullInvalidate = false;

            return null;
        }

        protected ViewParent invalidateChildInParentFast(int left, int top, Rect dirty) {
            mViewWrapper.invalidate(mFullInvalidate);
            mFullInvalidate = false;

            return null;
        }

    }
}
