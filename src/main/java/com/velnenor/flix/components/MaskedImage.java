package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * An image component that uses the image bitmap as bitmap shader for a mask drawn with the
 * specified mask bitmap.
 * <p>
 * This component can be used to implement effects for revealing an image component with a mask.
 *
 * @see Component
 */
public class MaskedImage extends Image implements Component.BitmapComponent {

    /**
     * Alpha-only copy of the mask; setMaskBitmap converts every non-null bitmap to ALPHA_8, so the
     * caller's bitmap is never held here.
     */
    protected Bitmap mMaskBitmap;

    /**
     * Shader built from the image bitmap and installed on mPaint, so drawing the mask with mPaint
     * fills it with the image.
     */
    protected Shader mBitmapShader;

    protected boolean mImageStatic;

    /**
     * Reused between frames so a static image does not allocate a matrix on every draw.
     */
    protected Matrix mLocalMatrix;

    public MaskedImage(Scene scene) {
        this(scene, null, null);
    }

    public MaskedImage(Scene scene, Bitmap bitmap, Bitmap maskBitmap) {
        super(scene);
        // Must run before setBitmap, which writes the shader into mPaint.
        prepareForDrawing();
        setBitmap(bitmap);
        setMaskBitmap(maskBitmap);
    }

    /**
     * Sets whether the image should be static relative to the position of the component or to keep
     * static on the screen regardless of component position.
     *
     * @param imageStatic true to keep image static on the screen, false to make it relative to the
     *            component.
     */
    public void setImageStatic(boolean imageStatic) {
        mImageStatic = imageStatic;
        if (imageStatic) {
            // A static image inverts the transform matrix on each draw, so that matrix has to be
            // kept up to date; turning the flag off leaves this setting on.
            setKeepUpdatedTransformMatrix(true);
        } else if (mBitmapShader != null) {
            // The image follows the component again.
            mBitmapShader.setLocalMatrix(null);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * Sets a new bitmap image and creates a bitmap shader from it.
     *
     * @param bitmap Bitmap image.
     * @param tileModeX The tiling mode for x to use when sampling the bitmap image
     * @param tileModeY The tiling mode for y to use when sampling the bitmap image
     */
    public void setBitmap(Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        // The image bitmap goes to the superclass first; the shader is then rebuilt for the new
        // bitmap, or cleared on null so no stale image is drawn.
        super.setBitmap(bitmap);
        if (bitmap != null) {
            mBitmapShader = new BitmapShader(bitmap, tileModeX, tileModeY);
        } else {
            mBitmapShader = null;
        }
        mPaint.setShader(mBitmapShader);
    }

    /**
     * Sets a new mask bitmap image.
     *
     * @param maskBitmap the mask bitmap image with a mask defined in the alpha channel.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        // Null clears the mask; onDraw then draws nothing.
        mMaskBitmap = maskBitmap != null ? convertToAlphaMask(maskBitmap) : null;
    }

    /**
     * Returns the mask bitmap image previously set for this component.
     *
     * @return the mask bitmap.
     */
    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    /**
     * Creates an alpha mask bitmap out of the specified bitmap. The alpha channels will be
     * preserved but the color channel will be stripped.
     *
     * @param srcBitmap image to create alpha mask bitmap from.
     * @return a bitmap where only the alpha channel is preserved.
     */
    protected static Bitmap convertToAlphaMask(Bitmap srcBitmap) {
        // ALPHA_8 keeps only the alpha channel, so the colors of the source are dropped and only
        // its coverage is kept as the mask.
        Bitmap bm = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(bm);
        c.drawBitmap(srcBitmap, 0, 0, null);
        return bm;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mMaskBitmap != null && mBitmap != null) {
            // Inverting the component transform into the shader's local matrix cancels the
            // component's movement, so the image stays fixed on screen while the mask moves over
            // it.
            if (mImageStatic) {
                if (mLocalMatrix == null) {
                    mLocalMatrix = new Matrix();
                }
                getTransformMatrix().invert(mLocalMatrix);
                mBitmapShader.setLocalMatrix(mLocalMatrix);
            }
            // With image bounds the mask is scaled into them; otherwise it is drawn at its own
            // size at the origin.
            if (mImageBounds != null) {
                canvas.drawBitmap(mMaskBitmap, null, mImageBounds, mPaint);
            } else {
                canvas.drawBitmap(mMaskBitmap, 0f, 0f, mPaint);
            }
        } else if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.drawNull(this);
        }
    }

}
