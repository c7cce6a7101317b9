package com.velnenor.flix.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

import java.lang.reflect.Field;

/**
 * This Component draws text and supports a number of formatting options, a TextAppearance object can be used to provide the configuration.
 */

public class Label extends Component implements Component.TextComponent {

    /**
     * This indicates that the text should not be drawn in bold type
     */
    public static final int STYLE_NORMAL = 0;

    /**
     * This indicates that the text should be drawn in bold type
     */
    public static final int STYLE_BOLD = 1;

    /**
     * This indicates that the text should be drawn in italic type
     */
    public static final int STYLE_ITALIC = 2;

    /**
     * This indicates that the text should be drawn without a limit on the number of lines.
     */
    public static final int MAX_LINES_UNLIMITED = 0;

    protected int mTextColor;
    protected CharSequence mText;
    protected int mMaxLines;
    protected boolean mLayoutedTextEnabled;
    protected int mMaxWidth;
    protected boolean mEdgeFade;
    protected float mLayoutLineSpacingMultiply;
    protected float mLayoutLineSpacingAdd;
    protected Layout.Alignment mLayoutAlignment;
    protected boolean mAutoRefreshLayout;
    protected RectF mShadowPadding;

    protected Layout mTextLayout;
    protected BoringLayout.Metrics mSavedLayoutMetrics;
    protected int mNbrCharsToDraw;
    protected LinearGradient mLinearGradient;
    protected float mTopline;
    protected static final float INVALID = Float.NEGATIVE_INFINITY;

    private static Field sFieldLineCount;

    /**
     * Creates an instance of this Component
     * @param scene The Scene that this Component will be published to.
     */
    public Label(Scene scene) {
        this(scene, (CharSequence) null, true);
    }

    /**
     * Creates a new instance of this Component and sets the text to display.
     * @param scene The Scene that this Component will be published to.
     * @param text The text to display
     */
    public Label(Scene scene, CharSequence text) {
        this(scene, text, true);
    }

    /**
     * Creates a new instance of this Component and sets the text to display by using a resource id.
     * @param scene The Scene that this Component will be published to.
     * @param resId The text to display.
     */
    public Label(Scene scene, int resId) {
        this(scene, resId, true);
    }

    /**
     * Creates a new instance of this Component.
     * If the <code>autoRefreshLayout</code> parameter is <code>false</code> the user will need to call
     * {@link #refreshLayout} to calculate the size and layout of the Label.
     * @param scene The Scene that this Component will be published to.
     * @param autoRefreshLayout <code>true</code> if the Component should automatically calculate
     *        its size and layout when text content, text size or similar attributes change.
     */
    public Label(Scene scene, boolean autoRefreshLayout) {
        this(scene, (CharSequence) null, autoRefreshLayout);
    }

    /**
     * Creates a new instance of this Component and sets the text to display.
     * If the <code>autoRefreshLayout</code> parameter is <code>false</code> the user will need to call
     * {@link #refreshLayout} to calculate the size and layout of the Label.
     * @param scene The Scene that this Component will be published to.
     * @param text The text to display
     * @param autoRefreshLayout <code>true</code> if the Component should automatically calculate
     *        its size and layout when text content, text size or similar attributes change.
     */
    public Label(Scene scene, CharSequence text, boolean autoRefreshLayout) {
        super(scene);
        init(scene, text, null, autoRefreshLayout);
    }

    /**
     * Creates a new instance of this Component and sets the text to display by using a resource id.
     * If the <code>autoRefreshLayout</code> parameter is <code>false</code> the user will need to call
     * {@link #refreshLayout} to calculate the size and layout of the Label.
     * @param scene The Scene that this Component will be published to.
     * @param resId The text to display.
     * @param autoRefreshLayout <code>true</code> if the Component should automatically calculate
     *        its size and layout when text content, text size or similar attributes change.
     */
    public Label(Scene scene, int resId, boolean autoRefreshLayout) {
        super(scene);
        Resources res = scene.getContext().getResources();
        init(scene, res.getString(resId), null, autoRefreshLayout);
    }

    /**
     * A convenience constructor for constructing the Component and setting its TextApparance
     * @param scene The Scene that this Component will be published to.
     * @param textAppearance The TextAppearance to apply
     */
    public Label(Scene scene, TextAppearance textAppearance) {
        this(scene, (CharSequence) null, textAppearance);
    }

    /**
     * A convenience constructor for setting the text to display and the TextAppearance.
     * @param scene The Scene that this Component will be published to.
     * @param text The text to display
     * @param textAppearance The TextAppearance to apply
     */
    public Label(Scene scene, CharSequence text, TextAppearance textAppearance) {
        super(scene);
        init(scene, text, textAppearance, true);
    }

    /**
     * A convenience constructor for setting the text (using a resource id) to display and
     * the TextAppearance.
     * @param scene The Scene that this Component will be published to.
     * @param resId The text to display.
     * @param textAppearance The TextAppearance to apply
     */
    public Label(Scene scene, int resId, TextAppearance textAppearance) {
        super(scene);
        Resources res = scene.getContext().getResources();
        init(scene, res.getString(resId), textAppearance, true);
    }

    /**
     * Shared setup for every constructor. The order matters because each setter below may call
     * autoRefreshLayout(), and mAutoRefreshLayout stays false until the final step, so nothing is
     * measured until every attribute is set.
     */
    private void init(Scene scene, CharSequence text, TextAppearance textAppearance, boolean autoRefreshLayout) {

        // The paint must exist before any setter runs, since every text attribute is stored in
        // mPaint.
        prepareForDrawing();

        if (textAppearance != null) {
            setTextTypeface(textAppearance.getTypeface());
            setTextSizeSp(textAppearance.getSize());
            setTextColor(textAppearance.getColor());
        } else {
            setTextTypeface(TextAppearance.DEFAULT_TEXT_TYPEFACE);
            setTextSizeSp(14f);
            setTextColor(0xffffffff);
        }

        // This always leaves mText non-null (null becomes ""), which hasText(), refreshLayout()
        // and onDraw() rely on.
        setText(text);
        // Single-line is the default. Any other value routes the text through
        // refreshLayoutedText().
        setTextMaxLines(1);
        setTextEdgeFade(true);
        setLayoutAlignment(Layout.Alignment.ALIGN_NORMAL);
        setLayoutLineSpacing(1f, 0f);
        // Marks the cached topline as stale so getToplinePixels() measures it again with the final
        // paint.
        mTopline = INVALID;
        // When this is false the Label keeps no size until refreshLayout() is called by hand.
        if (autoRefreshLayout) {
            setAutoRefreshLayout(true);
        }
    }

    /**
     * Enables/disables automatic layout calculation of this Components size and position.
     * @param enabled <code>true</code> to enable automatic layout calculations or <code>false</code> to disable.
     */
    public void setAutoRefreshLayout(boolean enabled) {
        // The layout is only recomputed on the off-to-on transition, so it catches up with every
        // change made while auto refresh was off. Enabling it a second time does no work.
        if (enabled && !mAutoRefreshLayout) {
            refreshLayout();
        }
        mAutoRefreshLayout = enabled;
    }

    /**
     * Sets the text to display.
     * @param text The text to display
     */
    public void setText(CharSequence text) {
        // Null and empty text both become "". The old layout and the cached metrics are dropped so
        // onDraw() has nothing stale to draw.
        if (text == null || text.length() == 0) {
            mText = "";
            mTextLayout = null;
            mSavedLayoutMetrics = null;
            autoRefreshLayout();
        } else if (!text.equals(mText)) {
            mText = text;
            // Any CharSequence other than String (for example a Spannable) switches to the Layout
            // path. refreshSimpleText() casts mText to String and would not accept it.
            if (!(text instanceof String)) {
                setLayoutedTextEnabled(true);
            }
            autoRefreshLayout();
        }
    }

    /**
     * Sets the text to display by using a resource id.
     * @param resId The text to display.
     */
    public void setText(int resId) {
        assertContext();
        try {
            setText(getScene().getContext().getResources().getString(resId));
        } catch (Resources.NotFoundException e) {
            FlixUsageWarnings.ComponentWarnings.integerProvidedToResourceId(this, resId);
            throw e;
        }
    }

    /**
     * Returns the text that is currently being displayed.
     * @return The text that is currently being displayed.
     */
    @Override
    public CharSequence getText() {
        return mText;
    }

    /**
     * Returns true if the Label contains characters.
     * @return true if the Label contains characters.
     */
    public boolean hasText() {
        return mText.length() != 0;
    }

    /**
     * Returns a String representation of the text that is currently being displayed.
     * @return A String representation of the text that is currently being displayed.
     */
    public String getTextString() {
        return mText.toString();
    }

    /**
     * Sets the text size in pixels.
     * @param size The text size in pixels.
     */
    public void setTextSize(float size) {
        // Setting the same pixel size again does not trigger a relayout.
        if (size != mPaint.getTextSize()) {
            mPaint.setTextSize(size);
            autoRefreshLayout();
        }
    }

    /**
     * Sets the text size in density-independent pixels.
     * @param size The text size in density-independent pixels.
     */
    public void setTextSizeDp(float size) {
        // Without a Scene context the value is used as raw pixels.
        if (mScene != null && mScene.getContext() != null) {
            DisplayMetrics displayMetrics = mScene.getContext().getResources().getDisplayMetrics();
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics));
        } else {
            setTextSize(size);
        }
    }

    /**
     * Sets the text size in ScaledPixels (sp). sp is used for defining font sizes, since it also
     * scales with the user's font size setting.
     * @param size The text size in scaled pixels (sp)
     */
    public void setTextSizeSp(float size) {
        if (mScene != null && mScene.getContext() != null) {
            DisplayMetrics displayMetrics = mScene.getContext().getResources().getDisplayMetrics();
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, displayMetrics));
        } else {
            setTextSize(size);
        }
    }

    /**
     * Sets the text size by using a dimension resource.
     * @param resId The dimension resource id with the text size.
     */
    public void setTextSizeDimen(int resId) {
        Resources res = mScene.getContext().getResources();
        setTextSize(res.getDimension(resId));
    }

    /**
     * Returns the text size. The size is measured in pixels, since Labels uses the Scene's pixel
     * coordinates.
     * @return The text size.
     */
    public float getTextSize() {
        return mPaint.getTextSize();
    }

    /**
     * Sets the text color.
     * @param argb The color, in the form 0xAARRGGBB.
     */
    public void setTextColor(int argb) {
        mTextColor = argb;
        mPaint.setColor(argb);
        // A fade gradient is made from the text colour, so it is made again.
        if (mLinearGradient != null) {
            refreshLayout();
        }
    }

    /**
     * Returns the text color.
     * @return The text color in the form 0xAARRGGBB.
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Sets the maximum text width. Drawn text will be cut off beyond this width.
     * @param pixels The maximum text width, set to 0 to set no limit.
     */
    public void setTextMaxWidth(float pixels) {
        // Rounded up to whole pixels, for example 100.2 becomes 101. Only a change in that integer
        // triggers a relayout.
        int intPixels = (int) Math.ceil(pixels);
        if (intPixels != mMaxWidth) {
            mMaxWidth = intPixels;
            autoRefreshLayout();
        }
    }

    /**
     * Returns the maximum text width. Drawn text will be cut off beyond this width.
     * @return The maximum text width. 0 indicates no limit.
     */
    public int getTextMaxWidth() {
        return mMaxWidth;
    }

    /**
     *  Sets the maximum number of lines to draw.
     *  @param nbrLines The maximum number of lines to draw. 0 sets it to {@link #MAX_LINES_UNLIMITED},
     *  which means no limit
     */
    public void setTextMaxLines(int nbrLines) {
        // Negative values are treated as unlimited (0).
        if (nbrLines < 0) {
            nbrLines = MAX_LINES_UNLIMITED;
        }
        if (nbrLines != mMaxLines) {
            mMaxLines = nbrLines;
            // Anything other than exactly one line needs a real Layout. Going back to 1 does not
            // turn layouted text off again.
            if (nbrLines != 1) {
                setLayoutedTextEnabled(true);
            }
            autoRefreshLayout();
        }
    }

    /**
     * Sets the maximum number of lines to draw to {@link #MAX_LINES_UNLIMITED}.
     */
    public void setTextMaxLinesUnlimited() {
        setTextMaxLines(MAX_LINES_UNLIMITED);
    }

    /**
     * Returns the maximum number of lines to draw.
     * @return The maximum number of lines to draw. 0 indicates no limit.
     */
    public int getTextMaxLines() {
        return mMaxLines;
    }

    /**
     * Sets the text typeface and style. The typeface sets the properties of the text such as whether the font is serif or sans-serif.
     * See {@link #STYLE_BOLD}, {@link #STYLE_ITALIC} and {@link #STYLE_NORMAL} for more information.
     * @param typeface The typeface for the text. Can be null.
     * @param style The bitmask style indicating the desired font Typeface qualities.
     */
    public void setTextTypeface(Typeface typeface, int style) {
        // The bits requested by the caller. Whatever the resulting Typeface cannot provide itself
        // is simulated on the paint below.
        boolean wantBold = (style & STYLE_BOLD) != 0;
        boolean wantItalic = (style & STYLE_ITALIC) != 0;
        if (typeface != null) {
            typeface = Typeface.create(typeface, style);
        } else {
            // With no base typeface, the platform default for the style is used.
            typeface = Typeface.defaultFromStyle(style);
        }
        // Bold or italic is faked only when the Typeface does not already carry that style. This
        // avoids emboldening or skewing a font twice.
        int oldStyle = (typeface != null) ? typeface.getStyle() : 0;
        wantBold = wantBold && (oldStyle & Typeface.BOLD) == 0;
        wantItalic = wantItalic && (oldStyle & Typeface.ITALIC) == 0;
        mPaint.setFakeBoldText(wantBold);
        // A negative skew slants glyph tops to the right, imitating italic. Zero removes the
        // slant.
        mPaint.setTextSkewX(wantItalic ? -0.25f : 0f);
        setTextTypeface(typeface);
    }

    /**
     * Sets the text typeface. The typeface sets the properties of the text such as whether the font is serif or sans-serif.
     * @param typeface The typeface for the text, can be null
     */
    public void setTextTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        autoRefreshLayout();
    }

    /**
     * Returns the text typeface.
     * @return The typeface to use for the text, can be null.
     */
    public Typeface getTextTypeface() {
        return mPaint.getTypeface();
    }

    /**
     * Sets the text typeface style bitmask. The typeface sets the properties of the text such as whether the font is serif or sans-serif.
     * See {@link #STYLE_BOLD}, {@link #STYLE_ITALIC} and {@link #STYLE_NORMAL} for more information.
     * @param style The bitmask style indicating the desired font typeface qualities.
     */
    public void setTextTypefaceStyle(int style) {
        setTextTypeface(getTextTypeface(), style);
    }

    /**
     * Returns the text typeface style bitmask.
     * See {@link #STYLE_BOLD}, {@link #STYLE_ITALIC} and {@link #STYLE_NORMAL} for more information.
     * @return The bitmask style indicating the desired font Typeface qualities.
     */
    public int getTextTypefaceStyle() {
        // This throws if no typeface has been set on the paint, because getTypeface() then returns
        // null.
        return getTextTypeface().getStyle();
    }

    /**
     * If enabled, text is drawn using subpixel antialiasing.
     * @param enabled <code>true</code> to enable subpixel text rendering, <code>false</code> to disable subpixel text rendering.
     */
    public void setTextSubpixelRendering(boolean enabled) {
        mPaint.setSubpixelText(enabled);
    }

    /**
     * Returns <code>true</code> if subpixel text rendering is enabled, <code>false</code> if disabled.
     * @return <code>true</code> if subpixel text rendering is enabled, <code>false</code> if disabled.
     */
    public boolean isTextSubpixelRendering() {
        return mPaint.isSubpixelText();
    }

    /**
     * Scales the width of the text with the given scaling.
     * @param scaling The width scaling of the text.
     */
    public void setTextWidthScaling(float scaling) {
        mPaint.setTextScaleX(scaling);
        autoRefreshLayout();
    }

    /**
     * Indicates whether to use text layout or not.
     * @param enabled <code>true</code>: Text layout enabled
     * <code>false</code>: Text layout disabled
     */
    public void setLayoutedTextEnabled(boolean enabled) {
        mLayoutedTextEnabled = enabled;
        // Disabling drops the cached layout and metrics so the next refresh rebuilds from scratch.
        if (!enabled) {
            mTextLayout = null;
            mSavedLayoutMetrics = null;
        }
    }

    /**
     * Sets the layout alignment. See {@link android.text.Layout.Alignment}.
     * @param alignment The text layout alignment.
     */
    public void setLayoutAlignment(Layout.Alignment alignment) {
        mLayoutAlignment = alignment;
        autoRefreshLayout();
    }

    /**
     * Sets the line spacing of the text layout.
     * @param multiply The line spacing multiplier
     * @param add The line spacing extra space
     */
    public void setLayoutLineSpacing(float multiply, float add) {
        mLayoutLineSpacingMultiply = multiply;
        mLayoutLineSpacingAdd = add;
        autoRefreshLayout();
    }

    /**
     * Gives the text a shadow of the specified blur radius and distance from the text.
     * @param blurRadius Radius of the shadow
     * @param dx Horizontal offset of the shadow
     * @param dy Vertical offset of the shadow
     */
    public void setTextShadow(float blurRadius, float dx, float dy) {
        setTextShadow(blurRadius, dx, dy, 1f, 0);
    }

    /**
     * Gives the text a shadow of the specified blur radius, distance from the text and alpha.
     * @param blurRadius Radius of the shadow
     * @param dx Horizontal offset of the shadow
     * @param dy Vertical offset of the shadow
     * @param alpha Opacity between 0.0 (totally transparent) and 1.0 (totally opaque)
     */
    public void setTextShadow(float blurRadius, float dx, float dy, float alpha) {
        setTextShadow(blurRadius, dx, dy, alpha, 0);
    }

    /**
     * Gives the text a shadow of the specified blur radius, distance from the text, alpha and color.
     * @param blurRadius Radius of the shadow
     * @param dx Horizontal offset of the shadow
     * @param dy Vertical offset of the shadow
     * @param alpha Opacity between 0.0 (totally transparent) and 1.0 (totally opaque)
     * @param color The color of the shadow
     */
    public void setTextShadow(float blurRadius, float dx, float dy, float alpha, int color) {
        // Alpha 0..1 is mapped to 0..255 and replaces the alpha byte of color. For example, 0.5
        // gives 128, and the result is 0x80RRGGBB.
        int alphaInt = Math.round(alpha * 0xff);
        int colorInt = (alphaInt << 24) | (color & 0xffffff);
        mPaint.setShadowLayer(blurRadius, dx, dy, colorInt);
        if (mShadowPadding == null) {
            mShadowPadding = new RectF();
        }
        // The padding is half the blur on each side, grown or shrunk by the offset and never
        // negative. Example: blur 4 and dx 3 give distance 2, left 0 (2 - 3 < 0) and right 5.
        float distance = blurRadius * 0.5f;
        float left = (distance - dx) > 0 ? (distance - dx) : 0f;
        float top = (distance - dy) > 0 ? (distance - dy) : 0f;
        float right = (distance + dx) > 0 ? (distance + dx) : 0f;
        float bottom = (distance + dy) > 0 ? (distance + dy) : 0f;

        mShadowPadding.set(left, top, right, bottom);

        autoRefreshLayout();
    }

    /**
     * Enables/disables fading out the edge of text that is cut off by the maximum width.
     * @param enabled <code>true</code> to fade the cut-off edge.
     */
    public void setTextEdgeFade(boolean enabled) {
        mEdgeFade = enabled;
        autoRefreshLayout();
    }

    /**
     * Returns the text width scaling.
     * @return The text width scaling.
     */
    public float getTextWidthScaling() {
        return mPaint.getTextScaleX();
    }

    /**
     * Returns the distance from the top of the Label to the baseline of single-line text.
     * The baseline is where letters "line up", either the bottom of capital letters or just
     * above lowercase letters like x but below lowercase letters like y, which has a stem that hangs under the baseline.
     * For multi-line text the baseline positions of each line can be found using classes like
     * StaticLayout.
     * @return The distance from the top of the Label to the baseline of single-line text.
     */
    public float getBaselinePixels() {
        // ascent() is negative, so negating it gives the baseline's distance below the top of the
        // Label.
        return -mPaint.ascent();
    }

    /**
     * Returns the pivot position of the baseline.
     * @return The pivot position of the baseline.
     */
    public float getBaselinePivot() {
        // This is a fraction of the current height, so it is only meaningful after a layout has
        // given the Label a height.
        return getBaselinePixels() / getHeight();
    }

    /**
     * Returns the distance below the baseline from the bottom of the Label to the bottom of single-line text.
     * For multi-line text the descent positions of each line can be found using classes like
     * StaticLayout.
     * @return The distance below the baseline from the bottom of the Label to the bottom of single-line
     */
    public float getDescentPixels() {
        return mPaint.descent();
    }

    /**
     * Returns the centerline of the text in pixels.
     * The centerline is the average between the topline and baseline.
     * @return The centerline of the text in pixels.
     */
    public float getCenterlinePixels() {
        return 0.5f * (getToplinePixels() + getBaselinePixels());
    }

    /**
     * Returns the pivot position of the centerline.
     * @return The pivot position of the centerline.
     */
    public float getCenterlinePivot() {
        return getCenterlinePixels() / getHeight();
    }

    /**
     * Returns the distance from the top of the Label to the top of capital letters in single-line text.
     * For multi-line text the positions of each line can be found using classes like
     * StaticLayout.
     * @return The distance from the top of the Label to the top of capital letters in single-line text.
     */
    public float getToplinePixels() {
        // The measurement is cached until refreshLayout() or init() resets it to INVALID. Paint
        // changes made without a refresh are not reflected.
        if (mTopline == INVALID) {
            Rect b1 = new Rect();
            /* capital letters with marks above them */
            String markedCapitals = "\u00c5\u00c4\u1ef2\u00dd\u1ef8\u0134";
            mPaint.getTextBounds(markedCapitals, 0, markedCapitals.length(), b1);

            Rect b2 = new Rect();
            /* the same capital letters without marks */
            String plainCapitals = "AYJ";
            mPaint.getTextBounds(plainCapitals, 0, plainCapitals.length(), b2);
            // Both tops are negative offsets above the baseline. The difference is how far the
            // marked capitals reach above the plain capitals, which positions the top of capitals
            // relative to the Label's top.
            mTopline = b2.top - b1.top;
        }
        return mTopline;
    }

    /**
     * Returns the pivot position of the topline.
     * @return The pivot position of the topline.
     */
    public float getToplinePivot() {
        return getToplinePixels() / getHeight();
    }

    protected void autoRefreshLayout() {
        if (mAutoRefreshLayout) {
            refreshLayout();
        }
    }

    /**
     * Recalculates the Label's size and layout. Call this if you are using manual refresh mode.
     * @see #setAutoRefreshLayout
     */
    public void refreshLayout() {
        // Size, typeface or spacing may have changed, so the cached topline is invalidated first.
        mTopline = INVALID;
        if (mText.length() == 0) {
            // Empty text gets zero width but keeps one line of height, so vertical alignment stays
            // stable.
            setSize(0, calculateHeight());
        } else if (mLayoutedTextEnabled) {
            refreshLayoutedText();
        } else {
            refreshSimpleText();
        }
    }

    /**
     * Single-line path for String text only. When mMaxWidth is set and the text does not fit, it
     * records how many characters fit and prepares the fade gradient.
     */
    protected void refreshSimpleText() {
        // -1 means the whole string fits and is drawn untruncated.
        mNbrCharsToDraw = -1;
        float sizeWidth = mMaxWidth;

        if (mMaxWidth > 0) {
            // The cast relies on setText() routing every non-String text to the layouted path.
            int nbrChars = mPaint.breakText((String) mText, true, mMaxWidth, null);
            if (nbrChars < mText.length()) {
                mNbrCharsToDraw = nbrChars;
                if (mEdgeFade) {
                    // The paint colour is set to opaque white so the gradient shader alone
                    // supplies colour and alpha. The real colour is restored once the text fits
                    // again.
                    mPaint.setColor(0xffffffff);
                    if (isRtl(mText)) {
                        // For right-to-left text, the fade runs across the first text-size's worth
                        // of pixels at the left edge, from fully transparent (alpha byte cleared)
                        // to the text colour.
                        mLinearGradient = new LinearGradient(0, 0, getTextSize(), 0,
                            mTextColor&0xffffff, mTextColor, Shader.TileMode.CLAMP);
                    } else {
                        // For left-to-right text, the fade covers the last text-size's worth of
                        // pixels before mMaxWidth, going from the text colour to transparent.
                        mLinearGradient = new LinearGradient(mMaxWidth - getTextSize(), 0, mMaxWidth, 0,
                            mTextColor, mTextColor&0xffffff, Shader.TileMode.CLAMP);
                    }
                } else if (mLinearGradient != null) {
                    // The fade was turned off: the text is drawn in its own colour again.
                    mLinearGradient = null;
                    mPaint.setColor(mTextColor);
                }
            }
        }
        // The text fits or there is no width limit. The width comes from the real measurement, and
        // any earlier fade is removed.
        if (mNbrCharsToDraw == -1) {
            sizeWidth = mPaint.measureText((String) mText);
            if (mLinearGradient != null) {
                mLinearGradient = null;
                mPaint.setColor(mTextColor);
            }
        }

        // The line height is rounded to the nearest pixel here, while calculateHeight() rounds up.
        // The two can differ by one pixel.
        float sizeHeight = mPaint.descent() - mPaint.ascent();
        sizeHeight = Math.round(sizeHeight);

        if (mLayoutLineSpacingMultiply != 1f || mLayoutLineSpacingAdd != 0f) {
            // Same spacing rule as the layouts. Example: multiply 1.5 with a height of 20 gives
            // 30.5 + 0.5, truncated to 31.
            sizeHeight = (int) (mLayoutLineSpacingMultiply * sizeHeight + mLayoutLineSpacingAdd + 0.5f);
        }

        setSize(sizeWidth, sizeHeight);
    }

    @SuppressWarnings("deprecation")
    protected void refreshLayoutedText() {
        // Width of the text if it were laid out without wrapping, rounded up to whole pixels.
        int desiredWidth = (int) Math.ceil(Layout.getDesiredWidth(mText, (TextPaint) mPaint));
        int maxWidth;
        // A single line is laid out at its full desired width so it never wraps. mMaxWidth then
        // only limits the visible size and the fade.
        if (mMaxLines == 1) {
            maxWidth = desiredWidth;
        } else {
            maxWidth = mMaxWidth > 0 ? mMaxWidth : desiredWidth;
        }
        boolean needFade = false;
        float newWidth;

        // Spannable text can change after layout, so a DynamicLayout is used. The line limit is
        // applied by overriding getLineCount().
        if (mText instanceof Spannable) {
            mTextLayout = new DynamicLayout(mText, (TextPaint) mPaint, maxWidth, mLayoutAlignment, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd, false) {
                public int getLineCount() {
                    // Whenever mMaxLines is positive, this reports at most mMaxLines, so drawing
                    // and height stop at that many lines.
                    return mMaxLines > 0 ? Math.min(mMaxLines, super.getLineCount())
                            : super.getLineCount();
                }
            };
            if (mMaxWidth > 0 && desiredWidth > mMaxWidth) {
                newWidth = mMaxWidth;
                needFade = true;
            } else {
                newWidth = desiredWidth;
            }
            setSize(newWidth, mTextLayout.getHeight());
        } else {
            // Returns null when the text is not simple enough for a BoringLayout (for example,
            // when it contains line breaks).
            BoringLayout.Metrics layoutMetrics = getLayoutMetrics();
            // A BoringLayout is used for single-line text, or when the boring text already fits
            // within mMaxWidth. With mMaxWidth at 0, only single-line text takes this branch.
            if (mMaxLines == 1 || (layoutMetrics != null && layoutMetrics.width <= mMaxWidth)) {
                // Only reachable for single-line text that is not boring. It gets metrics built
                // from the paint so BoringLayout can still be used.
                if (layoutMetrics == null) {
                    layoutMetrics = new BoringLayout.Metrics();
                    layoutMetrics.width = desiredWidth;
                    layoutMetrics.ascent = (int) Math.ceil(mPaint.ascent());
                    layoutMetrics.descent = (int) Math.ceil(mPaint.descent());
                }

                // Reuses the previous BoringLayout instance instead of allocating a new one.
                if (mTextLayout instanceof BoringLayout) {
                    mTextLayout = ((BoringLayout) mTextLayout).replaceOrMake(mText, (TextPaint) mPaint,
                            maxWidth, Layout.Alignment.ALIGN_NORMAL, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd,
                            layoutMetrics, false);
                } else {
                    mTextLayout = BoringLayout.make(mText, (TextPaint) mPaint, maxWidth,
                            Layout.Alignment.ALIGN_NORMAL, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd,
                            layoutMetrics, false);
                }
                // Text wider than mMaxWidth is cut to it and faded.
                if (mMaxWidth > 0 && layoutMetrics.width > mMaxWidth) {
                    needFade = true;
                    newWidth = mMaxWidth;
                } else {
                    newWidth = layoutMetrics.width;
                }
                setSize(newWidth, mTextLayout.getHeight());
            } else {
                // Alignment is flipped when the text's direction differs from the layout
                // direction.
                Layout.Alignment alignment = getBiDiAlignment(getScene().getContext(), mLayoutAlignment, mText);
                // First pass: wrap at maxWidth only to find the widest line that will be shown.
                mTextLayout = new StaticLayout(mText, (TextPaint) mPaint, maxWidth, alignment,
                        mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd, false);
                int nrOfLines = mTextLayout.getLineCount();
                float maxLineWidth = 0;
                if (mMaxLines > 0 && mMaxLines < nrOfLines) {
                    nrOfLines = mMaxLines;
                }
                // Only lines within the limit count toward the width. Hidden lines do not widen
                // the Label.
                for (int i = 0; i < nrOfLines; i++) {
                    float size = mTextLayout.getLineMax(i);
                    if (size > maxLineWidth) {
                        maxLineWidth = size;
                    }
                }
                // Second pass: re-wrap at the widest visible line so the Label hugs the text.
                // Example: lines of 180 and 212.4 pixels within a 300-pixel limit give a width of
                // 213.
                maxLineWidth = (float) Math.ceil(maxLineWidth);
                mTextLayout = new StaticLayout(mText, (TextPaint) mPaint, (int) maxLineWidth,
                        alignment, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd, false);
                if (mMaxLines > 0) {
                    // StaticLayout has no public line limit here, so its line count is truncated
                    // through reflection.
                    setStaticLayoutMaxLines((StaticLayout) mTextLayout, mMaxLines);
                }
                setSize(maxLineWidth, mTextLayout.getHeight());
            }
        }
        // In the left-to-right case the gradient is placed from mMaxWidth, so it lands on the
        // right edge of the limited width.
        if (mEdgeFade && needFade) {
            int textColor = getTextColor();
            if (isRtl(mText)) {
                mLinearGradient = new LinearGradient(0, 0, getTextSize(), 0, textColor & 0xffffff, textColor,
                    Shader.TileMode.CLAMP);
            } else {
                mLinearGradient = new LinearGradient(mMaxWidth - getTextSize(), 0, mMaxWidth, 0, textColor,
                    textColor & 0xffffff, Shader.TileMode.CLAMP);
            }
            if (mText.length() == 0) {
                mTextLayout = null;
            }
        } else {
            // Clears any old gradient so a Label that now fits is drawn without a fade.
            mLinearGradient = null;
        }
    }

    /**
     * Height of one empty line, rounded up to whole pixels, with the same line spacing rule
     * applied as in refreshSimpleText().
     */
    public int calculateHeight() {
        float sizeHeight = mPaint.descent() - mPaint.ascent();
        sizeHeight = (float) Math.ceil(sizeHeight);
        if (mLayoutLineSpacingMultiply != 1f || mLayoutLineSpacingAdd != 0f) {
            sizeHeight = mLayoutLineSpacingMultiply * sizeHeight + mLayoutLineSpacingAdd + 0.5f;
        }
        return (int) sizeHeight;
    }

    private BoringLayout.Metrics getLayoutMetrics() {
        if (mSavedLayoutMetrics != null) {
            // Reset the reused metrics instance before BoringLayout.isBoring fills it in again.
            mSavedLayoutMetrics.top = 0;
            mSavedLayoutMetrics.ascent = 0;
            mSavedLayoutMetrics.descent = 0;
            mSavedLayoutMetrics.bottom = 0;
        }
        // BoringLayout.isBoring fills the passed instance or returns null. The result is kept so
        // the next call can reuse the same object.
        mSavedLayoutMetrics = BoringLayout.isBoring(mText, (TextPaint) mPaint, mSavedLayoutMetrics);
        return mSavedLayoutMetrics;
    }

    private static void setStaticLayoutMaxLines(StaticLayout staticLayout, int maxLines) {
        // This code sets a field using reflection. The reason is that Android StaticLayout does not contain a way
        // to retrieve or set the max line count.
        if (sFieldLineCount == null) {
            try {
                // Looked up once and cached in a static field for all Labels. If the lookup fails,
                // it is retried on the next call and the layout keeps all its lines.
                sFieldLineCount = StaticLayout.class.getDeclaredField("mLineCount");
                sFieldLineCount.setAccessible(true);
            } catch (NoSuchFieldException e) {
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.PlatformWarnings.reflectionAccessFailed();
                }
            }
        }
        if (sFieldLineCount != null) {
            try {
                // The count is only ever lowered, never raised above the lines the layout actually
                // built.
                sFieldLineCount.setInt(staticLayout, Math.min(staticLayout.getLineCount(), maxLines));
            } catch (IllegalArgumentException e) {
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.PlatformWarnings.reflectionAccessFailed();
                }
            } catch (IllegalAccessException e) {
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.PlatformWarnings.reflectionAccessFailed();
                }
            }
        }
    }

    /**
     * Creates the TextPaint used for drawing if there is none yet.
     */
    @Override
    public void prepareForDrawing() {
        if (mPaint == null) {
            // Anti-aliasing and bitmap filtering are requested only from API level 11. Earlier
            // levels use a default TextPaint.
            if (Build.VERSION.SDK_INT >= 11) {
                setPaint(new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG));
            } else {
                setPaint(new TextPaint());
            }
        }
    }

    private static Layout.Alignment getBiDiAlignment(Context context, Layout.Alignment originalAlignment, CharSequence text) {
        // Swaps ALIGN_NORMAL and ALIGN_OPPOSITE when the layout direction doesn't match the
        // direction of the text string.
        Layout.Alignment alignment = originalAlignment;
        // Layout direction is only queried on API level 17 and above. Below that, the requested
        // alignment is returned unchanged.
        if (Build.VERSION.SDK_INT >= 17) {
            boolean rtlLayout = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            boolean rtlText = isRtl(text);

            if (rtlLayout != rtlText) {
                // Centre alignment has no direction, so only NORMAL and OPPOSITE are swapped.
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                }
            }
        }
        return alignment;
    }

    /**
     * Draws the text.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mText.length() != 0) {
            if (mTextLayout != null) {
                // Only BoringLayouts get the fade shader. Whatever shader was on the paint is put
                // back afterwards so other drawing is not affected.
                if (mEdgeFade && mTextLayout instanceof BoringLayout) {
                    Shader shader = mPaint.getShader();
                    mPaint.setShader(mLinearGradient);
                    mTextLayout.draw(canvas);
                    mPaint.setShader(shader);
                } else {
                    mTextLayout.draw(canvas);
                }
            } else if (mNbrCharsToDraw < 0) {
                // The baseline is placed at -ascent so the top of the text sits at y = 0 of the
                // Label.
                canvas.drawText((String) mText, 0, -mPaint.ascent(), mPaint);
            } else if (mNbrCharsToDraw > 0) {
                if (mEdgeFade) {
                    Shader shader = mPaint.getShader();
                    mPaint.setShader(mLinearGradient);
                    canvas.drawText(mText, 0, mNbrCharsToDraw + 1, 0, -mPaint.ascent(), mPaint);
                    mPaint.setShader(shader);
                } else {
                    canvas.drawText(mText, 0, mNbrCharsToDraw, 0, -mPaint.ascent(), mPaint);
                }
            }
        } else if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.drawNull(this);
        }
    }

    @Override
    public String toShortString() {
        return super.toShortString()+ ": "+mText;
    }

    /**
     * The first strongly directional character decides. Neutral characters such as digits and
     * spaces are skipped, and text with no strong character counts as left-to-right.
     */
    protected static boolean isRtl(CharSequence text) {
        int nbrCharacters = text.length();
        for (int i = 0; i < nbrCharacters; i++) {
            switch (Character.getDirectionality(text.charAt(i))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    return true;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    return false;
            }
        }
        return false;
    }

    public static void alignText(Label myLabel, Label against) {
        myLabel.move(alignOffset(myLabel, against),0f);
    }

    /**
     * The offset grows linearly with the difference in text size and is rounded to whole pixels.
     * Equal sizes give 0.
     */
    public static int alignOffset(Label myLabel, Label against) {
        return Math.round((against.getTextSize()-myLabel.getTextSize())*0.096f);
    }
}
