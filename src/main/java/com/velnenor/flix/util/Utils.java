package com.velnenor.flix.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.debug.Logx;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A collection of various utility functions, constants and classes used by the Flix framework.
 * Many are specifically designed to work with the Flix framework, but many can be used without
 * Flix as well.
 */
public class Utils {
    /** Defines left-align/top-align */
    public static final float LEFT = 0;
    /** Defines top-align/left-align */
    public static final float TOP = 0;
    /** Defines center-align */
    public static final float CENTER = 0.5f;
    /** Defines right-align/bottom-align */
    public static final float RIGHT = 1;
    /** Defines bottom-align/right-align */
    public static final float BOTTOM = 1;
    /** Used to obtain a "preferred" instead of "default" size. */
    public static final int PREFERRED = -1;
    /**
     * This is a 4x5 colour matrix. Only the alpha row is non-zero, and it sets output alpha to the
     * average of R, G and B, while the output colour channels become 0.
     */
    private static final float[] RGB_TO_ALPHA = new float[] { 0, 0, 0, 0, 0,
                                                              0, 0, 0, 0, 0,
                                                              0, 0, 0, 0, 0,
                                                              1/3f, 1/3f, 1/3f, 0, 0 };
    /**
     * A shared wrap-content instance is given to views without params. Every such view ends up
     * holding this same object.
     */
    private static final ViewGroup.LayoutParams sLayoutParamsWrapContent =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);
    private static final Random sRandom = new Random();

    /** Creates a {@code Bitmap} that captures the contents of the specified {@code View}. */
    public static Bitmap createBitmapFromView(View view, int padding, Bitmap.Config config) {
        return createBitmapFromView(view, -1, -1, padding, config);
    }

    /** Creates a {@code Bitmap} that captures the contents of the specified {@code View}. */
    public static Bitmap createBitmapFromView(View view, int maxWidth, int maxHeight, int padding, Bitmap.Config config) {
        measureView(view, maxWidth, maxHeight);
        // Sizes are rounded up to even numbers of pixels, so a 99 px measurement lays out and
        // allocates 100 px.
        int width = roundUpToNearest(view.getMeasuredWidth(), 2);
        int height = roundUpToNearest(view.getMeasuredHeight(), 2);
        // Padding is added on every side, so the bitmap is 2 * padding larger in each dimension.
        Bitmap bitmap = Bitmap.createBitmap(width + padding * 2, height + padding * 2, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(padding, padding);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /** Draws the specified {@code View} on the provided {@code Canvas}. */
    public static void drawView(Canvas canvas, View view, float left, float top) {
        drawView(canvas, view, left, top, -1, -1);
    }

    /** Draws the specified {@code View} on the provided {@code Canvas}. */
    public static void drawView(Canvas canvas, View view, float left, float top, int maxWidth, int maxHeight) {
        measureView(view, maxWidth, maxHeight);
        int width = roundUpToNearest(view.getMeasuredWidth(), 2);
        int height = roundUpToNearest(view.getMeasuredHeight(), 2);
        // The translate stays on the caller's canvas, so callers that need the old origin should
        // save and restore around this call.
        canvas.translate(left, top);
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }

    /** Creates a {@code Bitmap} that captures the contents of the specified {@code Drawable}. */
    public static Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height, int padding, Bitmap.Config config) {
        // -1 means the drawable's intrinsic size is used. Drawables with no intrinsic size report
        // -1, which then makes the bitmap size invalid.
        if (width == -1) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == -1) {
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width + padding * 2, height + padding * 2, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(padding, padding, width + padding, height + padding);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Creates a padded version of the specified {@code Bitmap}. */
    public static Bitmap createPaddedBitmap(Bitmap bitmap, int padding, Bitmap.Config config) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth() + padding * 2,
                                               bitmap.getHeight() + padding * 2,
                                               config);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, padding, padding, null);
        return newBitmap;
    }

    /** Creates a {@code Bitmap} that adapts the specified {@code Bitmap} to the specified size. */
    public static Bitmap createBitmapToFit(Bitmap bitmap, int width, int height, boolean overflow, Bitmap.Config config) {
        return createBitmapToFit(bitmap, width, height, overflow, true, config);
    }

    /** Creates a {@code Bitmap} that adapts the specified {@code Bitmap} to the specified size. */
    public static Bitmap createBitmapToFit(Bitmap bitmap, int width, int height, boolean overflow, boolean upscale, Bitmap.Config config) {
        float scale = calculateScalingToFit(bitmap.getWidth(), bitmap.getHeight(), width, height, overflow);
        // When upscaling is off, the target area shrinks by the same factor, so the image keeps
        // its original size. For example, a 100x100 image with a 300x200 target, not overflowing,
        // gives a scale of 2, so the area becomes 150x100 and the image stays 100x100.
        if (!upscale && scale > 1) {
            // No upscaling allowed, shrink the area instead
            width /= scale;
            height /= scale;
            scale = 1;
        }
        int newWidth = Math.round(bitmap.getWidth() * scale);
        int newHeight = Math.round(bitmap.getHeight() * scale);
        // Centers the scaled image. When overflowing, left and top go negative and the excess is
        // cropped evenly.
        int left = (width - newWidth) / 2;
        int top = (height - newHeight) / 2;
        Rect destRect = new Rect(left, top, left + newWidth, top + newHeight);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, null, destRect, paint);
        return newBitmap;
    }

    /**
     * Creates an alpha mask bitmap from the specified RGB bitmap. The specified bitmap color
     * information is interpreted as opacity values in the returned bitmap.
     *
     * @param bitmap the RGB bitmap with the opacity information, typically a grayscale bitmap
     *               where white represents opaque, black represent transparent, and the range
     *               between represents the opacity range.
     * @return the alpha mask bitmap.
     */
    public static Bitmap createAlphaMaskFromRgb(Bitmap bitmap) {
        Bitmap alphaMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas alphaCanvas = new Canvas(alphaMask);
        // The colour filter turns the luminance of each pixel into its alpha, which is all that
        // an ALPHA_8 bitmap keeps.
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new float[] {
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0}));
        alphaCanvas.drawBitmap(bitmap, 0, 0, paint);
        return alphaMask;
    }

    /**
     * Creates a bitmap alpha mask from the opacity information in the specified bitmap.
     *
     * @param bitmap the ARGB bitmap with the opacity information, and also typically RGB
     *               information to be able to display it.
     * @return the bitmap alpha mask.
     */
    public static Bitmap createAlphaMaskFromOpacity(Bitmap bitmap) {
        return bitmap.extractAlpha();
    }

    /** Measures the specified view. */
    public static void measureView(View view) {
        measureView(view, -1, -1);
    }

    /** Measures the specified view. */
    public static void measureView(View view, int maxWidth, int maxHeight) {
        measureView(view, maxWidth, maxHeight, false);
    }

    /** Measures the specified view. */
    public static void measureView(View view, int maxWidth, int maxHeight, boolean forceExactSize) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // view.getLayoutParams() can return null for a view never added to a parent, so
        // wrap-content is installed before its width and height are read below.
        // Each view gets its own copy, so changing one view's params changes no other view.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(sLayoutParamsWrapContent);
            view.setLayoutParams(layoutParams);
        }
        int mode;
        int widthMeasureSpec;
        int heightMeasureSpec;
        // A positive max gives an AT_MOST spec, or EXACTLY when forceExactSize is set. A max of -1
        // falls back to the view's own fixed layout size. Anything else, including 0 or a
        // wrap/match size under -1, is measured unconstrained.
        if (maxWidth > 0) {
            mode = forceExactSize ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, mode);
        } else if (maxWidth == -1 && layoutParams.width >= 0) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        if (maxHeight > 0) {
            mode = forceExactSize ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode);
        } else if (maxHeight == -1 && layoutParams.height >= 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Returns the screen bounds of the specified view. */
    public static Rect getViewScreenBounds(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    /** Returns if the specified {@code CharSequence} is neither null nor empty. */
    public static boolean isText(CharSequence charSequence) {
        return charSequence != null && charSequence.length() != 0;
    }

    /** Scaling helper */
    public static float calculateScalingToFit(float sourceSize, float targetSize) {
        return targetSize / sourceSize;
    }

    /** Scaling helper */
    public static float calculateScalingToFit(float sourceWidth, float sourceHeight, float targetWidth, float targetHeight, boolean overflow) {
        float scaleX = targetWidth / sourceWidth;
        float scaleY = targetHeight / sourceHeight;
        // overflow takes the larger factor, so the image covers the target and may spill over.
        // Otherwise the smaller factor fits the image entirely inside.
        return overflow ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    /** Sample size helper */
    public static int calculateSampleSizeToFit(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight, boolean overflow) {
        float scale = calculateScalingToFit(sourceWidth, sourceHeight, targetWidth, targetHeight, overflow);
        // Only whole sample sizes are produced, and the cast rounds down so the decoded image
        // stays at least as large as needed. For example, a scale of 0.3 gives 1/0.3 = 3.33, so
        // the sample size is 3.
        return (scale < 1 ? (int) (1 / scale) : 1);
    }

    /** Interpolation step for transitions etc. */
    public static float linear(float fromValue, float toValue, float progress) {
        return fromValue + (toValue - fromValue) * progress;
    }

    /** Interpolation step for transitions etc. */
    public static void linear(float[] fromValues, float[] toValues, float progress, float[] outValues) {
        int nbrValues = fromValues.length;
        for (int i = 0; i < nbrValues; i++) {
            outValues[i] = fromValues[i] + (toValues[i] - fromValues[i]) * progress;
        }
    }

    /** Interpolation step for transitions etc. */
    public static void linear(float[] fromValues, float[] toValues, float progress, float[] outValues, float nbrValues) {
        // The count is a float, so the loop runs ceil(nbrValues) times for fractional values.
        for (int i = 0; i < nbrValues; i++) {
            outValues[i] = fromValues[i] + (toValues[i] - fromValues[i]) * progress;
        }
    }

    /** Interpolation step for transitions etc. */
    public static float smooth(float progress) {
        // This is the smoothstep curve 3p² − 2p³. It maps 0 to 0 and 1 to 1 with zero slope at
        // both ends.
        return 3 * progress * progress - 2 * progress * progress * progress;
    }

    /** Interpolation step for transitions etc. */
    public static float smoothIn(float progress, float linearity) {
        // Note that the input progress range must be 0 to 1 for this and smoothOut to work
        return (float) Math.pow(3 * progress * progress - 2 * progress * progress * progress, linearity);
    }

    /** Interpolation step for transitions etc. */
    public static float smoothOut(float progress, float linearity) {
        float inverseProgress = 1 - progress;
        // This mirrors smoothIn: the curve is applied to 1 − progress, and the result is flipped.
        return 1 - (float) Math.pow(3 * inverseProgress * inverseProgress - 2 * inverseProgress * inverseProgress * inverseProgress, linearity);
    }

    /** Interpolation step for transitions etc. */
    public static float accelerate(float progress) {
        return accelerate(progress, 1);
    }

    /** Interpolation step for transitions etc. */
    public static float accelerate(float progress, float intensity) {
        float exponent = 1 + intensity;
        // Exponents 2 and 3 are multiplied directly instead of going through Math.pow. The default
        // intensity of 1 gives a quadratic curve.
        return (exponent == 2 ? progress * progress : (exponent == 3 ? progress * progress * progress : (float) Math.pow(progress, exponent)));
    }

    /** Interpolation step for transitions etc. */
    public static float decelerate(float progress) {
        return decelerate(progress, 1);
    }

    /** Interpolation step for transitions etc. */
    public static float decelerate(float progress, float intensity) {
        float exponent = 1 + intensity;
        float inverseProgress = 1 - progress;
        return 1 - (exponent == 2 ? inverseProgress * inverseProgress : (exponent == 3 ? inverseProgress * inverseProgress * inverseProgress : (float) Math.pow(inverseProgress, exponent)));
    }

    /** Clamps the specified value to the specified bounds. */
    public static float clamp(float value, float min, float max) {
        return value > max ? max : value < min ? min : value;
    }

    /** Clamps the specified value to the specified bounds. */
    public static int clamp(int value, int min, int max) {
        return value > max ? max : value < min ? min : value;
    }

    /** Repeats the specified value within the specified bounds. */
    public static float repeat(float value, float repeatMin, float repeatMax) {
        if (value < repeatMin) {
            // A value outside the range wraps back in by the span. Java's % keeps the sign of the
            // dividend, which is why the below-range case measures from repeatMax. For example,
            // repeat(12, 0, 10) gives 0 + 12 % 10 = 2.
            value = repeatMax + (value - repeatMax) % (repeatMin - repeatMax);
        } else if (value > repeatMax) {
            value = repeatMin + (value - repeatMin) % (repeatMax - repeatMin);
        }
        return value;
    }

    /** Repeats the specified value within the specified bounds. */
    public static int repeat(int value, int repeatMin, int repeatMax) {
        if (value < repeatMin) {
            value = repeatMax + (value - repeatMax) % (repeatMin - repeatMax);
        } else if (value > repeatMax) {
            value = repeatMin + (value - repeatMin) % (repeatMax - repeatMin);
        }
        return value;
    }

    /**
     * Returns either the specified {@code minValue} or {@code maxValue} based on which is deemed
     * as nearest to the specified {@code value}. If they are at equal distance, {@code maxValue}
     * will be returned.
     *
     * @param value value to determine seemed nearest of minValue and maxValue
     * @param minValue mininum value for comparison
     * @param maxValue maximum value for comparison
     */
    public static float nearest(float value, float minValue, float maxValue) {
        // Values exactly at the midpoint return maxValue, because the test is a strict less-than.
        return ((value < minValue + (maxValue - minValue) * 0.5f) ? minValue : maxValue);
    }

    /** Interger version of {@link #nearest(float, float, float)}. */
    public static int nearest(int value, int minValue, int maxValue) {
        return ((value < minValue + ((maxValue - minValue) * 0.5f)) ? minValue : maxValue);
    }

    /** Float equality helper */
    public static boolean equals(float value1, float value2) {
        // Uses a fixed absolute tolerance of 0.0001, which does not scale with the size of the
        // values.
        return (Math.abs(value1 - value2) < 0.0001f);
    }

    /** Null-aware equality helper */
    public static boolean equals(Object object1, Object object2) {
        // Objects of different classes never compare equal, even if their equals would say so.
        return (object1 == object2 || (object1 != null && object2 != null && object1.getClass() == object2.getClass() && object1.equals(object2)));
    }

    /** Rounds to nearest, actually a faster alternative to {@link Math#round(float)}. */
    public static int round(float value) {
        // Rounds half away from zero, so -2.5 gives -3. Math.round would give -2.
        return (int) (value >= 0 ? value + 0.5f : value - 0.5f);
    }

    /** Rounds to nearest lower, actually a faster alternative to {@link Math#floor(float)}. */
    public static int floor(float value) {
        // Subtracting just under 1 before truncating makes negative non-integers round down, so
        // -1.2 gives -2 while -1.0 stays -1.
        return (value >= 0 ? (int) value : (int) (value - 0.9999999));
    }

    /** Rounds to nearest higher, actually a faster alternative to {@link Math#ceil(float)}. */
    public static int ceil(float value) {
        // Adding just under 1 makes positive fractions round up, while non-positive values
        // truncate toward zero, which for those is the ceiling.
        return (value > 0 ? (int) (value + 0.9999999) : (int) value);
    }

    /** Returns {@code value} rounded to closest multiple of {@code nearest}. */
    public static int roundToNearest(float value, int nearest) {
        return round(value / nearest) * nearest;
    }

    /** Returns {@code value} rounded to closest multiple of {@code nearest}. */
    public static float roundToNearest(float value, float nearest) {
        return round(value / nearest) * nearest;
    }

    /** Returns {@code value} rounded up to closest multiple of {@code nearest}. */
    public static int roundUpToNearest(float value, int nearest) {
        return ceil(value / nearest) * nearest;
    }

    /** Returns {@code value} rounded up to closest multiple of {@code nearest}. */
    public static float roundUpToNearest(float value, float nearest) {
        return ceil(value / nearest) * nearest;
    }

    /** Returns {@code value} rounded down to closest multiple of {@code nearest}. */
    public static int roundDownToNearest(float value, int nearest) {
        return floor(value / nearest) * nearest;
    }

    /** Returns {@code value} rounded down to closest multiple of {@code nearest}. */
    public static float roundDownToNearest(float value, float nearest) {
        return floor(value / nearest) * nearest;
    }

    /** Power of 2 helper */
    public static boolean isPowerOf2(int value) {
        // Clearing the lowest set bit leaves zero only when one bit was set. Zero itself also
        // passes this test.
        return ((value & (value - 1)) == 0);
    }

    /** Even helper */
    public static boolean isEven(int value) {
        return ((value & 1) == 0);
    }

    /** Odd helper */
    public static boolean isOdd(int value) {
        return ((value & 1) != 0);
    }

    /** Power of 2 helper */
    public static int roundDownToPowerOf2(int value) {
        // Smearing the highest set bit rightwards fills every lower bit. Shifting down by one and
        // adding one then leaves only that top bit. For example, 100 becomes 127, then 63 + 1 =
        // 64.
        value |= (value >> 1);
        value |= (value >> 2);
        value |= (value >> 4);
        value |= (value >> 8);
        value |= (value >> 16);
        return (value >> 1) + 1;
    }

    /** Power of 2 helper */
    public static int roundUpToPowerOf2(int value) {
        // The decrement first keeps an exact power of 2 unchanged, so 64 stays 64 while 65 becomes
        // 128. An input of 0 comes back as 0.
        value--;
        value |= (value >> 1);
        value |= (value >> 2);
        value |= (value >> 4);
        value |= (value >> 8);
        value |= (value >> 16);
        value++;
        return value;
    }

    /**
     * Returns a shared {@link Random} instance.
     *
     * @return a {@link Random} instance
     */
    public static Random getRandom() {
        return sRandom;
    }

    /**
     * Shuffle array elements, cheap but works fine for reasonable lists.
     *
     * @param array array to shuffle
     */
    public static void shuffle(Object[] array) {
        shuffle(array, 0, array.length, sRandom);
    }

    /**
     * Shuffle array elements, cheap but works fine for reasonable lists.
     *
     * @param array array to shuffle
     * @param offset array offset to shuffle elements from
     * @param count number of elements in array to shuffle
     */
    public static void shuffle(Object[] array, int offset, int count) {
        shuffle(array, offset, count, sRandom);
    }

    /**
     * Shuffle array elements, cheap but works fine for reasonable lists.
     *
     * @param array array to shuffle
     * @param random {@link Random} instance to use
     */
    public static void shuffle(Object[] array, Random random) {
        shuffle(array, 0, array.length, random);
    }

    /**
     * Shuffle array elements, cheap but works fine for reasonable lists.
     *
     * @param array array to shuffle
     * @param offset array offset to shuffle elements from
     * @param count number of elements in array to shuffle
     * @param random {@link Random} instance to use
     */
    public static void shuffle(Object[] array, int offset, int count, Random random) {
        // This is a Fisher-Yates pass over array[offset, offset + count). Each slot i swaps with a
        // random slot in [offset, i], so every ordering of the range is equally likely if the
        // Random is uniform.
        for (int i = offset + count - 1; i > offset; i--) {
            // nextInt's bound is exclusive, so the + 1 lets an element stay where it is.
            int j = offset + random.nextInt(i - offset + 1);
            Object tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    /**
     * Simply calls {@link Collections#shuffle(java.util.List)}.
     *
     * @param list list to shuffle
     */
    public static <T> void shuffle(List<T> list) {
        shuffle(list, sRandom);
    }

    /**
     * Simply calls {@link Collections#shuffle(java.util.List, java.util.Random)}.
     *
     * @param list list to shuffle
     * @param random {@link Random} instance to use
     */
    public static <T> void shuffle(List<T> list, Random random) {
        Collections.shuffle(list, random);
    }

    /** Returns the total heap memory available. */
    public static long getTotalHeapMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /** Returns the used heap memory. */
    public static long getUsedHeapMemory() {
        // This is the memory currently in use by the heap the VM has claimed so far, not against
        // the maximum.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /** Returns the free heap memory. */
    public static long getFreeHeapMemory() {
        // This is headroom against the heap limit, including space the VM has not yet claimed.
        return getTotalHeapMemory() - getUsedHeapMemory();
    }

    /** Returns the status bar height. */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Resources res = Resources.getSystem();
            // The status bar height is looked up from the platform's system dimension. If the
            // lookup fails, 0 is returned.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            if (FlixConfiguration.sDebugEnabled) {
                // We do not want any PlatformWarning warnings if debug is disabled / production build
                FlixUsageWarnings.PlatformWarnings.resourceAccessFailed();
            }
        }
        return statusBarHeight;
    }

    /** Returns the navigation bar height. */
    public static int getNavigationBarHeight() {
        try {
            Resources res = Resources.getSystem();
            int resourceId;
            // Landscape uses a separate system dimension. If no resource is found, the id is 0,
            // getDimensionPixelSize throws, and 0 is returned.
            switch (res.getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    resourceId = res.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    break;
                default:
                    resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                    break;
            }
            return res.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
            if (FlixConfiguration.sDebugEnabled) {
                // We do not want any PlatformWarning warnings if debug is disabled / production build
                FlixUsageWarnings.PlatformWarnings.resourceAccessFailed();
            }
            return 0;
        }
    }

    /** Converts dp into pixels for use in dimensions. */
    public static float dpToPixels(Resources res, int dp) {
        DisplayMetrics d = res.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, d);
    }

    /** Converts sp into pixels for use in fonts. */
    public static float spToPixels(Resources res, int sp) {
        DisplayMetrics d = res.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, d);
    }

    /** Returns the bitmap byte count. */
    public static long getBitmapByteCount(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        } else {
            // This is the fallback for old platforms: bytes per row times the number of rows.
            return (long) bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /** Decodes the specified resource bitmap to fit the specified space while maintaining the original aspect ratio. */
    public static Bitmap decodeBitmapToFitWidth(Resources res, int resId, int reqWidth) {
        return decodeBitmapToFit(res, resId, reqWidth, Integer.MAX_VALUE, false, null);
    }

    /** Decodes the specified resource bitmap to fit the specified space while maintaining the original aspect ratio. */
    public static Bitmap decodeBitmapToFitHeight(Resources res, int resId, int reqHeight) {
        return decodeBitmapToFit(res, resId, Integer.MAX_VALUE, reqHeight, false, null);
    }

    /** Decodes the specified resource bitmap to fit the specified space while maintaining the original aspect ratio. */
    public static Bitmap decodeBitmapToFit(Resources res, int resId, int reqWidth, int reqHeight, boolean overflow) {
        return decodeBitmapToFit(res, resId, reqWidth, reqHeight, overflow, null);
    }

    /** Decodes the specified resource bitmap to fit the specified space while maintaining the original aspect ratio. */
    public static Bitmap decodeBitmapToFitWidth(Resources res, int resId, int reqWidth, BitmapFactory.Options options) {
        return decodeBitmapToFit(res, resId, reqWidth, Integer.MAX_VALUE, false, options);
    }

    /** Decodes the specified resource bitmap to fit the specified space while maintaining the original aspect ratio. */
    public static Bitmap decodeBitmapToFitHeight(Resources res, int resId, int reqHeight, BitmapFactory.Options options) {
        return decodeBitmapToFit(res, resId, Integer.MAX_VALUE, reqHeight, false, options);
    }

    /** Decodes the specified resource bitmap to fit the specified space while maintaining the original aspect ratio. */
    public static Bitmap decodeBitmapToFit(Resources res, int resId, int reqWidth, int reqHeight, boolean overflow, BitmapFactory.Options options) {
        Bitmap returnBitmap = null;
        // A non-positive requested size returns null without decoding.
        if (reqWidth >= 1 && reqHeight >= 1) {
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            // The first pass reads only the dimensions, so the sample size can be chosen before
            // any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateSampleSizeToFit(options.outWidth, options.outHeight, reqWidth, reqHeight, overflow);
            options.inJustDecodeBounds = false;
            Bitmap decodedBitmap = BitmapFactory.decodeResource(res, resId, options);
            // Subsampling only gets near the target size; this exact rescale finishes the job. The
            // width and height callers pass Integer.MAX_VALUE for the free axis, and without
            // overflow the min picks the constrained one.
            float scale = calculateScalingToFit(decodedBitmap.getWidth(), decodedBitmap.getHeight(), reqWidth, reqHeight, overflow);
            returnBitmap = Bitmap.createScaledBitmap(decodedBitmap, Math.round(decodedBitmap.getWidth() * scale), Math.round(decodedBitmap.getHeight() * scale), true);
        }
        return returnBitmap;
    }

    /**
     * Returns a crop of the specified bitmap. Crop point specifies the bitmap pixel that should be
     * located at the corner of the requested cropping area ((0, 0) top left and (1, 1) bottom
     * right).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, float xCropPoint, float yCropPoint) {
        return cropBitmap(bitmap, width, height, xCropPoint, yCropPoint, 0, 0);
    }

    /**
     * Returns a crop of the specified bitmap. Crop point specifies the bitmap pixel that should be
     * located at the corner of the requested cropping area ((0, 0) top left and (1, 1) bottom
     * right).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, float xCropPoint, float yCropPoint, int xMarginPixels, int yMarginPixels) {
        // The crop point spreads the spare pixels. For example, a 200-wide bitmap cropped to 100
        // at xCropPoint 0.5 starts at x = 50. The margins are added afterwards and are not checked
        // against the bounds.
        int xCrop = Math.round((bitmap.getWidth() - width) * xCropPoint);
        int yCrop = Math.round((bitmap.getHeight() - height) * yCropPoint);
        return Bitmap.createBitmap(bitmap, xCrop + xMarginPixels, yCrop + yMarginPixels, width, height);
    }

    /**
     * Trims the specified {@link Bitmap} and returns an equivalent trimmed copy if any trimming can
     * be made (or else just returns the same object). The trimming is done by removing rows and
     * columns having transparent pixels from the four sides.
     *
     * @param bitmap the {@link Bitmap} that we want trimmed
     * @param outTrimmed the {@link Rect} specifying the amount of pixels trimmed from top, left,
     *            bottom and right (can be null).
     * @return an equivalent trimmed copy of the specified {@link Bitmap} or the same object if no
     *         trimming could be made.
     */
    public static Bitmap trimBitmap( Bitmap bitmap, Rect outTrimmed ) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels( pixels, 0, width, 0, 0, width, height );

        int cutLeft = 0;
        int cutTop = 0;
        int cutRight = 0;
        int cutBottom = 0;

        int x = 0;
        int y = 0;

        // Scans columns from the left for the first pixel with non-zero alpha. If every pixel is
        // transparent, cutLeft stays 0 and the later scans find nothing.
        left: for ( x = 0; x < width; x++ ) {
            for ( y = 0; y < height; y++ ) {
                // Masking the top byte tests alpha without unpacking the whole colour.
                if ( ( pixels[x + (y * width)] & 0xFF000000 ) != 0 ) { // Alpha test fast version
                    if ( x > 0 ) {
                        cutLeft = x;
                    }
                    break left;
                }
            }
        }

        // The right scan stops at cutLeft, because a column at or left of it is already known to
        // hold an opaque pixel.
        right: for ( x = width -1; x >= cutLeft; x-- ) {
            for ( y = 0; y < height; y++ ) {
                if ( ( pixels[x + (y * width)] & 0xFF000000 ) != 0 ) { // Alpha test fast version
                    if ( x < width-1 ) {
                        cutRight = x;
                    } else {
                        cutRight = width-1;
                    }
                    break right;
                }
            }
        }

        top: for ( y = 0; y < height; y++ ) {
            for ( x = 0; x < width; x++ ) {
                if ( ( pixels[x + (y * width)] & 0xFF000000 ) != 0 ) { // Alpha test fast version
                    if ( y > 0 ) {
                        cutTop = y;
                    }
                    break top;
                }
            }
        }

        // The bottom scan stops at cutTop for the same reason the right scan stops at cutLeft.
        bottom: for ( y = height -1; y >= cutTop; y-- ) {
            for ( x = 0; x < width; x++ ) {
                if ( ( pixels[x + (y * width)] & 0xFF000000 ) != 0 ) { // Alpha test fast version
                    if ( y < height-1 ) {
                        cutBottom = y;
                    } else {
                        cutBottom = height-1;
                    }
                    break bottom;
                }
            }
        }

        if ( outTrimmed != null ) {
            // Left and top hold counts of removed pixels, while cutRight and cutBottom are the
            // indices of the last kept pixels. The right and bottom values are converted so that
            // all four edges are counts. For example, width 10 with cutRight 7 gives 2 trimmed on
            // the right.
            outTrimmed.set( cutLeft, cutTop, (width-1)-cutRight, (height-1)-cutBottom );
        }
        // In an all-transparent bitmap, cutRight and cutBottom stay 0. If the bitmap is wider or
        // taller than one pixel, this takes a 1x1 crop at the origin.
        if ( cutLeft != 0 || cutTop != 0 || cutRight != width-1 || cutBottom != height-1 ) {
            // The + 1 is there because cutRight and cutBottom are inclusive indices.
            return Bitmap.createBitmap( bitmap, cutLeft, cutTop, cutRight - cutLeft +1, cutBottom - cutTop +1 );
        } else {
            return bitmap;
        }
    }

    /** Saves the specified {@code Bitmap} to an "Bitmap.png" file on the external storage for evaluation. */
    public static void saveBitmap(Bitmap bitmap) {
        saveBitmap(bitmap, "Bitmap.png");
    }

    /** Saves the specified {@code Bitmap} to an evaluation file on the external storage for evaluation. */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        saveBitmap(bitmap, fileName, Bitmap.CompressFormat.PNG, 100);
    }

    /** Saves the specified {@code Bitmap} to an evaluation file on the external storage for evaluation. */
    public static void saveBitmap(Bitmap bitmap, String fileName, Bitmap.CompressFormat compressFormat, int compressQuality) {
        File bitmapFile = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FlixSavedBitmaps");
            if (!directory.exists() && !directory.mkdir()) {
                Logx.Short.w("Failed creating directory: " + directory);
            }
            bitmapFile = new File(directory, fileName);
            // The file name must contain a '.'; otherwise substring throws. The split happens at
            // the first dot, so "a.b.png" becomes "a" + i + ".b.png".
            int extensionPos = fileName.indexOf('.');
            String fileNameWithoutExtension = fileName.substring(0, extensionPos);
            String extension = fileName.substring(extensionPos);
            // A numbered suffix is appended until the name is unused, so existing files are never
            // overwritten.
            for (int i = 1; bitmapFile.exists(); i++) {
                bitmapFile = new File(directory, fileNameWithoutExtension + i + extension);
            }
            fileOutputStream = new FileOutputStream(bitmapFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bitmap.compress(compressFormat, compressQuality, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Nulling the streams after a successful close stops the IOException handler from
            // closing them a second time.
            bufferedOutputStream = null;
            fileOutputStream.close();
            fileOutputStream = null;
            Logx.Short.i("Saved bitmap: " + bitmapFile + " (" + bitmap.getWidth() + " x " + bitmap.getHeight() + " px)");
        } catch (RuntimeException e) {
            Logx.Short.e(e);
        } catch (IOException e) {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e1) {
                    Logx.Short.e(e);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    Logx.Short.e(e);
                }
            }
            Logx.Short.w("Failed saving bitmap: " + bitmapFile + " (" + bitmap.getWidth() + " x " + bitmap.getHeight() + " px)");
        }
    }

    /**
     * Converts the specified RGB bitmap to an alpha mask bitmap. The specified bitmap color
     * information is interpreted as opacity values in the returned bitmap.
     *
     * @param bitmap the RGB bitmap with the opacity information, typically a grayscale bitmap
     *               where white represents opaque, black represent transparent, and the range
     *               between represents the opacity range.
     * @return the bitmap with the opacity information (alpha mask).
     */
    public static Bitmap convertBitmapRgbToAlpha(Bitmap bitmap) {
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(RGB_TO_ALPHA)));
        Canvas alphaCanvas = new Canvas(alphaBitmap);
        alphaCanvas.drawBitmap(bitmap, 0, 0, paint);
        // The grey average now sits in the alpha channel, so extracting alpha yields the mask.
        return alphaBitmap.extractAlpha();
    }

    /** Packs the dot-separated parts of the specified version name into a single version code. */
    public static int getApplicationVersionCode(String versionName) {
        String[] versionNameSplit = versionName.split("\\.");
        int nbrVersionCodes;
        // Counts the leading all-digit parts; the loop stops at the first part that is not purely
        // digits, so the name must contain such a part or the index runs past the array.
        for (nbrVersionCodes = 0; versionNameSplit[nbrVersionCodes].matches("[0-9]+"); nbrVersionCodes++) ;
        int i = 0;
        int versionCode = 0;
        // Four leading numeric parts put the first one in bits 26 and up; with two or three, the
        // packing starts at bit 21.
        if (nbrVersionCodes == 4) {
            versionCode |= Integer.parseInt(versionNameSplit[i++]) << 26;
        }
        versionCode |= Integer.parseInt(versionNameSplit[i++]) << 21;
        versionCode |= Integer.parseInt(versionNameSplit[i++]) << 17;
        if (nbrVersionCodes >= 3) {
            versionCode |= Integer.parseInt(versionNameSplit[i++]) << 13;
        }
        // The first non-numeric part is stepped over, and the two parts after it fill bits 10 to
        // 12 and the low ten bits. For example, "1.2.3.x.4.5" packs to (1 << 21) | (2 << 17) | (3
        // << 13) | (4 << 10) | 5.
        i++; // Skip the first non-numeric part
        versionCode |= Integer.parseInt(versionNameSplit[i++]) << 10;
        versionCode |= Integer.parseInt(versionNameSplit[i++]);
        return versionCode;
    }

    public static class ColorUtils {

        /**
         * Blends the two specified argb colors by the specified factor.
         *
         * @param percentColor2 0 gives color1 and 1 gives color2
         */
        public static int blendArgb(int color1, int color2, float percentColor2) {
            float percentColor1 = 1 - percentColor2;
            // Each channel is mixed linearly. For example, at 0.5, channel values 0 and 255 give
            // round(127.5) = 128.
            int alpha = Math.round(((color1 >> 24) & 0xFF) * percentColor1 + ((color2 >> 24) & 0xFF) * percentColor2);
            int red = Math.round(((color1 >> 16) & 0xFF) * percentColor1 + ((color2 >> 16) & 0xFF) * percentColor2);
            int green = Math.round(((color1 >> 8) & 0xFF) * percentColor1 + ((color2 >> 8) & 0xFF) * percentColor2);
            int blue = Math.round((color1 & 0xFF) * percentColor1 + (color2 & 0xFF) * percentColor2);
            return (alpha << 24) | (red << 16) | (green << 8) | blue;
        }

        /** Partially adds the specified argb color to the component colors of the specified argb color. */
        public static int addArgb(int color, int addColor) {
            // Each channel is added separately and saturates at 255 instead of carrying into the
            // next channel.
            int alpha = clamp(((color >> 24) & 0xFF) + ((addColor >> 24) & 0xFF), 0, 255);
            int red = clamp(((color >> 16) & 0xFF) + ((addColor >> 16) & 0xFF), 0, 255);
            int green = clamp(((color >> 8) & 0xFF) + ((addColor >> 8) & 0xFF), 0, 255);
            int blue = clamp((color & 0xFF) + (addColor & 0xFF), 0, 255);
            return (alpha << 24) | (red << 16) | (green << 8) | blue;
        }

        /** Partially multiplies the specified argb color with the specified argb color. */
        public static int multiplyArgb(int color, int multColor) {
            // Dividing by 255 treats each channel as 0 to 1, so 255 × 255 / 255 stays 255 and 128
            // × 128 / 255 gives 64.
            int alpha = ((color >> 24) & 0xFF) * ((multColor >> 24) & 0xFF) / 255;
            int red = ((color >> 16) & 0xFF) * ((multColor >> 16) & 0xFF) / 255;
            int green = ((color >> 8) & 0xFF) * ((multColor >> 8) & 0xFF) / 255;
            int blue = (color & 0xFF) * (multColor & 0xFF) / 255;
            return (alpha << 24) | (red << 16) | (green << 8) | blue;
        }

        /** Sets the alpha component on the specified argb color. */
        public static int setAlpha(int color, float alpha) {
            return setAlpha8(color, Math.round(alpha * 255));
        }

        /** Sets the alpha (8-bit) component on the specified argb color. */
        public static int setAlpha8(int color, int alpha) {
            // The alpha value is not masked, so it must be 0 to 255, or it corrupts the high bits.
            return (alpha << 24) | (color & 0x00FFFFFF);
        }

        /** Multiplies the alpha component on the specified argb color. */
        public static int multiplyAlpha(int color, float multAlpha) {
            return ((Math.round(((color >> 24) & 0xFF) * multAlpha) << 24) | (color & 0x00FFFFFF));
        }

        /** Multiplies the alpha (8-bit) component on the specified argb color. */
        public static int multiplyAlpha8(int color, int multAlpha) {
            // Shifting by 8 divides by 256, so multAlpha 256 keeps alpha unchanged, while 255
            // takes alpha 255 down to 254.
            return (((((color >> 24) & 0xFF) * multAlpha) >> 8) << 24) | (color & 0x00FFFFFF);
        }

        /** Converts the specified floats (0-1) to an argb color. */
        public static int toArgb(float a, float r, float g, float b) {
            // Adding 0.5 before the cast rounds to the nearest value for inputs between 0 and 1.
            // Inputs outside that range spill into the neighbouring channels.
            return ((int) (a * 255 + 0.5f) << 24) | ((int) (r * 255 + 0.5f) << 16) | ((int) (g * 255 + 0.5f) << 8) | ((int) (b * 255 + 0.5f));
        }

        /** Converts the specified floats (0-1) to an rgb color. */
        public static int toRgb(float r, float g, float b) {
            return ((int) (r * 255 + 0.5f) << 16) | ((int) (g * 255 + 0.5f) << 8) | ((int) (b * 255 + 0.5f));
        }

        /** Converts the specified float (0-1) to an argb color. */
        public static int toArgb(float color) {
            return toArgb(color, color, color, color);
        }

        /** Converts the specified float (0-1) to an rgb color. */
        public static int toRgb(float color) {
            return toRgb(color, color, color);
        }

        /** Converts the specified 8-bit color component (0-255) to float (0-1). */
        public static float toFloat(int color) {
            return color / 255f;
        }

        /** Returns true if the specified rgb is grayscale. */
        public static boolean isGrayscale(int rgb) {
            int red = (rgb >> 16) & 0xFF;
            int green = (rgb >> 8) & 0xFF;
            int blue = (rgb) & 0xFF;
            return (red == green && green == blue);
        }

        /** Returns the red 8-bit color component (0-255) of the specified rgb. */
        public static int getRed(int rgb) {
            return (rgb >> 16) & 0xFF;
        }

        /** Returns the green 8-bit color component (0-255) of the specified rgb. */
        public static int getGreen(int rgb) {
            return (rgb >> 8) & 0xFF;
        }

        /** Returns the blue 8-bit color component (0-255) of the specified rgb. */
        public static int getBlue(int rgb) {
            return (rgb) & 0xFF;
        }

        /** Returns the brightness (0-255) of the specified rgb. */
        public static int getBrightness(int rgb) {
            int red = (rgb >> 16) & 0xFF;
            int green = (rgb >> 8) & 0xFF;
            int blue = (rgb) & 0xFF;
            // Brightness here is the largest channel, which is the HSV value, not luminance.
            return Math.max(red, Math.max(green, blue));
        }

        /** {@link ColorMatrix} utility. */
        public static ColorMatrix createSaturationBrightnessColorMatrix(float saturation, float brightness) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setScale(brightness, brightness, brightness, 1);
            // setSaturation replaces the whole matrix, so the saturation is set on a matrix of its
            // own and joined to the brightness scale.
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(saturation);
            colorMatrix.preConcat(saturationMatrix);
            return colorMatrix;
        }

        /** {@link ColorMatrix} utility. */
        public static ColorMatrix createHueShiftColorMatrix(float hueShift) {
            ColorMatrix hueColorMatrix = new ColorMatrix();
            ColorMatrix rotateColorMatrix = new ColorMatrix();
            // The hue is rotated in YUV space: RGB is converted to YUV, the colour plane is
            // rotated about the Y (luma) axis, and the result is converted back. Brightness is
            // kept.
            hueColorMatrix.setRGB2YUV();
            rotateColorMatrix.setRotate(0, hueShift);
            hueColorMatrix.postConcat(rotateColorMatrix);
            rotateColorMatrix.setYUV2RGB();
            hueColorMatrix.postConcat(rotateColorMatrix);
            return hueColorMatrix;
        }

        /** {@link ColorMatrix} utility. */
        public static ColorMatrix createHueShiftColorMatrix(int color, int hueColor) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            float srcHue = hsv[0];
            Color.colorToHSV(hueColor, hsv);
            // The shift is the source hue minus the target hue, in degrees.
            float hueShift = srcHue - hsv[0];
            return createHueShiftColorMatrix(hueShift);
        }

        /** {@link ColorMatrix} utility. */
        public static ColorMatrixColorFilter createColorFilter(ColorMatrix colorMatrix) {
            return new ColorMatrixColorFilter(colorMatrix);
        }
    }
}
