package com.velnenor.flix.components;

import android.graphics.Typeface;
import android.os.Build;

/**
 * Describes styling properties for text.
 * <p>
 * Includes a large set of predefined common text appearances.
 * <p>
 * The predefined text appearances are:
 * {@link #DISPLAY4}, {@link #DISPLAY3}, {@link #DISPLAY2}, {@link #DISPLAY1},
 * {@link #HEADLINE},{@link #TITLE}, {@link #SUBHEAD}, {@link #BODY2}, {@link #BODY1},
 * {@link #CAPTION}, {@link #MENU}, {@link #BUTTON}.
 */
public final class TextAppearance {

    /**
     * Predefined text appearances.
     */
    public static final TextAppearance DISPLAY4, DISPLAY3, DISPLAY2, DISPLAY1, HEADLINE, TITLE,
            SUBHEAD, BODY2, BODY1, CAPTION, MENU, BUTTON;

    /**
     * Regular typeface suitable for most text.
     */
    public static final Typeface TYPEFACE_REGULAR;

    /**
     * Condensed typeface, suitable for situations where text layout needs to be tight.
     */
    public static final Typeface TYPEFACE_CONDENSED;

    /**
     * Light weight typeface, mostly appropriate for large text.
     */
    public static final Typeface TYPEFACE_LIGHT;

    /**
     * Medium weight typeface, more weighty than normal text but less than bold, suitable for
     * titles and controls.
     */
    public static final Typeface TYPEFACE_MEDIUM;
    
    protected static final Typeface DEFAULT_TEXT_TYPEFACE;
    /**
     * Sizes are in sp. The predefined appearances range from 12 (CAPTION) to 112 (DISPLAY4).
     */
    protected static final float DEFAULT_TEXT_SIZE_SP = 14;
    /**
     * Opaque white in ARGB, used when no color is given.
     */
    protected static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    
    static {
        TYPEFACE_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
        TYPEFACE_CONDENSED = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        TYPEFACE_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);

        if (Build.VERSION.SDK_INT <= 19) {
            // up to KitKat, medium weight is approximated with bold
            TYPEFACE_MEDIUM = Typeface.create(TYPEFACE_REGULAR, Typeface.BOLD);
        } else {
            // later versions have a medium weight font family
            TYPEFACE_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }

        DISPLAY4 = new TextAppearance(TYPEFACE_LIGHT, 112);
        DISPLAY3 = new TextAppearance(TYPEFACE_REGULAR, 56);
        DISPLAY2 = new TextAppearance(TYPEFACE_REGULAR, 45);
        DISPLAY1 = new TextAppearance(TYPEFACE_REGULAR, 34);
        HEADLINE = new TextAppearance(TYPEFACE_REGULAR, 24);
        TITLE = new TextAppearance(TYPEFACE_MEDIUM, 20);
        SUBHEAD = new TextAppearance(TYPEFACE_REGULAR, 16);
        BODY2 = new TextAppearance(TYPEFACE_MEDIUM, 14);
        BODY1 = new TextAppearance(TYPEFACE_REGULAR, 14);
        CAPTION = new TextAppearance(TYPEFACE_REGULAR, 12);
        MENU = new TextAppearance(TYPEFACE_MEDIUM, 14);
        BUTTON = new TextAppearance(TYPEFACE_MEDIUM, 14);
    }
    
    static {
        DEFAULT_TEXT_TYPEFACE = BODY1.getTypeface();
    }

    private Typeface mTypeface;
    private float mSize;
    private int mColor;

    /**
     * Create a text appearance with the specific properties.
     * @param typeface the {@link Typeface} to use
     * @param sizeSp the text size
     */
    public TextAppearance(Typeface typeface, float sizeSp) {
        this(typeface, sizeSp, DEFAULT_TEXT_COLOR);
    }

    /**
     * Create a text appearance with the specific properties.
     * @param typeface the {@link Typeface} to use
     * @param sizeSp the text size
     * @param color the text color
     */
    public TextAppearance(Typeface typeface, float sizeSp, int color) {
        mTypeface = typeface;
        mSize = sizeSp;
        mColor = color;
    }
    
    /**
     * Get the Typeface.
     * @return the Typeface
     */
    public Typeface getTypeface() {
        return mTypeface;
    };
    
    /**
     * Get the text size.
     * @return the text size
     */
    public float getSize() {
        return mSize;
    }
    
    /**
     * Get the text color.
     * @return the text color
     */
    public int getColor() {
        return mColor;
    }
}
