package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.ComponentTransform;

/**
 * Proxy view for components. The view represents a component that will be tested. The view can be
 * used for testing purposes in various ways. The nomenclature for such views is often a "test
 * proxy".
 */
public class ProxyView extends View implements TestProxy {

    /**
     * Change handler that updates the proxy view when component attributes have changed.
     */
    public static class ProxyViewChangeHandler extends ComponentListeners.ChangeListener.Adapter {

        /**
         * The listener holds the view strongly, and setupProxyView registers it on the component.
         * The component therefore keeps the proxy view reachable for as long as the listener stays
         * registered.
         */
        private final View mProxyView;

        /**
         * Constructor.
         * 
         * @param proxyView the proxy view to update.
         */
        public ProxyViewChangeHandler(View proxyView) {
            mProxyView = proxyView;
        }

        @Override
        public void onIdChanged(Component component, int id) {
            // This keeps the proxy's id in step with the component, so lookups by view id keep
            // finding the proxy after the component's id changes.
            mProxyView.setId(id);
        }

    }

    protected Component mComponent;

    protected RectF mBoundingRect;

    /**
     * Constructor.
     * 
     * @param context the application context.
     * @param component the component.
     */
    public ProxyView(Context context, Component component) {
        super(context);
        mComponent = component;
        mBoundingRect = new RectF();
        setupProxyView(this, component);
    }

    /**
     * Plain proxies have no text to copy, so there is nothing to update when the view is added.
     */
    @Override
    public void onAddedForComponent(Component component) {
        // does nothing
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // does nothing
    }

    @Override
    public void draw(Canvas canvas) {
        // does nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // does nothing
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure as big as the component
        ComponentTransform.calculateComponentBoundingRectOnScreen(mComponent, mBoundingRect);
        // Left and top are truncated, while right and bottom are rounded up by adding just under 1
        // before truncating. For example, bounds 3.2 to 7.0 give 3 to 7 (width 4), and 3.2 to 7.1
        // give 3 to 8 (width 5).
        int l = (int)mBoundingRect.left;
        int t = (int)mBoundingRect.top;
        int r = (int)(mBoundingRect.right + 0.9999999);
        int b = (int)(mBoundingRect.bottom + 0.9999999);
        setMeasuredDimension(r - l, b - t);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // layout at same location as the component
        ComponentTransform.calculateComponentBoundingRectOnScreen(mComponent, mBoundingRect);
        // The parent's layout arguments are discarded and replaced by the component's screen
        // bounds. The measured size is set here as well, so it matches even if onMeasure was not
        // called.
        l = (int)mBoundingRect.left;
        t = (int)mBoundingRect.top;
        r = (int)(mBoundingRect.right + 0.9999999);
        b = (int)(mBoundingRect.bottom + 0.9999999);
        setMeasuredDimension(r - l, b - t);
        super.layout(l, t, r, b);
    }

    @Override
    public void getLocationInWindow(int[] outLocation) {
        // get the location for the component
        if (mComponent.isVisible()) {
            // The arguments are placeholders; layout() recomputes the bounds from the component.
            // This refreshes the position before the superclass reads it.
            layout(0, 0, 0, 0);
            super.getLocationInWindow(outLocation);
        } else {
            // Integer.MIN_VALUE in both coordinates is the off-screen sentinel for a component
            // that is not visible.
            outLocation[0] = Integer.MIN_VALUE;
            outLocation[1] = Integer.MIN_VALUE;
        }
    }

    @Override
    public int getVisibility() {
        // The result is derived from the component, not from the view's own flag. This is why
        // setupProxyView can mark the view INVISIBLE and this method can still report VISIBLE.
        return getVisibility(mComponent);
    }

    @Override
    public boolean isShown() {
        return isShown(mComponent);
    }

    /**
     * Shared setup for every proxy view type. It must run for each proxy, because it registers an
     * id listener on the component.
     */
    public static void setupProxyView(View view, Component component) {
        view.setId(component.getId());
        view.setVisibility(View.INVISIBLE); // invisible, but isShown may be updated independently
        view.setWillNotCacheDrawing(true);
        // The proxy never renders, so it opts out of drawing and drawing caches.
        view.setWillNotDraw(true);
        // The handler is kept as the view's tag, so ProxyViewRoot can remove it with the view.
        ProxyViewChangeHandler handler = new ProxyViewChangeHandler(view);
        view.setTag(handler);
        component.getListeners().addListener(handler);
    }

    public static int getVisibility(Component component) {
        return component.isVisible() ? View.VISIBLE : View.INVISIBLE;
    }

    public static boolean isShown(Component component) {
        // A component that is visible but culled reports VISIBLE from getVisibility yet false from
        // isShown.
        return component.isVisible() && !component.isCulled();
    }

}
