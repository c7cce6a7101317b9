package com.velnenor.flix.util;

import android.view.animation.Interpolator;

/**
 * Blends two interpolators, each of which may read the input reversed (1 - input).
 */
public class CombinedInterpolator implements Interpolator {

    private final Interpolator mBegin;
    private final boolean mReverseBegin;
    private final Interpolator mEnd;
    private final boolean mReverseEnd;
    private final Interpolator mInterpolation;

    /**
     * Combines two interpolators, blended linearly over the input.
     * @param begin Interpolation used for inputs close to 0
     * @param end Interpolation used for inputs close to 1
     */
    public CombinedInterpolator(Interpolator begin, Interpolator end) {
        // Without a blend interpolator the weight is the input itself, so 0 gives pure begin and 1
        // gives pure end.
        this(begin, false, end, false, null);
    }

    /**
     * Combines two interpolators, blended by the given interpolation.
     * @param begin Interpolation used for inputs close to 0
     * @param end Interpolation used for inputs close to 1
     */
    public CombinedInterpolator(Interpolator begin, Interpolator end, Interpolator interpolation) {
        this(begin, false, end, false, interpolation);
    }

    /**
     * Combines two interpolators, blended linearly over the input.
     * @param begin Interpolation used for inputs close to 0
     * @param end Interpolation used for inputs close to 1
     */
    public CombinedInterpolator(Interpolator begin, boolean reverseBegin, Interpolator end, boolean reverseEnd) {
        this(begin, reverseBegin, end, reverseEnd, null);
    }

    /**
     * Combines two interpolators, blended by the given interpolation.
     * @param begin Interpolation used for inputs close to 0
     * @param end Interpolation used for inputs close to 1
     */
    public CombinedInterpolator(Interpolator begin, boolean reverseBegin, Interpolator end, boolean reverseEnd, Interpolator interpolation) {
        mBegin = begin;
        mReverseBegin = reverseBegin;
        mEnd = end;
        mReverseEnd = reverseEnd;
        mInterpolation = interpolation;
    }

    @Override
    public float getInterpolation(float input) {
        // Both interpolators are evaluated on every call even when their weight is zero; begin and
        // end must be non-null.
        float begin = mBegin.getInterpolation(mReverseBegin ? 1f - input : input);
        float end = mEnd.getInterpolation(mReverseEnd ? 1f - input : input);
        if (mInterpolation != null) {
            float t = mInterpolation.getInterpolation(input);
            // Lerp from begin to end weighted by t; t outside [0, 1] extrapolates past both.
            return t*end + (1f - t)*begin;
        } else {
            return input*end + (1f - input)*begin;
        }
    }

}
