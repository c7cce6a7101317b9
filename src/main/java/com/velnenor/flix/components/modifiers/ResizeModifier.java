package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * An implementation for keeping the size of a component to
 * the size of another component.
 */
public class ResizeModifier extends ComponentModifier {

    /**
     * Resize modifier mode identifier for modifying size.
     */
    public static final int MODE_RESIZE = 1;

    /**
     * Resize modifier mode identifier for modifying scaling.
     */
    public static final int MODE_RESCALE = 2;

    /**
     * Either MODE_RESIZE or MODE_RESCALE; any other value makes apply() do nothing.
     */
    protected final int mMode;

    protected boolean mToFit;
    protected boolean mOverflow;
    protected boolean mWidthEnabled;
    protected boolean mHeightEnabled;
    protected float mScalingX;
    protected float mScalingY;
    protected float mOffsetX;
    protected float mOffsetY;

    protected ComponentListeners.BoundsChangeListener mBoundsChangeListener;

    /**
     * Constructs resize modifier with resize mode as default and no component to follow.
     */
    public ResizeModifier() {
        this(null, MODE_RESIZE);
    }

    /**
     * Constructs resize modifier with a specified mode and no component to follow.
     *
     * @param mode Mode (resize or rescale) to use for this resize modifier.
     */
    public ResizeModifier(int mode) {
        this(null, mode);
    }

    /**
     * Constructs resize modifier with resize mode as default and component to follow.
     *
     * @param target The component to follow
     */
    public ResizeModifier(Component target) {
        this(target, MODE_RESIZE);
    }

    /**
     * Constructs a resize modifier with a mode and size to follow.
     *
     * @param target The component to follow
     * @param mode Mode (resize or rescale) to use for this resize modifier.
     */
    public ResizeModifier(Component target, int mode) {
        super(target);
        mMode = mode;
        // Defaults follow the target's size exactly in both directions.
        setSizeScaling(1.0f, 1.0f);
        setWidthEnabled(true);
        setHeightEnabled(true);
        mBoundsChangeListener = new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                ResizeModifier.this.apply(width, height);
            }
        };
    }

    /**
     * Sets the scaling to apply from target size to the component.
     *
     * @param scalingX Horizontal scaling
     * @param scalingY Vertical scaling
     */
    public void setSizeScaling(float scalingX, float scalingY) {
        mScalingX = scalingX;
        mScalingY = scalingY;
    }

    /**
     * Sets an offset to apply from target size to component size.
     *
     * @param offsetX Horizontal offset
     * @param offsetY Vertical offset
     */
    public void setSizeOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /**
     * Sets whether the component should be fitted to the computed size.
     *
     * @param toFit             true to fit instead of setting the size directly
     * @param overflow          flag passed on when fitting
     */
    public void setSizeToFit(boolean toFit, boolean overflow) {
        mToFit = toFit;
        mOverflow = overflow;
    }

    /**
     * Sets resize modifier affecting width of components.
     *
     * @param enabled true/false
     */
    public void setWidthEnabled(boolean enabled) {
        mWidthEnabled = enabled;
    }

    /**
     * Sets resize modifier affecting height of components.
     *
     * @param enabled true/false
     */
    public void setHeightEnabled(boolean enabled) {
        mHeightEnabled = enabled;
    }

    @Override
    protected void onAddedTo(Component component) {
        apply();
        // The listener goes on the target, so a later setTarget while added leaves it registered
        // on the old target.
        getTarget().getListeners().addListener(mBoundsChangeListener);
    }

    @Override
    protected void onRemovedFrom(Component component) {
        getTarget().getListeners().removeListener(mBoundsChangeListener);
    }

    /**
     * Resizes the component according to the size of its target.
     */
    public void apply() {
        Component target = getTarget();
        apply(target.getWidth(), target.getHeight());
    }

    /**
     * Updates size or scaling of a component. Depending on
     * the mode it will either update size or scaling.
     */
    protected void apply(float width, float height) {
        Component component = getComponent();

        float scaledWidth;
        if (mWidthEnabled) {
            // Size is scaling times the target size plus offset, e.g. 0.5 * 300 + 10 = 160.
            scaledWidth = mScalingX * width + mOffsetX;
        } else {
            // A disabled dimension keeps the component's current value, so only the other one
            // changes.
            scaledWidth = component.getWidth();
        }

        float scaledHeight;
        if (mHeightEnabled) {
            scaledHeight = mScalingY * height + mOffsetY;
        } else {
            scaledHeight = component.getHeight();
        }

        if (mMode == MODE_RESIZE) {
            if (mToFit) {
                // Fitting passes the overflow flag on to the component instead of setting the size
                // directly.
                component.setSizeToFit(scaledWidth, scaledHeight, mOverflow);
            } else {
                component.setSize(scaledWidth, scaledHeight);
            }
        } else if (mMode == MODE_RESCALE) {
            if (mToFit) {
                component.setScalingToFit(scaledWidth, scaledHeight, mOverflow);
            } else {
                // Rescale mode changes the scaling so the component appears at the computed size,
                // leaving its own size untouched.
                component.setScalingToSize(scaledWidth, scaledHeight);
            }
        }
    }
}
