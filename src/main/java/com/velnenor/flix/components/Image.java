package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.util.BitmapCache;

/**
 * A component that has a bitmap as its content.
 */
public class Image extends Component implements Component.BitmapComponent {

    protected Bitmap mBitmap;
    protected Rect mBitmapSourceBounds;
    protected RectF mImageBounds;
    protected int mResId;
    protected boolean mAutoSizeToBitmap;
    protected boolean mCached;

    public Image(Scene scene) {
        this(scene, (Bitmap)null);
    }

    public Image(Scene scene, Bitmap bitmap) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(bitmap);
    }

    public Image(Scene scene, int resId) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(resId);
    }

    public Image(Scene scene, int resId, BitmapFactory.Options options) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(resId, options);
    }

    public void setBitmap(Bitmap bitmap) {
        mResId = 0;
        // A directly supplied bitmap has no resource id, so it is marked as cached, which stops
        // cacheBitmapIfAbsent from storing it.
        mCached = true;
        setNewBitmap(bitmap);
    }

    public void setBitmap(int resId) {
        setBitmap(resId, null);
    }

    /**
     * @see BitmapFactory#decodeResource(Resources, int, BitmapFactory.Options)
     */
    public void setBitmap(int resId, BitmapFactory.Options options) {
        // Resource id 0 is treated as clearing the bitmap, the same as setting null.
        if (resId == 0) {
            setBitmap((Bitmap)null);
        } else {
            assertContext();
            mResId = resId;
            // A cache hit skips decoding; mResId must be assigned first because the lookup key is
            // read from it.
            Bitmap bitmap = getResourceFromCache(mScene);
            if (bitmap != null) {
                mCached = true;
            } else {
                Resources res = mScene.getContext().getResources();
                bitmap = decodeResource(res, resId, options);
                // A freshly decoded bitmap is not in the cache yet, so cacheBitmapIfAbsent will
                // still add it.
                mCached = false;
            }
            setNewBitmap(bitmap);
        }
    }

    private void setNewBitmap(Bitmap newBitmap) {
        mBitmap = newBitmap;
        if (mAutoSizeToBitmap) {
            if (mBitmap != null) {
                setSizeToBitmap();
            } else {
                // With auto sizing on, clearing the bitmap shrinks the component to 0 by 0.
                setSize(0f, 0f);
            }
        }
        updateImageBounds();
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Sets the size of this image so that it will match its bitmap size.
     * A bitmap must be set before calling this. Call this method again if you want
     * to change the bitmap size without calling setBitmap().
     */
    public void setSizeToBitmap() {
        // Throws if no bitmap is set.
        setSize(mBitmap.getWidth(), mBitmap.getHeight());
    }

    /**
     * Sets the size of the component.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        updateImageBounds();
    }

    /**
     * The component size will be set to the size of the new bitmap when changing bitmap.
     * This option is set to true by default. If you want to control scaling manually, you'll
     * probably want to set it to false.
     */
    public void setAutoSizeToBitmap(boolean sizeToNewBitmaps) {
        mAutoSizeToBitmap = sizeToNewBitmaps;
    }

    /**
     * Sets the bounds of the bitmap to be visible.
     * The default behaviour of the Image component is to draw the entire bitmap.
     * When the bitmap source bounds are set, only the specified portion of the bitmap will be
     * drawn.
     * 
     * @see #setBitmapSourceBounds(Rect)
     */
    public void setBitmapSourceBounds(int left, int top, int right, int bottom) {
        setBitmapSourceBounds(new Rect(left, top, right, bottom));
    }

    /**
     * Sets the bounds of the bitmap to be visible.
     * The default behaviour of the Image component is to draw the entire bitmap.
     * When the bitmap source bounds are set, only the specified portion of the bitmap will be
     * drawn.
     * 
     * @param bitmapSourceBounds the bitmap bounds
     */
    public void setBitmapSourceBounds(Rect bitmapSourceBounds) {
        mBitmapSourceBounds = bitmapSourceBounds;
        // Source bounds are drawn through the rect overload of drawBitmap, so a destination rect
        // sized to the component has to exist.
        if (mImageBounds == null) {
            mImageBounds = new RectF(0f, 0f, mWidth, mHeight);
        }
    }

    /**
     * Verifies that the image bounds match the size of the component.
     */
    protected void updateImageBounds() {
        // A destination rect is needed whenever the component size differs from the bitmap size,
        // so the bitmap is scaled to fill it. Example: a 50x50 bitmap on a 100x100 component is
        // drawn at twice its size. Source bounds need one sized to the component as well.
        if (mBitmapSourceBounds != null || (mBitmap != null
                && (mWidth != mBitmap.getWidth() || mHeight != mBitmap.getHeight()))) {
            // Image size and bitmap size don't match, or source bounds are set
            // We need an image bounds rect for scaling
            if (mImageBounds == null) {
                mImageBounds = new RectF(0f, 0f, mWidth, mHeight);
            } else {
                mImageBounds.set(0f, 0f, mWidth, mHeight);
            }
        } else if (mBitmapSourceBounds == null) {
            // Image size and bitmap size do match and the source bounds haven't been specified
            // No need for image bounds
            mImageBounds = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            if (mImageBounds != null) {
                canvas.drawBitmap(mBitmap, mBitmapSourceBounds, mImageBounds, mPaint);
            } else {
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            }
        } else
            if (FlixConfiguration.sDebugEnabled) FlixUsageWarnings.ComponentWarnings.drawNull(this);
    }

    /**
     * Adds the specified resource id to the cache, forcibly replacing any previous entry.
     */
    public void cacheBitmap() {
        // Replaces any existing cache entry for mResId; throws if the scene has no bitmap cache.
        cacheResource(false);
        mCached = true;
    }

    /**
     * Adds the specified resource id to the cache, retaining any existing image if already present.
     */
    public void cacheBitmapIfAbsent() {
        if (!mCached) {
            cacheResource(true);
            mCached = true;
        }
    }

    /**
     * Removes the specified resource id from the cache.
     */
    public void uncacheBitmap() {
        // Only resource-backed images have a cache key; images set from a Bitmap are left
        // untouched.
        if (mResId != 0) {
            BitmapCache bitmapCache = getScene().getBitmapCache();
            if (bitmapCache != null) {
                bitmapCache.remove(mResId);
            }
            mCached = false;
        }
    }

    /**
     * @param ifAbsent true if the resource should only be cached if it is not already there
     */
    protected void cacheResource(boolean ifAbsent) {
        if (mResId != 0) {
            BitmapCache bitmapCache = getScene().getBitmapCache();
            // Caching needs a configured cache, so this fails loudly instead of silently skipping.
            if (bitmapCache == null) throw new IllegalStateException(
                    "Bitmap cache not set up. Use Scene.setBitmapCache()");
            if (ifAbsent) bitmapCache.putIfAbsent(mResId, mBitmap);
            else bitmapCache.put(mResId, mBitmap);
        }
    }

    /**
     * Retrieves the corresponding bitmap from the cache if present.
     *
     * @param scene the scene
     * @return the resource if available, otherwise null
     */
    protected Bitmap getResourceFromCache(Scene scene) {
        BitmapCache bitmapCache = scene.getBitmapCache();
        return bitmapCache != null ? bitmapCache.get(mResId) : null;
    }

    /**
     * @see BitmapFactory#decodeResource(Resources, int, BitmapFactory.Options)
     */
    protected Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // A null result from decoding is rejected here, so resource-loaded images always have a
        // bitmap.
        if (bitmap == null) throw new IllegalArgumentException(
                "Invalid bitmap resource: 0x" + Integer.toHexString(resId));
        return bitmap;
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mBitmap;
    }
}
