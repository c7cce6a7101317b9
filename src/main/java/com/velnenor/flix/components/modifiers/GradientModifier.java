package com.velnenor.flix.components.modifiers;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * Modifier for adding gradient shaders.
 */
public class GradientModifier extends ComponentModifier {

    /**
     * Linear gradient type
     */
    protected static final int TYPE_LINEAR = 0;

    /**
     * Radial gradient type
     */
    protected static final int TYPE_RADIAL = 1;

    /**
     * Either TYPE_LINEAR or TYPE_RADIAL; apply() treats any value other than TYPE_LINEAR as
     * radial.
     */
    protected int mType;

    /**
     * Two-color fields, used by apply() only while mColors is null.
     */
    protected int mArgb1;
    protected float mX1;
    protected float mY1;
    protected float mRadius;
    protected int mArgb2;
    protected float mX2;
    protected float mY2;
    protected boolean mOverflow;

    /**
     * When non-null these take precedence over the two-color fields; a null mPercents lets the
     * platform space colors evenly.
     */
    protected int[] mColors;
    protected float[] mPercents;

    protected Shader.TileMode mTileMode;

    /**
     * Re-applies the shader on size changes because gradient points are stored relative and must
     * be rescaled to pixels.
     */
    protected ComponentListeners.BoundsChangeListener mBoundsChangeListener;

    /**
     * Creates an uninitialized gradient modifier.
     */
    public GradientModifier() {
        setTileMode(Shader.TileMode.CLAMP);
        mBoundsChangeListener = new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                GradientModifier.this.apply();
            }
        };
    }

    /**
     * Sets a horizontal linear gradient between two colors from left to right.
     *
     * @param argb1 Left color
     * @param argb2 Right color
     *
     * @return This gradient modifier
     */
    public GradientModifier setHorizontalGradient(int argb1, int argb2) {
        return setLinearGradient(argb1, 0.0f, 0.0f, argb2, 1.0f, 0.0f);
    }

    /**
     * Sets a vertical linear gradient between two colors from top to bottom.
     *
     * @param argb1 Top color
     * @param argb2 Bottom color
     *
     * @return This gradient modifier
     */
    public GradientModifier setVerticalGradient(int argb1, int argb2) {
        return setLinearGradient(argb1, 0.0f, 0.0f, argb2, 0.0f, 1.0f);
    }

    /**
     * Sets a linear gradient between two points with two colors.
     * All gradient points are relative.
     *
     * @param argb1 Start color
     * @param x1 Relative start x-coordinate in range [0-1]
     * @param y1 Relative start y-coordinate in range [0-1]
     * @param argb2 End color
     * @param x2 Relative end x-coordinate in range [0-1]
     * @param y2 relative end y-coordinate in range [0-1]
     *
     * @return This gradient modifier
     */
    public GradientModifier setLinearGradient(int argb1, float x1, float y1,
            int argb2, float x2, float y2) {

        mType = TYPE_LINEAR;

        // Skips re-applying when nothing changed; a previous multi-color gradient always counts as
        // a change because mColors must be cleared.
        if (argb1 != mArgb1 || x1 != mX1 || y1 != mY1
                || argb2 != mArgb2 || x2 != mX2 || y2 != mY2
                || mColors != null || mPercents != null) {

            mArgb1 = argb1;
            mX1 = x1;
            mY1 = y1;
            mArgb2 = argb2;
            mX2 = x2;
            mY2 = y2;

            // Clearing these switches apply() to the two-color shader constructor.
            mColors = null;
            mPercents = null;

            applyIfAdded();
        }

        return this;
    }

    /**
     * Sets a horizontal linear gradient between multiple colors from left to right.
     *
     * @param colors Colors
     * @param percents Case null is provided the colors will be evenly distributed
     *
     * @return This gradient modifier
     */
    public GradientModifier setHorizontalGradient(int[] colors, float[] percents) {
        return setLinearGradient(0.0f, 0.0f, 1.0f, 0.0f, colors, percents);
    }

    /**
     * Sets a horizontal linear gradient between multiple colors from left to right.
     * The colors will be evenly distributed.
     *
     * @param colors Colors
     *
     * @return This gradient modifier
     */
    public GradientModifier setHorizontalGradient(int[] colors) {
        return setLinearGradient(0.0f, 0.0f, 1.0f, 0.0f, colors, null);
    }

    /**
     * Sets a vertical linear gradient between multiple colors from top to bottom.
     * The colors will be evenly distributed.
     *
     * @param colors Colors
     *
     * @return This gradient modifier
     */
    public GradientModifier setVerticalGradient(int[] colors) {
        return setLinearGradient(0.0f, 0.0f, 0.0f, 1.0f, colors, null);
    }

    /**
     * Sets a vertical linear gradient between multiple colors from top to bottom.
     *
     * @param colors Colors
     * @param percents Percentage, case null is provided the colors will be evenly
     *                 distributed.
     *
     * @return This gradient modifier
     */
    public GradientModifier setVerticalGradient(int[] colors, float[] percents) {
        return setLinearGradient(0.0f, 0.0f, 0.0f, 1.0f, colors, percents);
    }

    /**
     * Sets a linear gradient between two points with multiple colors
     * All gradient points are relative.
     *
     * @param x1 Relative start x-coordinate in range [0-1]
     * @param y1 Relative start y-coordinate in range [0-1]
     * @param x2 Relative end x-coordinate in range [0-1]
     * @param y2 Relative end y-coordinate in range [0-1]
     * @param colors Colors
     * @param percents Case null is provided the colors will be evenly distributed.
     *
     * @return This gradient modifier
     */
    public GradientModifier setLinearGradient(float x1, float y1, float x2, float y2,
            int[] colors, float[] percents) {

        mType = TYPE_LINEAR;

        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;

        // The arrays are stored as given, not copied, so later changes by the caller show up on
        // the next apply().
        mColors = colors;
        mPercents = percents;

        applyIfAdded();

        return this;
    }

    /**
     * Sets a radial gradient between two colors from in- to out-side.
     *
     * @param argb1  Inside color
     * @param argb2  Outside color
     * @param overflow Determines if the gradient should overflow or be contained inside
     *                 the component
     *
     * @return This gradient modifier
     */
    public GradientModifier setRadialGradient(int argb1, int argb2, boolean overflow) {

        mType = TYPE_RADIAL;

        // Radial gradients always center on the middle of the component with a relative radius of
        // 1.
        mX1 = 0.5f;
        mY1 = 0.5f;
        mRadius = 1.0f;

        mArgb1 = argb1;
        mArgb2 = argb2;
        mOverflow = overflow;

        mColors = null;
        mPercents = null;

        applyIfAdded();

        return this;
    }

    /**
     * Sets a radial gradient between multiple colors with first color in the middle and final
     * color on the outside.
     *
     * @param colors Colors
     * @param percents Case null is provided the colors will be evenly distributed.
     * @param overflow Determines if the gradient should overflow or be contained inside
     *                 the component
     *
     * @return This gradient modifier
     */
    public GradientModifier setRadialGradient(int[] colors, float[] percents, boolean overflow) {

        mType = TYPE_RADIAL;

        mX1 = 0.5f;
        mY1 = 0.5f;
        mRadius = 1.0f;

        mColors = colors;
        mPercents = percents;
        mOverflow = overflow;

        applyIfAdded();

        return this;
    }

    /**
     * Sets the shader tile mode.
     *
     * The default tile mode is {@link Shader.TileMode#CLAMP}.
     *
     * @param tileMode The tile mode to set
     */
    public void setTileMode(Shader.TileMode tileMode) {
        // The new mode is only stored; an already attached shader keeps the old mode until the
        // next apply().
        if (tileMode != mTileMode) {
            mTileMode = tileMode;
        }
    }

    @Override
    protected void onAddedTo(Component component) {
        // Listens on the component itself, not on getTarget(), so the gradient tracks this
        // component's size.
        getComponent().getListeners().addListener(mBoundsChangeListener);
        apply();
    }

    @Override
    protected void onRemovedFrom(Component component) {
        getComponent().getListeners().removeListener(mBoundsChangeListener);
        remove();
    }

    /**
     * Setters may be called before addTo; apply() would fail on a null component.
     */
    protected void applyIfAdded() {
        if (getComponent() != null) {
            apply();
        }
    }

    /**
     * Applies the gradient modifier effect to the component.
     */
    public void apply() {
        // Apply the shader
        Component component = getComponent();
        // Relative coordinates become pixels here; for example mX2 = 1.0 with a width of 200 puts
        // the end point at x = 200.
        float w = component.getWidth(1);
        float h = component.getHeight(1);
        Shader shader;
        if (mType == TYPE_LINEAR) {
            if (mColors != null) {
                shader = new LinearGradient(mX1 * w, mY1 * h, mX2 * w, mY2 * h,
                                            mColors, mPercents, mTileMode);
            } else {
                shader = new LinearGradient(mX1 * w, mY1 * h, mX2 * w, mY2 * h,
                                            mArgb1, mArgb2, mTileMode);
            }
        } else {
            float radius;
            // Overflow sizes the radius by the larger side so the gradient reaches past the
            // shorter edges; otherwise half the smaller side keeps it within the component. For a
            // 200x100 component and mRadius 1 this gives 200 or 50.
            if (mOverflow) {
                radius = mRadius * Math.max(w, h);
            } else {
                radius = mRadius * Math.min(w, h) / 2f;
            }
            if (mColors != null) {
                shader = new RadialGradient(mX1 * w, mY1 * h, radius,
                                                  mColors, mPercents, mTileMode);
            } else {
                shader = new RadialGradient(mX1 * w, mY1 * h, radius, mArgb1, mArgb2, mTileMode);
            }
        }
        component.getPaint().setShader(shader);
    }

    /**
     * Removes the shader from the component.
     */
    protected void remove() {
        getComponent().getPaint().setShader(null);
    }
}
