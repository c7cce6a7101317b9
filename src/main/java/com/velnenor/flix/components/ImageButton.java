package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A button with two states that uses images as its graphics.
 * Button state listeners can be used, and/or a listener specific to this class that passes
 * an explicit reference to the button.
 */
public class ImageButton extends StateButton implements ButtonListener {

    public ImageButton(Scene scene) {
        // The state button is given a placeholder Image so the bitmap setters below can always
        // cast its graphics to Image.
        super(scene, createDefaultImage(scene));
    }

    public ImageButton(Scene scene, Bitmap bitmap) {
        super(scene, createDefaultImage(scene));
        setBitmap(bitmap);
    }

    public ImageButton(Scene scene, Bitmap releasedBitmap, Bitmap pressedBitmap) {
        super(scene, createDefaultImage(scene), createDefaultImage(scene));
        setBitmaps(releasedBitmap, pressedBitmap);
    }

    public ImageButton(Scene scene, int bitmapResId) {
        super(scene, createDefaultImage(scene));
        setBitmap(bitmapResId);
    }

    public ImageButton(Scene scene, int bitmapResId, BitmapFactory.Options options) {
        super(scene, createDefaultImage(scene));
        setBitmap(bitmapResId, options);
    }

    public ImageButton(Scene scene, int releasedResId, int pressedResId) {
        super(scene, createDefaultImage(scene), createDefaultImage(scene));
        setBitmaps(releasedResId, pressedResId);
    }

    public ImageButton(Scene scene, int releasedResId, int pressedResId,
            BitmapFactory.Options options) {
        super(scene, createDefaultImage(scene), createDefaultImage(scene));
        setBitmaps(releasedResId, pressedResId, options);
    }

    protected static Image createDefaultImage(Scene scene) {
        return new Image(scene);
    }

    /**
     * Sets the same bitmap to be used for both the pressed and the released states.
     * @param bitmap the bitmap to set, or null for no bitmap
     * @see Image#setBitmap(Bitmap)
     * @see #setBitmaps(Bitmap, Bitmap)
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmaps(bitmap, bitmap);
    }

    /**
     * Sets the same bitmap to be used for both the pressed and the released states.
     * 
     * @param bitmapResId the bitmap resource id
     * @see Image#setBitmap(int)
     * @see #setBitmaps(int, int)
     */
    public void setBitmap(int bitmapResId) {
        setBitmap(bitmapResId, null);
    }

    /**
     * Sets the same bitmap to be used for both the pressed and the released states.
     * 
     * @param bitmapResId the bitmap resource id
     * @param options the decoding options
     * @see Image#setBitmap(int, BitmapFactory.Options)
     * @see #setBitmaps(int, int, BitmapFactory.Options)
     */
    public void setBitmap(int bitmapResId, BitmapFactory.Options options) {
        setBitmaps(bitmapResId, bitmapResId, options);
    }

    /**
     * Sets a bitmap to be used for the released state, and another bitmap to be used for the
     * pressed state. If auto sizing to the graphic is enabled, the button will be resized to
     * the released image.
     * 
     * @param releasedBitmap the bitmap to be used for the released state.
     * @param pressedBitmap the bitmap to be used for the pressed state.
     * @see #setBitmap(Bitmap)
     */
    public void setBitmaps(Bitmap releasedBitmap, Bitmap pressedBitmap) {
        Image releasedImage = (Image)mReleasedComponent;
        Image pressedImage = (Image)mPressedComponent;
        releasedImage.setBitmap(releasedBitmap);
        // The one-image constructors may share a single component for both states; setting it
        // twice would decode the same resource again.
        if (pressedImage != releasedImage) pressedImage.setBitmap(pressedBitmap);
        if (mAutoSizeToGraphic) {
            // Only the released image sets the button size, so a pressed image of a different size
            // is not used for layout.
            setSizeTo(releasedImage, true);
        }
        // Reapplies the current pressed state so the new graphic is shown immediately.
        updateGraphic(isPressed());
    }

    /**
     * Sets a bitmap to be used for the released state, and another bitmap to be used for the
     * pressed state. If auto sizing to the graphic is enabled, the button will be resized to
     * the released image.
     * 
     * @param releasedResId the bitmap resource id to be used for the released state.
     * @param pressedResId the bitmap resource id to be used for the pressed state.
     * @see #setBitmap(int)
     */
    public void setBitmaps(int releasedResId, int pressedResId) {
        setBitmaps(releasedResId, pressedResId, null);
    }

    public void setBitmaps(int releasedResId, int pressedResId, BitmapFactory.Options options) {
        Image releasedImage = (Image)mReleasedComponent;
        Image pressedImage = (Image)mPressedComponent;
        releasedImage.setBitmap(releasedResId, options);
        // When both states share one Image, pressedResId is ignored and the released id is used
        // for both.
        if (pressedImage != releasedImage) pressedImage.setBitmap(pressedResId, options);
        if (mAutoSizeToGraphic) {
            setSizeTo(releasedImage, true);
        }
        updateGraphic(isPressed());
    }

    @Override
    public Image getPressedGraphic() {
        return (Image)super.getPressedGraphic();
    }

    @Override
    public Image getReleasedGraphic() {
        return (Image)super.getReleasedGraphic();
    }

    public Image getPressedImage() {
        return getPressedGraphic();
    }

    public Image getReleasedImage() {
        return getReleasedGraphic();
    }

    public Image getImage() {
        return getReleasedImage();
    }

    /**
     * Sets whether or not the images should be sized to their bitmaps when the bitmaps change.
     *
     * @param sizeToNewBitmaps true if auto-sizing should be enabled
     * @see Image#setAutoSizeToBitmap(boolean)
     */
    public void setAutoSizeToBitmaps(boolean sizeToNewBitmaps) {
        ((Image)mReleasedComponent).setAutoSizeToBitmap(sizeToNewBitmaps);
        // The shared component is configured only once when both states use the same Image.
        if (mPressedComponent != mReleasedComponent) {
            ((Image)mPressedComponent).setAutoSizeToBitmap(sizeToNewBitmaps);
        }
    }

    /**
     * Adds these resources to the bitmap cache, forcibly replacing any previous entry.
     */
    public void cacheBitmaps() {
        ((Image)mReleasedComponent).cacheBitmap();
        // A shared component is cached only once.
        if (mPressedComponent != mReleasedComponent) ((Image)mPressedComponent).cacheBitmap();
    }

    /**
     * Adds these resources to the bitmap cache, retaining any existing image if already present.
     */
    public void cacheBitmapsIfAbsent() {
        ((Image)mReleasedComponent).cacheBitmapIfAbsent();
        if (mPressedComponent != mReleasedComponent) {
            ((Image)mPressedComponent).cacheBitmapIfAbsent();
        }
    }

    /**
     * Removes these resources from the bitmap cache.
     */
    public void uncacheBitmap() {
        ((Image)mReleasedComponent).uncacheBitmap();
        if (mPressedComponent != mReleasedComponent) ((Image)mPressedComponent).uncacheBitmap();
    }


    /**
     * A ButtonListener that provides a specific type for the first argument of each method.
     * Using this listener prevents a common cast from being needed in ButtonListener methods.
     */
    public interface Listener extends ButtonListener {

        /**
         * Using this instead of anonymous classes will provide a specific type for the first
         * argument of each method, since the button events are forwarded with the parent
         * ImageButton.
         */
        public static class Adapter implements ButtonListener {

            /**
             * Override these typed methods; the final Button versions below forward to them with
             * the ImageButton.
             */
            public void onPress(ImageButton button, float localX, float localY) {}

            public void onRelease(ImageButton button, float localX, float localY) {}

            public void onClick(ImageButton button, float localX, float localY) {}

            public void onLongPress(ImageButton button, float localX, float localY) {}

            public void onDrag(ImageButton button, float localX, float localY) {}

            public void onHoverEnter(ImageButton button) {}

            public void onHoverExit(ImageButton button) {}

            @Override
            public final void onPress(Button button, float localX, float localY) {
                // The button passed in is the child whose parent is the ImageButton, and the cast
                // fails if this adapter is attached to any other kind of button.
                onPress((ImageButton)button.getParent(), localX, localY);
            }

            @Override
            public final void onRelease(Button button, float localX, float localY) {
                onRelease((ImageButton)button.getParent(), localX, localY);
            }

            @Override
            public final void onClick(Button button, float localX, float localY) {
                onClick((ImageButton)button.getParent(), localX, localY);
            }

            @Override
            public final void onLongPress(Button button, float localX, float localY) {
                onLongPress((ImageButton)button.getParent(), localX, localY);
            }

            @Override
            public final void onDrag(Button button, float localX, float localY) {
                onDrag((ImageButton)button.getParent(), localX, localY);
            }

            @Override
            public final void onHoverEnter(Button button) {
                onHoverEnter((ImageButton)button.getParent());
            }

            @Override
            public final void onHoverExit(Button button) {
                onHoverExit((ImageButton)button.getParent());
            }
        }
    }
}
