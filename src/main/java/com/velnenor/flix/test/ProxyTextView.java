package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.TextView;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;

public class ProxyTextView extends TextView implements TestProxy {
    
    protected Component mComponent;
    
    protected RectF mBoundingRect;
    
    public ProxyTextView(Context context, Component component) {
        super(context);
        mComponent = component;
        mBoundingRect = new RectF();
        // Sets the id, marks the view invisible and non-drawing, and attaches an id change handler
        // as the tag so it can be removed later.
        ProxyView.setupProxyView(this, component);
    }
    
    @Override
    public void onAddedForComponent(Component component) {
        // Stores the text once, when the view is added; getText() below always reads the
        // component's current text.
        setText(getText(component));
    }
    
    @Override
    public Component getComponent() {
        return mComponent;
    }
    
    @Override
    public CharSequence getText() {
        return getText(mComponent);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    }
    
    @Override
    public void draw(Canvas canvas) {
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure as big as the component
        ComponentTransform.calculateComponentBoundingRectOnScreen(mComponent, mBoundingRect);
        int l = (int)mBoundingRect.left;
        int t = (int)mBoundingRect.top;
        // Adding 0.9999999 before truncating rounds the far edges up, so fractional bounds stay
        // covered: left 2.7 and right 10.2 give 2 and 11, a width of 9.
        int r = (int)(mBoundingRect.right + 0.9999999);
        int b = (int)(mBoundingRect.bottom + 0.9999999);
        setMeasuredDimension(r - l, b - t);
    }
    
    @Override
    public void layout(int l, int t, int r, int b) {
        // layout at same location as the component
        ComponentTransform.calculateComponentBoundingRectOnScreen(mComponent, mBoundingRect);
        l = (int)mBoundingRect.left;
        t = (int)mBoundingRect.top;
        r = (int)(mBoundingRect.right + 0.9999999);
        b = (int)(mBoundingRect.bottom + 0.9999999);
        // Measures again here because layout ignores the parent's arguments and always uses the
        // component's rectangle.
        setMeasuredDimension(r - l, b - t);
        super.layout(l, t, r, b);
    }
    
    @Override
    public void getLocationInWindow(int[] outLocation) {
        // get the location for the component
        if (mComponent.isVisible()) {
            // The arguments are ignored; this call moves the view to the component's current
            // bounds before the window location is read.
            layout(0, 0, 0, 0);
            super.getLocationInWindow(outLocation);
        }
        else {
            // Integer.MIN_VALUE in both coordinates marks a component that is not visible.
            outLocation[0] = Integer.MIN_VALUE;
            outLocation[1] = Integer.MIN_VALUE;
        }
    }
    
    @Override
    public int getVisibility() {
        return ProxyView.getVisibility(mComponent);
    }
    
    @Override
    public boolean isShown() {
        return ProxyView.isShown(mComponent);
    }
    
    public static CharSequence getText(Component component) {
        return component instanceof Component.TextComponent ? ((Component.TextComponent)component).getText() : component.getName();
    }
    
}
