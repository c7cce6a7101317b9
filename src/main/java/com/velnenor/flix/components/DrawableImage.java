package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * A component that draws a {@link Drawable} image. The easiest way to use
 * this component is to create it with a drawable resource id. The drawable can
 * for example be a simple bitmap in the res/drawable-nodpi directory,
 * or it can be an XML drawable.
 * <p>
 * For example, the NinePatchDrawable can be used to show scaled bitmaps that
 * can be defined to stretch without distorting its borders. This works very
 * well with 9-patch bitmaps made with the Android SDK tool draw9patch.
 * <p>
 * Usage example:
 * <pre>
 * {@code
 * DrawableImage image = new DrawableImage(scene, R.drawable.drawable_id);
 * image.setSizeToDrawable();
 * }
 * </pre>
 */
public class DrawableImage extends Component {

    protected Drawable mDrawable;
    protected boolean mAutoSizeToDrawable;

    /**
     * Creates a drawable image within the given scene.
     * @param scene the scene where to put this drawable.
     */
    public DrawableImage(Scene scene) {
        this(scene, null);
    }

    /**
     * Creates a drawable image within the given scene and draws the given
     * drawable.
     * @param scene the scene where to put this drawable.
     * @param drawable the drawable for this image.
     */
    public DrawableImage(Scene scene, Drawable drawable) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToDrawable(true);
        setDrawable(drawable);
    }

    /**
     * Creates a drawable image within the given scene and draws the drawable
     * for the given resource id.
     * @param scene the scene where to put this drawable.
     * @param drawableId the drawable resource id for this image.
     */
    public DrawableImage(Scene scene, int drawableId) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToDrawable(true);
        setDrawable(drawableId);
    }

    /**
     * Sets the drawable to draw in this image. If {@link #setAutoSizeToDrawable(boolean)} is
     * enabled, the drawable size is set to the size for this image. 
     * @param drawable the drawable to draw.
     */
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        // With auto-size on, clearing the drawable collapses the component to 0 x 0. A drawable
        // with no intrinsic size (-1), such as a colour, keeps the component's size.
        if (mAutoSizeToDrawable) {
            if (mDrawable != null) {
                if (mDrawable.getIntrinsicWidth() >= 0 && mDrawable.getIntrinsicHeight() >= 0) {
                    setSizeToDrawable();
                }
            } else {
                setSize(0, 0);
            }
        }
        updateImageBounds();
    }

    /**
     * If passing a drawableId of 0, it will have the same effect as 
     * {@link #setDrawable(Drawable)} with a null-drawable.
     * @param drawableId the drawable resource id to draw.
     * @see #setDrawable(Drawable)
     */
    public void setDrawable(int drawableId) {
        if (drawableId == 0) {
            setDrawable((Drawable)null);
        } else {
            // A context is needed to resolve the resource. Id 0 skips this path, so it works
            // without one.
            assertContext();
            setDrawable(decodeResource(mScene.getContext().getResources(), drawableId, 0));
        }
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Sets the size for this image to the intrinsic size of the drawable.
     */
    public void setSizeToDrawable() {
        // Throws NullPointerException when no drawable is set. Drawables with no intrinsic size
        // report -1.
        setSize(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        updateImageBounds();
    }

    /**
     * When enabled, this component makes sure the size of this component is
     * updated to the drawable size every time the drawable changes with
     * {@link #setDrawable(Drawable)}. Default value is true.
     * @param autoSizeToDrawable true to auto size this component.
     */
    public void setAutoSizeToDrawable(boolean autoSizeToDrawable) {
        mAutoSizeToDrawable = autoSizeToDrawable;
    }

    protected void updateImageBounds() {
        // With no drawable, nothing holds bounds. A drawable set later gets bounds from
        // setDrawable.
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, Math.round(mWidth), Math.round(mHeight));
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (mDrawable != null) {
            // Below half of one 8-bit alpha step the drawable is fully transparent
            if (alpha < 0.0019607844f) {
                mDrawable.setAlpha(0);
                mTransparent = true;
            } else {
                mDrawable.setAlpha(Math.round(alpha * 255f));
                mTransparent = false;
            }
            // Listeners hear about the change only while a drawable exists, because the alpha is
            // stored in the drawable itself.
            if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
                mComponentListeners.notifyAlphaChanged(this, alpha);
            }
        }
    }

    @Override
    public float getAlpha() {
        // The value reads back quantised to 1/255 steps and may differ from what was passed to
        // setAlpha.
        return mDrawable != null ? mDrawable.getAlpha() * (1f / 255f) : 0;
    }

    @Override
    public void prepareForDrawing() {
        mPreparedForDrawing = true;
        mTransparent = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        } else {
            if (FlixConfiguration.sDebugEnabled) {
                FlixUsageWarnings.ComponentWarnings.drawNull(this);
            }
        }
    }

    /**
     * Can be overridden to decode from resource id to Drawable in another manner.
     * @param resources the resource to decode the id from.
     * @param id the resource id for the drawable to load.
     * @param density Pass 0 to use the density of the application, can be set
     * to other values to load a drawable for another density.
     * @return the drawable for the resource id.
     */
    protected Drawable decodeResource(Resources resources, int id, int density) {
        Drawable drawable;
        // Density 0 selects the application density. Any other value loads the resource variant
        // for that density.
        if (density != 0) {
            drawable = resources.getDrawableForDensity(id, density);
        } else {
            drawable = resources.getDrawable(id);
        }
        // Turns a null drawable into an exception that names the id in hex.
        if (drawable == null) {
            throw new IllegalArgumentException("Invalid drawable resource: 0x"
                    + Integer.toHexString(id));
        }
        return drawable;
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mDrawable;
    }

}
