package com.velnenor.flix.components.modifiers;

import android.graphics.LightingColorFilter;

import com.velnenor.flix.components.Component;

/**
 * Used for changing the component drawing colors, works similar to Android's lighting color filter.
 *
 * In an attempt to increase performance this modifier only changes the component color filter to
 * predefined values, and does not apply any changes to the color filter itself. In order to use
 * that might require higher steps amount, in order to achieve that this modifier
 * support a variable amount of predefined steps currently it support a range of 1 to 256 steps.
 */
public class LightingModifier extends MultiComponentModifier {

    private static LightingColorFilter[] sDarkenColorFilters;
    private static LightingColorFilter[] sLightenColorFilters;

    /**
     * Number of color values per step, at least 1; larger values mean fewer filters in the table.
     */
    protected final int mPrecision;
    protected LightingColorFilter[] mLightingColorFilters;
    protected boolean mRecursive;

    /**
     * Creates a LightingModifier with 1 precision.
     */
    public LightingModifier() {
        this(1);
    }

    /**
     * Creates a LightingModifier with a certain precision.
     *
     * @param precision The amount of color values covered by each predefined step, higher
     *                  values give fewer steps.
     */
    public LightingModifier(int precision) {
        mPrecision = precision < 1 ? 1 : precision;
    }

    /**
     * Creates a LightingModifier with a certain modifier as base.
     *
     * @param source modifier to take current values from.
     */
    public LightingModifier(LightingModifier source) {
        mPrecision = source.mPrecision;
        // The filter array is shared with the source modifier, not copied.
        mLightingColorFilters = source.mLightingColorFilters;
        mRecursive = source.mRecursive;
    }

    /**
     * Sets if the modifier affects the component and its descendants
     * recursively.
     *
     * @param recursive to say if this modifier works on children components.
     */
    public void setRecursive(boolean recursive) {
        mRecursive = recursive;
    }

    /**
     * Sets the lighting filter color towards black.
     */
    public LightingModifier setDarken() {
        // With precision 1 the shared 256-entry static tables are reused instead of building a new
        // array.
        if (mPrecision == 1) {
            mLightingColorFilters = getDarkenColorFilters();
        } else {
            setMultiply(0xFFFFFF, 0x000000);
        }
        return this;
    }

    /**
     * Sets the lighting filter color towards white.
     */
    public LightingModifier setLighten() {
        if (mPrecision == 1) {
            mLightingColorFilters = getLightenColorFilters();
        } else {
            setAdd(0x000000, 0xFFFFFF);
        }
        return this;
    }

    /**
     * Multiplies the color filter linearly with the given color.
     *
     * @param rgb color to multiply with the original color
     */
    public LightingModifier setMultiply(int rgb) {
        return setMultiply(rgb, rgb);
    }

    /**
     * Adds the color to the color filter.
     *
     * @param rgb color to add to the original color
     */
    public LightingModifier setAdd(int rgb) {
        return setAdd(rgb, rgb);
    }

    /**
     * Multiplies and adds the color to the color filter.
     *
     * @param multRgb color to multiply to the original color
     * @param addRgb color to add to the original color
     */
    public LightingModifier setMultiplyAdd(int multRgb, int addRgb) {
        return setMultiplyAdd(multRgb, addRgb, multRgb, addRgb);
    }

    /**
     * Creates a color filter which multiplies the color with the given colors between the
     * given start and end color ranges.
     *
     * @param startRgb color to use for starting the gradient filter
     * @param endRgb color to use for ending the gradient filter
     */
    public LightingModifier setMultiply(int startRgb, int endRgb) {
        return setMultiplyAdd(startRgb, 0, endRgb, 0);
    }

    /**
     * Creates a color filter which adds the color with the given colors between the
     * given start and end color ranges.
     *
     * @param startRgb color to use for starting the gradient filter
     * @param endRgb color to use for ending the gradient filter
     */
    public LightingModifier setAdd(int startRgb, int endRgb) {
        return setMultiplyAdd(0xFFFFFF, startRgb, 0xFFFFFF, endRgb);
    }

    /**
     * Creates a color filter which multiplies and adds the color with the given colors between the
     * given start and end color ranges.
     *
     * @param multStartRgb multiply color to use for the starting point
     * @param addStartRgb add color to use for the starting point
     * @param multEndRgb multiply color to use for the end point
     * @param addEndRgb add color to use for the end point
     */
    public LightingModifier setMultiplyAdd(int multStartRgb, int addStartRgb,
                                           int multEndRgb, int addEndRgb) {
        // Splits each 0xRRGGBB value into channels; any alpha byte is ignored.
        int mr1 = (multStartRgb >> 16) & 0xFF;
        int mg1 = (multStartRgb >> 8) & 0xFF;
        int mb1 = multStartRgb & 0xFF;
        int mr2 = (multEndRgb >> 16) & 0xFF;
        int mg2 = (multEndRgb >> 8) & 0xFF;
        int mb2 = multEndRgb & 0xFF;

        int ar1 = (addStartRgb >> 16) & 0xFF;
        int ag1 = (addStartRgb >> 8) & 0xFF;
        int ab1 = addStartRgb & 0xFF;
        int ar2 = (addEndRgb >> 16) & 0xFF;
        int ag2 = (addEndRgb >> 8) & 0xFF;
        int ab2 = addEndRgb & 0xFF;

        // The step count is the largest channel difference divided by the precision. For example
        // setMultiply(0xFFFFFF, 0x000000) with precision 4 gives span 255 / 4 = 63, so 64 filters.
        int span = Math.abs(mr2 - mr1);
        span = Math.max(span, Math.abs(mg2 - mg1));
        span = Math.max(span, Math.abs(mb2 - mb1));
        span = Math.max(span, Math.abs(ar2 - ar1));
        span = Math.max(span, Math.abs(ag2 - ag1));
        span = Math.max(span, Math.abs(ab2 - ab1));
        span /= mPrecision;

        mLightingColorFilters = new LightingColorFilter[span + 1];

        for (int i = 0; i <= span; i++) {
            // A zero span gives one filter at the start values, avoiding a division by zero.
            float t = span > 0 ? (float) i / (float) span : 0f;

            int mult = (linear(mr1, mr2, t) << 16) | (linear(mg1, mg2, t) << 8)
                    | (linear(mb1, mb2, t));
            int add = (linear(ar1, ar2, t) << 16) | (linear(ag1, ag2, t) << 8)
                    | (linear(ab1, ab2, t));

            // An identity multiply with no add leaves colors unchanged, so null is stored and no
            // filter gets applied.
            if (mult == 0xFFFFFF && add == 0x000000) {
                mLightingColorFilters[i] = null;
            } else {
                mLightingColorFilters[i] = new LightingColorFilter(mult, add);
            }
        }

        return this;
    }

    /**
     * Rounds the interpolated channel; with t in [0, 1] and channels in [0, 255] the result stays
     * in [0, 255].
     */
    protected static int linear(int start, int end, float t) {
        return Math.round((float) start + (float) (end - start) * t);
    }

    @Override
    protected void onAddedTo(Component component) {
        // Nothing is applied until a darken, lighten or multiply setter has made the filters.
        if (mLightingColorFilters != null) {
            apply();
        }
    }

    @Override
    protected void onRemovedFrom(Component component) {
        if (mRecursive) {
            removeRecursive(component);
        } else {
            component.getPaint().setColorFilter(null);
        }
    }

    /**
     * Applies the starting color filter.
     */
    public void apply() {
        apply(0f);
    }

    /**
     * Applies the lighting modifier effect to the component.
     *
     * @param amount used to apply the lighting modifier, range is 0-1
     */
    public void apply(float amount) {
        // Maps amount 0..1 onto a table index and clamps it, so amounts outside the range use the
        // end filters. Requires a filter table to have been set first.
        int max = mLightingColorFilters.length - 1;
        int filterIndex = Math.round((float) max * amount);
        if (filterIndex < 0) {
            filterIndex = 0;
        } else if (filterIndex > max) {
            filterIndex = max;
        }

        int nbrComponents = getNbrComponents();

        for (int i = 0; i < nbrComponents; i++) {
            Component component = getComponent(i);
            if (component != null) {
                if (mRecursive) {
                    applyRecursive(component, filterIndex);
                } else {
                    // Components not yet prepared for drawing are skipped and keep their current
                    // filter.
                    if (component.isPreparedForDrawing()) {
                        component.getPaint().setColorFilter(mLightingColorFilters[filterIndex]);
                    }
                }
            }
        }
    }

    /**
     * Applies the same filter to the component and every descendant, depth first.
     */
    private void applyRecursive(Component component, int filterIndex) {
        if (component.isPreparedForDrawing()) {
            component.getPaint().setColorFilter(mLightingColorFilters[filterIndex]);
        }
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            applyRecursive(component.getChild(i), filterIndex);
        }
    }

    /**
     * Clears the filter of the component and every descendant, as applyRecursive set them.
     */
    private void removeRecursive(Component component) {
        if (component.isPreparedForDrawing()) {
            component.getPaint().setColorFilter(null);
        }
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            removeRecursive(component.getChild(i));
        }
    }

    /**
     * Index 0 is left null, meaning no darkening; index i multiplies every channel by 255 - i.
     * Synchronized so the lazily built table is created once.
     */
    protected static synchronized LightingColorFilter[] getDarkenColorFilters() {
        if (sDarkenColorFilters == null) {
            LightingColorFilter[] darkenColorFilters = new LightingColorFilter[256];
            for (int i = 1; i < 256; i++) {
                int c = 255 - i;
                int rgb = (c << 16) | (c << 8) | c;
                darkenColorFilters[i] = new LightingColorFilter(rgb, 0x000000);
            }
            sDarkenColorFilters = darkenColorFilters;
        }
        return sDarkenColorFilters;
    }

    /**
     * Index 0 is left null; index i adds i to each channel with an identity multiply.
     */
    protected static synchronized LightingColorFilter[] getLightenColorFilters() {
        if (sLightenColorFilters == null) {
            LightingColorFilter[] lightenColorFilters = new LightingColorFilter[256];
            for (int i = 1; i < 256; i++) {
                int rgb = (i << 16) | (i << 8) | i;
                lightenColorFilters[i] = new LightingColorFilter(0xFFFFFF, rgb);
            }
            sLightenColorFilters = lightenColorFilters;
        }
        return sLightenColorFilters;
    }

    /**
     * Returns an existing lighting filter for achieving the darken effect with the given strength.
     *
     * @param strength of the darkening effect in range 0-1
     * @return the preinstantiated LightingColorFilter
     * @see LightingColorFilter
     */
    public static LightingColorFilter getDarkenFilter(float strength) {
        // Rounds strength to the nearest of the 256 entries, e.g. 0.5 gives index 128. Strength
        // must lie in 0..1 or the lookup goes out of bounds.
        return getDarkenColorFilters()[(int) (255f * strength + 0.5f)];
    }

    /**
     * Returns an existing lighting filter for achieving the lighten effect with the given strength.
     *
     * @param strength of the lightening effect in range 0-1
     * @return the preinstantiated LightingColorFilter
     * @see LightingColorFilter
     */
    public static LightingColorFilter getLightenFilter(float strength) {
        return getLightenColorFilters()[(int) (255f * strength + 0.5f)];
    }
}
