package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.util.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image component drawing a stretchable nine-patch (9-patch) image.
 * <p>
 * <b>Nine-patch padding</b><br>
 * The nine-patch padding marks an inner area of the image that can be used to position content.
 * It is applied as the inner margin of the component.
 * <p>
 * The following methods can be used to work with the nine-patch padding:
 * <ul>
 * <li>{@link #setContentSize(float, float)} - sets the size of the component to the given
 * size + the padding of the nine-patch.</li>
 * <li>{@link #getContentWidth()} and {@link #getContentHeight()} - return the size of the
 * component minus the padding.</li>
 * <li>{@link #setNinePatch(NinePatch, Rect)} and the constructor - accept a padding rect for a
 * custom nine-patch.</li>
 * <li>{@link #setBitmap(Bitmap)} and {@link #setBitmap(Bitmap, byte[])} - create the nine-patch
 * from the bitmap and read the padding from the nine-patch chunk.</li>
 * </ul>
 * <p>
 * If {@link #setAutoSizeToBitmap(boolean)} is set to true, {@link #setNinePatch(NinePatch, Rect)}
 * will set the component size to the nine-patch size, which is equal to
 * {@link NinePatch#getWidth()} and {@link NinePatch#getHeight()}.
 */
public class NinePatchImage extends Component implements Component.BitmapComponent {

    /** Resource id used as key when caching the bitmap. */
    protected int mResId;

    /** The source bitmap of the nine-patch. */
    protected Bitmap mBitmap;

    /** The byte-chunk data for the nine-patch. */
    protected byte[] mNinePatchChunk;

    /** The nine-patch padding information used to position content onto the nine-patch. */
    protected Rect mNinePatchPadding;

    /** The NinePatch to be drawn. */
    protected NinePatch mNinePatch;

    /** Used for drawing the nine-patch. */
    protected RectF mDrawingRect;

    /** If true the dimensions of the image will be set to the nine-patch width and height. */
    protected boolean mAutoSizeToBitmap;

    /** Whether the bitmap has been taken from or put into the bitmap cache. */
    protected boolean mCached;

    /**
     * Creates a new NinePatchImage component with no image bitmap set.
     *
     * @param scene Scene tree to place the nine-patch image component within.
     */
    public NinePatchImage(Scene scene) {
        // Resource id 0 means no bitmap; setBitmap(int) treats it as a clear.
        this(scene, 0);
    }

    /**
     * Creates a new NinePatchImage component from the specified Android resource id.
     *
     * @param scene Scene tree to place the nine-patch image component within.
     * @param resId Android resource id for the nine-patch bitmap.
     */
    public NinePatchImage(Scene scene, int resId) {
        super(scene);
        init();
        setBitmap(resId);
    }

    /**
     * Creates a new NinePatchImage component from the specified bitmap. Uses the nine-patch
     * chunk of the bitmap.
     *
     * @param scene Scene tree to place the nine-patch image component within.
     * @param ninePatchBitmap Nine-patch bitmap image.
     */
    public NinePatchImage(Scene scene, Bitmap ninePatchBitmap) {
        super(scene);
        init();
        setBitmap(ninePatchBitmap);
    }

    /**
     * Creates a new NinePatchImage component from the specified bitmap and nine-patch byte chunk.
     *
     * @param scene Scene tree to place the nine-patch image component within.
     * @param ninePatchBitmap Bitmap nine-patch image.
     * @param ninePatchChunk The byte chunk that describes how the nine-patch can be stretched.
     */
    public NinePatchImage(Scene scene, Bitmap ninePatchBitmap, byte[] ninePatchChunk) {
        super(scene);
        init();
        setBitmap(ninePatchBitmap, ninePatchChunk);
    }

    /**
     * Creates a new NinePatchImage component with the specified nine-patch.
     *
     * @param scene Scene tree to place the nine-patch image component within.
     * @param ninePatch The nine-patch.
     * @param ninePatchPadding Padding rect for the nine-patch.
     */
    public NinePatchImage(Scene scene, NinePatch ninePatch, Rect ninePatchPadding) {
        super(scene);
        init();
        setNinePatch(ninePatch, ninePatchPadding);
    }

    /**
     * The common initializer used by different constructors.
     */
    private void init() {
        prepareForDrawing();
        mDrawingRect = new RectF();
        mNinePatchPadding = new Rect();
    }

    /**
     * Sets whether or not the image should have its dimension set automatically to fit the
     * dimension of the nine-patch.
     *
     * @param enabled <code>true</code> to enable auto fit or <code>false</code> to disable it.
     */
    public void setAutoSizeToBitmap(boolean enabled) {
        mAutoSizeToBitmap = enabled;
    }

    /**
     * Sets a nine-patch bitmap using the nine-patch chunk included with the bitmap.
     * This is the same as calling <code>setBitmap(ninePatchBitmap, null)</code>.
     *
     * @param ninePatchBitmap Nine-patch bitmap image.
     * @throws IllegalArgumentException if the bitmap has no valid nine-patch chunk.
     */
    public void setBitmap(Bitmap ninePatchBitmap) {
        setBitmap(ninePatchBitmap, null);
    }

    /**
     * Sets a nine-patch bitmap.
     * <p>
     * If the nine-patch chunk is null, {@link Bitmap#getNinePatchChunk()} will be used.
     *
     * @param ninePatchBitmap Bitmap nine-patch image.
     * @param ninePatchChunk The byte chunk that describes how the nine-patch can be stretched.
     */
    public void setBitmap(Bitmap ninePatchBitmap, byte[] ninePatchChunk) {
        // A bitmap set directly has no resource id, so it is never put in or taken out of the
        // cache by id.
        mResId = 0;
        mCached = false;
        setNewBitmap(ninePatchBitmap, ninePatchChunk);
    }

    /**
     * Loads a nine-patch bitmap from the resource id using the context of the containing scene.
     * If the bitmap for the resource id is held in the bitmap cache, the cached bitmap is used.
     *
     * @param resId Resource id, or 0 to clear the bitmap.
     */
    public void setBitmap(int resId) {
        if (resId == 0) {
            mResId = 0;
            mCached = false;
            setNewBitmap(null, null);
        } else {
            assertContext();
            mResId = resId;
            Rect padding;
            Bitmap bitmap;
            BitmapCache.BitmapData data = getResourceFromCache(getScene());
            // Only cache entries made by this class carry the padding; any other entry under the
            // same id is ignored and the resource is decoded again.
            if (data != null && data instanceof NinePatchBitmapData) {
                bitmap = data.getBitmap();
                padding = ((NinePatchBitmapData) data).getNinePatchPadding();
                mCached = true;
            } else {
                padding = new Rect();
                Resources res = getScene().getContext().getResources();
                bitmap = decodeNinePatch(res, resId, padding);
                mCached = false;
            }
            // decodeNinePatch throws instead of returning null, so a miss here only comes from the
            // cache.
            if (bitmap != null) {
                setNewBitmap(bitmap, null);
            }
        }
    }

    /**
     * Sets the specified bitmap as a nine-patch by creating a nine-patch chunk for it.
     * This is the same as calling <code>setBitmapToNinePatch(bitmap, fixedLeft, fixedTop,
     * fixedRight, fixedBottom, false, false, null)</code>.
     *
     * @param bitmap the bitmap to use as nine-patch.
     * @param fixedLeft width of the non-stretched left part.
     * @param fixedTop height of the non-stretched top part.
     * @param fixedRight width of the non-stretched right part.
     * @param fixedBottom height of the non-stretched bottom part.
     */
    public void setBitmapToNinePatch(Bitmap bitmap, int fixedLeft, int fixedTop,
            int fixedRight, int fixedBottom) {
        setBitmapToNinePatch(bitmap, fixedLeft, fixedTop, fixedRight, fixedBottom,
                false, false, null);
    }

    /**
     * Sets the specified bitmap as a nine-patch by creating a nine-patch chunk for it.
     * This is the same as calling <code>setBitmapToNinePatch(bitmap, fixedLeft, fixedTop,
     * fixedRight, fixedBottom, false, false, ninePatchPadding)</code>.
     *
     * @param bitmap the bitmap to use as nine-patch.
     * @param fixedLeft width of the non-stretched left part.
     * @param fixedTop height of the non-stretched top part.
     * @param fixedRight width of the non-stretched right part.
     * @param fixedBottom height of the non-stretched bottom part.
     * @param ninePatchPadding the padding rect for the nine-patch. If null the padding will be 0.
     */
    public void setBitmapToNinePatch(Bitmap bitmap, int fixedLeft, int fixedTop,
            int fixedRight, int fixedBottom, Rect ninePatchPadding) {
        setBitmapToNinePatch(bitmap, fixedLeft, fixedTop, fixedRight, fixedBottom,
                false, false, ninePatchPadding);
    }

    /**
     * Sets the specified bitmap as a nine-patch by creating a nine-patch chunk for it.
     * This is the same as calling <code>setBitmapToNinePatch(bitmap, fixedLeft, fixedTop,
     * fixedRight, fixedBottom, transparentEdges, transparentCenter, null)</code>.
     *
     * @param bitmap the bitmap to use as nine-patch.
     * @param fixedLeft width of the non-stretched left part.
     * @param fixedTop height of the non-stretched top part.
     * @param fixedRight width of the non-stretched right part.
     * @param fixedBottom height of the non-stretched bottom part.
     * @param transparentEdges if true the edge and corner regions are marked as transparent.
     * @param transparentCenter if true the center region is marked as transparent.
     */
    public void setBitmapToNinePatch(Bitmap bitmap, int fixedLeft, int fixedTop,
            int fixedRight, int fixedBottom, boolean transparentEdges, boolean transparentCenter) {
        setBitmapToNinePatch(bitmap, fixedLeft, fixedTop, fixedRight, fixedBottom,
                transparentEdges, transparentCenter, null);
    }

    /**
     * Sets the specified bitmap as a nine-patch by creating a nine-patch chunk for it.
     * <p>
     * The nine-patch padding rect is used when positioning content on the image.
     *
     * @param bitmap the bitmap to use as nine-patch.
     * @param fixedLeft width of the non-stretched left part.
     * @param fixedTop height of the non-stretched top part.
     * @param fixedRight width of the non-stretched right part.
     * @param fixedBottom height of the non-stretched bottom part.
     * @param transparentEdges if true the edge and corner regions are marked as transparent.
     * @param transparentCenter if true the center region is marked as transparent.
     * @param ninePatchPadding the padding rect for the nine-patch. If null the padding will be 0.
     */
    public void setBitmapToNinePatch(Bitmap bitmap, int fixedLeft, int fixedTop, int fixedRight,
            int fixedBottom, boolean transparentEdges, boolean transparentCenter,
            Rect ninePatchPadding) {
        mResId = 0;
        mCached = false;
        // The chunk takes stretch start and end positions, so the fixed right and bottom sizes
        // become offsets from the far edge. Example: width 20 with fixedRight 5 gives a stretch
        // end of 15.
        byte[] chunk = createNinePatchChunk(fixedLeft, bitmap.getWidth() - fixedRight,
                fixedTop, bitmap.getHeight() - fixedBottom, transparentEdges, transparentCenter,
                ninePatchPadding);
        setNewBitmap(bitmap, chunk);
    }

    /**
     * Sets the bitmap from specific bitmap and nine-patch chunk.
     * <p>
     * If no nine-patch chunk is specified {@link Bitmap#getNinePatchChunk()} will be used.
     *
     * @param ninePatchBitmap Bitmap image to map nine-patch image on.
     * @param ninePatchChunk Chunk describing the drawing of the nine-patch image. Can be null.
     * @throws IllegalArgumentException if the chunk is not a valid nine-patch chunk.
     */
    private void setNewBitmap(Bitmap ninePatchBitmap, byte[] ninePatchChunk) {
        mBitmap = ninePatchBitmap;
        if (mBitmap != null) {
            // A null chunk falls back to the chunk embedded in the bitmap; a bitmap without one
            // throws below.
            mNinePatchChunk = ninePatchChunk == null ? ninePatchBitmap.getNinePatchChunk()
                    : ninePatchChunk;
            if (NinePatch.isNinePatchChunk(mNinePatchChunk)) {
                NinePatch ninePatch = new NinePatch(ninePatchBitmap, mNinePatchChunk, null);
                // The padding is read back out of the chunk into the existing rect, so it matches
                // what the chunk says.
                Rect ninePadding = decodeNinePatchPadding(mNinePatchChunk, mNinePatchPadding);
                setNinePatch(ninePatch, ninePadding);
            } else {
                throw new IllegalArgumentException("Bitmap is not a nine-patch");
            }
        } else {
            mNinePatchChunk = null;
            // Clearing drops the old nine-patch object, so onDraw draws nothing.
            mNinePatch = null;
            mNinePatchPadding.setEmpty();
            if (mAutoSizeToBitmap) {
                setSize(0f, 0f);
            }
        }
    }

    /**
     * Sets the nine-patch of the component directly.
     * <p>
     * The padding is used as inner margin of the component. A <code>null</code> padding gives an
     * inner margin of 0.
     *
     * @param ninePatch Nine-patch.
     * @param ninePatchPadding Padding rect for the nine-patch.
     */
    public void setNinePatch(NinePatch ninePatch, Rect ninePatchPadding) {
        mNinePatch = ninePatch;
        // The nine-patch shares this component's paint, so color filter, alpha and filtering set
        // on the component apply to it.
        mNinePatch.setPaint(mPaint);
        setNinePatchPadding(ninePatchPadding);
        if (mAutoSizeToBitmap) {
            // Auto size uses the nine-patch's own size, which includes its padding.
            setSize(ninePatch.getWidth(), ninePatch.getHeight());
        }
    }

    /**
     * Returns the currently set nine-patch bitmap image.
     *
     * @return Nine-patch bitmap image.
     */
    public Bitmap getNinePatchBitmap() {
        return mBitmap;
    }

    /**
     * Returns the currently set nine-patch bitmap image.
     *
     * @return Nine-patch bitmap image.
     */
    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Returns a copy of the nine-patch padding.
     * <p>
     * The padding is used to mark an inner area of the nine-patch that can be used to position
     * content onto the nine-patch. This area is not clipped from the actual bitmap.
     *
     * @return A new rect with the nine-patch padding.
     * @see #getNinePatchPadding(Rect)
     * @see #getContentWidth()
     * @see #getContentHeight()
     * @see #setContentSize(float, float)
     */
    public Rect getNinePatchPadding() {
        return getNinePatchPadding(null);
    }

    /**
     * Copies the nine-patch padding rect into the specified {@link Rect}.
     * <p>
     * The padding is used to mark an inner area of the nine-patch that can be used to position
     * content onto the nine-patch. This area is not clipped from the actual bitmap.
     *
     * @param outPadding If supplied, the outPadding will contain a copy of the nine-patch
     *            padding rect. If null a new {@link Rect} object will be returned.
     * @return The rect holding the copy of the nine-patch padding.
     * @see #getNinePatchPadding()
     * @see #getContentWidth()
     * @see #getContentHeight()
     * @see #setContentSize(float, float)
     */
    public Rect getNinePatchPadding(Rect outPadding) {
        if (outPadding != null) {
            outPadding.set(mNinePatchPadding);
        } else {
            // A copy is returned so callers cannot change the padding used for layout.
            outPadding = new Rect(mNinePatchPadding);
        }
        return outPadding;
    }

    /**
     * Returns a copy of the nine-patch chunk that has been set via a bitmap.
     * If a nine-patch has been set using {@link #setNinePatch(NinePatch, Rect)} rather than
     * a bitmap, the chunk might be <code>null</code>.
     *
     * @return The nine-patch chunk in native format. See {@link NinePatch}.
     */
    public byte[] getNinePatchChunk() {
        byte[] ninePatchChunk = null;
        if (mNinePatchChunk != null) {
            ninePatchChunk = new byte[mNinePatchChunk.length];
            System.arraycopy(mNinePatchChunk, 0, ninePatchChunk, 0, ninePatchChunk.length);
        }
        return ninePatchChunk;
    }

    /**
     * Sets the size of the component to the content size plus the nine-patch padding.
     *
     * @param width The content width.
     * @param height The content height.
     * @see #getNinePatchPadding()
     * @see #getContentWidth()
     * @see #getContentHeight()
     */
    public void setContentSize(float width, float height) {
        // Example: padding 4 on each side and content width 10 gives a component width of 18.
        setSize(mNinePatchPadding.left + width + mNinePatchPadding.right,
                mNinePatchPadding.top + height + mNinePatchPadding.bottom);
    }

    /**
     * The content width of the image, the width minus the left and right nine-patch padding.
     *
     * @return The nine-patch content width.
     * @see #setContentSize(float, float)
     * @see #getContentHeight()
     * @see #getNinePatchPadding()
     */
    public float getContentWidth() {
        return mWidth - (mNinePatchPadding.left + mNinePatchPadding.right);
    }

    /**
     * The content height of the image, the height minus the top and bottom nine-patch padding.
     *
     * @return The nine-patch content height.
     * @see #setContentSize(float, float)
     * @see #getContentWidth()
     * @see #getNinePatchPadding()
     */
    public float getContentHeight() {
        return mHeight - (mNinePatchPadding.top + mNinePatchPadding.bottom);
    }

    @Override
    public void setPaint(Paint paint) {
        super.setPaint(paint);
        if (mNinePatch != null) {
            // setPaint may replace mPaint, so the nine-patch has to be pointed at the new paint.
            mNinePatch.setPaint(mPaint);
        }
    }

    /**
     * Sets the nine-patch padding of the component and uses it as inner margin. A
     * <code>null</code> padding gives an inner margin of 0.
     *
     * @param ninePatchPadding A padding Rect for the nine-patch.
     */
    protected void setNinePatchPadding(Rect ninePatchPadding) {
        // The padding is copied into this component's own rect, which is never null.
        if (ninePatchPadding != null) {
            setInnerMargin(ninePatchPadding.left, ninePatchPadding.top,
                    ninePatchPadding.right, ninePatchPadding.bottom);
            mNinePatchPadding.set(ninePatchPadding);
        } else {
            setInnerMargin(0, 0, 0, 0);
            mNinePatchPadding.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mNinePatch != null) {
            // The nine-patch is stretched over the whole component size, padding included.
            mDrawingRect.set(0, 0, mWidth, mHeight);
            mNinePatch.draw(canvas, mDrawingRect);
        } else if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.drawNull(this);
        }
    }

    /**
     * Explicitly cache this nine-patch bitmap image by its resource id.
     * <p>
     * The bitmap is only put in the cache if it was set using a resource id.
     *
     * @see #cacheBitmapIfAbsent()
     */
    public void cacheBitmap() {
        cacheResource(false);
        mCached = true;
    }

    /**
     * Explicitly cache this nine-patch bitmap by its resource id only if it hasn't been
     * cached yet.
     * <p>
     * The bitmap is only put in the cache if it was set using a resource id.
     *
     * @see #cacheBitmap()
     */
    public void cacheBitmapIfAbsent() {
        if (!mCached) {
            cacheResource(true);
            mCached = true;
        }
    }

    /**
     * Removes this image's bitmap from the bitmap cache.
     * <p>
     * This only has an effect if the bitmap was set using a resource id.
     */
    public void uncacheBitmap() {
        if (mResId != 0) {
            BitmapCache bitmapCache = getScene().getBitmapCache();
            if (bitmapCache != null) {
                bitmapCache.remove(mResId);
            }
            mCached = false;
        }
    }

    /**
     * Puts the bitmap and nine-patch padding in the bitmap cache by its resource id.
     * <p>
     * This method is only performed if the bitmap was set using a resource id.
     *
     * @param onlyIfAbsent If true the data is only put in the cache if no data is cached for the
     *            resource id.
     * @throws IllegalStateException if the scene has no bitmap cache.
     */
    protected void cacheResource(boolean onlyIfAbsent) {
        if (mResId != 0) {
            BitmapCache cache = getScene().getBitmapCache();
            if (cache != null) {
                if (onlyIfAbsent) {
                    // A copy of the padding rect is stored, so a later bitmap of this component
                    // does not change the cached entry.
                    cache.putDataIfAbsent(mResId, new NinePatchBitmapData(mBitmap,
                            new Rect(mNinePatchPadding)));
                } else {
                    cache.putData(mResId, new NinePatchBitmapData(mBitmap,
                            new Rect(mNinePatchPadding)));
                }
            } else {
                // Only thrown when there is a resource id; with id 0 the call does nothing.
                throw new IllegalStateException("Bitmap cache not set up. "
                            + "Use Scene.setBitmapCache()");
            }
        }
    }

    /**
     * Fetches the cached bitmap data for the resource id of this image.
     *
     * @param scene Scene tree that contains this component.
     * @return the cached bitmap data, or null if there is none or the scene has no bitmap cache.
     */
    protected BitmapCache.BitmapData getResourceFromCache(Scene scene) {
        BitmapCache cache = scene.getBitmapCache();
        if (cache != null) {
            return cache.getData(mResId);
        }
        return null;
    }

    /**
     * Decodes a nine-patch bitmap from resources.
     *
     * @param res Android resources to get resource data from.
     * @param resId Resource id of the nine-patch bitmap.
     * @param outPadding Rect to hold the nine-patch padding, can be null.
     * @return the decoded nine-patch bitmap image.
     * @throws IllegalArgumentException if resId is not a valid bitmap resource.
     */
    public static Bitmap decodeNinePatch(Resources res, int resId, Rect outPadding) {
        return decodeNinePatch(res, resId, outPadding, null);
    }

    /**
     * Decodes a nine-patch bitmap from resources.
     *
     * @param res Android resources to get resource data from.
     * @param resId Resource id of the nine-patch bitmap.
     * @param outPadding Rect to hold the nine-patch padding, can be null.
     * @param options BitmapFactory.Options to use when decoding, can be null.
     * @return the decoded nine-patch bitmap image.
     * @throws IllegalArgumentException if resId is not a valid bitmap resource.
     */
    public static Bitmap decodeNinePatch(Resources res, int resId, Rect outPadding,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        TypedValue value = new TypedValue();
        // The TypedValue filled here lets decodeResourceStream pick the density of the resource.
        InputStream is = res.openRawResource(resId, value);
        if (outPadding == null) {
            outPadding = new Rect();
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        try {
            // BitmapFactory fills outPadding from the nine-patch data while decoding.
            bitmap = BitmapFactory.decodeResourceStream(res, value, is, outPadding, options);
            is.close();
        } catch (IOException e) {
            // Do nothing, validated below
        }

        // A failed decode or a failed close both end here; a bitmap decoded before a close error
        // is still returned.
        if (bitmap == null) {
            throw new IllegalArgumentException("Invalid bitmap resource: 0x"
                    + Integer.toHexString(resId));
        }
        return bitmap;
    }

    /**
     * Creates a nine-patch chunk with one stretchable area on each axis and no padding.
     * This is the same as calling <code>createNinePatchChunk(stretchLeft, stretchRight,
     * stretchTop, stretchBottom, false, false, null)</code>.
     *
     * @param stretchLeft the start x of the stretchable area.
     * @param stretchRight the end x of the stretchable area.
     * @param stretchTop the start y of the stretchable area.
     * @param stretchBottom the end y of the stretchable area.
     * @return the nine-patch chunk binary data in native format. See {@link NinePatch}.
     * @see NinePatchImage#setBitmap(Bitmap, byte[])
     */
    public static byte[] createNinePatchChunk(int stretchLeft, int stretchRight,
            int stretchTop, int stretchBottom) {
        return createNinePatchChunk(stretchLeft, stretchRight,
                stretchTop, stretchBottom, false, false, null);
    }

    /**
     * Creates a nine-patch chunk with one stretchable area on each axis and no padding.
     * This is the same as calling <code>createNinePatchChunk(stretchLeft, stretchRight,
     * stretchTop, stretchBottom, transparentEdges, transparentCenter, null)</code>.
     *
     * @param stretchLeft the start x of the stretchable area.
     * @param stretchRight the end x of the stretchable area.
     * @param stretchTop the start y of the stretchable area.
     * @param stretchBottom the end y of the stretchable area.
     * @param transparentEdges if true the edge and corner regions are marked as transparent.
     * @param transparentCenter if true the center region is marked as transparent.
     * @return the nine-patch chunk binary data in native format. See {@link NinePatch}.
     * @see NinePatchImage#setBitmap(Bitmap, byte[])
     */
    public static byte[] createNinePatchChunk(int stretchLeft, int stretchRight,
            int stretchTop, int stretchBottom, boolean transparentEdges,
            boolean transparentCenter) {
        return createNinePatchChunk(stretchLeft, stretchRight,
                stretchTop, stretchBottom, transparentEdges, transparentCenter, null);
    }

    /**
     * Creates a nine-patch chunk with one stretchable area on each axis and a padding rect.
     * This is the same as calling <code>createNinePatchChunk(stretchLeft, stretchRight,
     * stretchTop, stretchBottom, false, false, padding)</code>.
     *
     * @param stretchLeft the start x of the stretchable area.
     * @param stretchRight the end x of the stretchable area.
     * @param stretchTop the start y of the stretchable area.
     * @param stretchBottom the end y of the stretchable area.
     * @param padding nine-patch padding rect. If null the padding will be 0.
     * @return the nine-patch chunk binary data in native format. See {@link NinePatch}.
     * @see NinePatchImage#setBitmap(Bitmap, byte[])
     */
    public static byte[] createNinePatchChunk(int stretchLeft, int stretchRight,
            int stretchTop, int stretchBottom, Rect padding) {
        return createNinePatchChunk(stretchLeft, stretchRight,
                stretchTop, stretchBottom, false, false, padding);
    }

    /**
     * Creates a nine-patch chunk with one stretchable area on each axis and a padding rect.
     *
     * @param stretchLeft the start x of the stretchable area.
     * @param stretchRight the end x of the stretchable area.
     * @param stretchTop the start y of the stretchable area.
     * @param stretchBottom the end y of the stretchable area.
     * @param transparentEdges if true the edge and corner regions are marked as transparent.
     * @param transparentCenter if true the center region is marked as transparent.
     * @param padding nine-patch padding rect. If null the padding will be 0.
     * @return the nine-patch chunk binary data in native format. See {@link NinePatch}.
     * @see NinePatchImage#setBitmap(Bitmap, byte[])
     */
    public static byte[] createNinePatchChunk(int stretchLeft, int stretchRight,
            int stretchTop, int stretchBottom, boolean transparentEdges, boolean transparentCenter,
            Rect padding) {
        /* Chunk layout:
         * byte 0 is the "was serialized" flag
         * byte 1 is the number of x divisions
         * byte 2 is the number of y divisions
         * byte 3 is the number of region colors
         * bytes 4-11 are two zero ints
         * bytes 12-27 are padding left, right, top and bottom
         * bytes 28-31 are a zero int
         * bytes 32-47 are the x and y divisions
         * bytes 48-83 are the nine region colors
         */
        // 84 bytes hold the 4 header bytes plus 20 ints, as laid out above. Native byte order is
        // used so the platform NinePatch can read the ints.
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1); // was serialized
        buffer.put((byte) 2); // x divisions
        buffer.put((byte) 2); // y divisions
        buffer.put((byte) 9); // Color count
        buffer.putInt(0); // zero
        buffer.putInt(0); // zero
        if (padding != null) {
            buffer.putInt(padding.left); // padding
            buffer.putInt(padding.right);
            buffer.putInt(padding.top);
            buffer.putInt(padding.bottom);
        } else {
            buffer.putInt(0);  // padding
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
        }
        buffer.putInt(0); // zero
        buffer.putInt(stretchLeft);  // stretch marker - left
        buffer.putInt(stretchRight); // stretch marker - right
        buffer.putInt(stretchTop);   // stretch marker - top
        buffer.putInt(stretchBottom);// stretch marker - bottom
        // Region colors in row order; 0 marks a transparent region, 1 a region without hint
        int edgeColor = transparentEdges ? 0 : 1;
        buffer.putInt(edgeColor);
        buffer.putInt(edgeColor);
        buffer.putInt(edgeColor);
        buffer.putInt(edgeColor);
        buffer.putInt(transparentCenter ? 0 : 1);
        buffer.putInt(edgeColor);
        buffer.putInt(edgeColor);
        buffer.putInt(edgeColor);
        buffer.putInt(edgeColor);
        return buffer.array();
    }

    /**
     * Decodes the padding of a nine-patch chunk.
     *
     * @param ninePatchChunk The nine-patch chunk to read.
     * @param outPadding The rect to write the padding to, if null it will be created.
     * @return The rect holding the nine-patch padding.
     */
    public static Rect decodeNinePatchPadding(byte[] ninePatchChunk, Rect outPadding) {
        // The padding starts after the 4 header bytes and two zero ints: 4 + 8 = 12.
        final int offset = 12;
        if (outPadding == null) {
            outPadding = new Rect();
        }
        outPadding.left = bytesToInt(ninePatchChunk, offset, ByteOrder.nativeOrder());
        outPadding.right = bytesToInt(ninePatchChunk, offset + 4, ByteOrder.nativeOrder());
        outPadding.top = bytesToInt(ninePatchChunk, offset + 8, ByteOrder.nativeOrder());
        outPadding.bottom = bytesToInt(ninePatchChunk, offset + 12, ByteOrder.nativeOrder());
        return outPadding;
    }

    /**
     * Reads 4 bytes as one int in the given byte order. Example: bytes 1,0,0,0 read as 1 in
     * little-endian and as 16777216 in big-endian.
     */
    private static int bytesToInt(byte[] byteArray, int offset, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            return (byteArray[offset++] & 0xFF)
                    | (byteArray[offset++] & 0xFF) << 8
                            | (byteArray[offset++] & 0xFF) << 16
                            | (byteArray[offset++] & 0xFF) << 24;
        } else {
            return (byteArray[offset++] & 0xFF) << 24
                    | (byteArray[offset++] & 0xFF) << 16
                    | (byteArray[offset++] & 0xFF) << 8
                    | (byteArray[offset++] & 0xFF);
        }
    }

    /** {@link BitmapCache.BitmapData} that also stores the nine-patch padding rect. */
    protected static class NinePatchBitmapData extends BitmapCache.DefaultBitmapData {

        private final Rect mNinePatchPadding;

        /**
         * Creates a new NinePatch BitmapData with the supplied Bitmap image and a Rect that
         * specifies the padding used by a nine-patch.
         *
         * @param b the bitmap.
         * @param ninePatchPadding the padding rect for the nine-patch.
         */
        public NinePatchBitmapData(Bitmap b, Rect ninePatchPadding) {
            super(b);
            mNinePatchPadding = ninePatchPadding;
        }

        /**
         * Returns the nine-patch padding rect.
         *
         * @return the padding rect for the nine-patch.
         */
        public Rect getNinePatchPadding() {
            return mNinePatchPadding;
        }

    }

}
