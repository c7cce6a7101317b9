package com.velnenor.flix.components.accessibility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Scene;

/**
 * An accessible extension of the {@link ImageButton} component.
 * <p>
 * AccessibleImageButton is, in addition to being an {@link ImageButton}, an {@link AccessibleButtonListener} backed by an internal {@link AccessibleButton}, which act together based on the current accessibility settings.
 * <p>
 * To enable accessibility for a {@link com.velnenor.flix.components.Scene Scene}, {@link com.velnenor.flix.components.scene.SceneView#setupAccessibility() SceneView.setupAccessibility} must be called.
 * This ensures that all necessary components are available to the scene.
 * The accessibility state can then be controlled via {@link com.velnenor.flix.components.accessibility.Accessibility Accessibility}.
 * <p>
 * <b>Be sure to call {@link #dispose()} when not needed.</b>
 * <p>
 * Each AccessibleImageButton can have a description to be used by accessibility services through {@link #setDescription(String)}.
 * A suitable description will be application specific and shall not be generic for all users.
 * Instead it should be self-describing regarding what an interaction with the AccessibleImageButton does.
 * For instance, a G8 AccessibleImageButton inside a music application should have the description "Rewind".
 * It should never have something like "G8" based on the image or the name of the AccessibleImageButton.
 * 
 * @see #setDescription(String)
 * @see KeyboardFocusManager
 */
public class AccessibleImageButton extends ImageButton implements AccessibleButtonListener {

    /**
     * Create an AccessibleImageButton with default settings and null images.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     */
    public AccessibleImageButton(Scene scene) {
        // Null images for both released and pressed states.
        super(scene, null, null);
    }

    /**
     * Create an AccessibleImageButton with the same image for all animations.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     * @param image
     *            The image displayed in the AccessibleImageButton. This will be used for default size, hover and release.
     */
    public AccessibleImageButton(Scene scene, Bitmap image) {
        super(scene, image, image);
    }

    /**
     * Create an AccessibleImageButton with separate images for release and pressed states.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     * @param releasedImage
     *            The image displayed for release animations, hover and default size.
     * @param pressedImage
     *            The image displayed for the pressed animation.
     */
    public AccessibleImageButton(Scene scene, Bitmap releasedImage, Bitmap pressedImage) {
        super(scene, releasedImage, pressedImage);
    }

    /**
     * Create an AccessibleImageButton with the same image resource ID for all animations.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     * @param resId
     *            The image resource ID displayed in the AccessibleImageButton. This will be used for default size, hover and release.
     */
    public AccessibleImageButton(Scene scene, int resId) {
        // The null passed is the BitmapFactory options, not a pressed image.
        super(scene, resId, null);
    }

    /**
     * Create an AccessibleImageButton with the same image resource ID for all animations.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     * @param resId
     *            The image resource ID displayed in the AccessibleImageButton. This will be used for default size, hover and release.
     * @param options
     *            The options used when loading the image resource by ID using {@link BitmapFactory}. For example: decode as RGB_565 to use less memory.
     */
    public AccessibleImageButton(Scene scene, int resId, BitmapFactory.Options options) {
        super(scene, resId, options);
    }

    /**
     * Create an AccessibleImageButton with separate image resource IDs for release and pressed states.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     * @param releasedResId
     *            The image resource ID displayed for release animations, hover and default size.
     * @param pressedResId
     *            The image resource ID displayed for the pressed animation.
     */
    public AccessibleImageButton(Scene scene, int releasedResId, int pressedResId) {
        super(scene, releasedResId, pressedResId, null);
    }

    /**
     * Create an AccessibleImageButton with separate image resource IDs for release and pressed states.
     * 
     * @param scene
     *            The Scene that the AccessibleImageButton will be part of.
     * @param releasedResId
     *            The image resource ID displayed for release animations, hover and default size.
     * @param pressedResId
     *            The image resource ID displayed for the pressed animation.
     * @param options
     *            The options used when loading the image resource by ID using {@link BitmapFactory}. For example: decode as RGB_565 to use less memory.
     */
    public AccessibleImageButton(Scene scene, int releasedResId, int pressedResId, BitmapFactory.Options options) {
        super(scene, releasedResId, pressedResId, options);
    }

    /**
     * Makes the wrapped button accessible, which the mButton casts below rely on.
     */
    @Override
    protected Button createInternalButton(Scene scene) {
        return new AccessibleButton(scene);
    }

    /**
     * Set the description to be used by an AccessibilityService or similar.
     * 
     * @param description
     *            The description of the AccessibleImageButton.
     */
    public void setDescription(String description) {
        ((AccessibleButton) mButton).setDescription(description);
    }

    /**
     * Get the current description of this AccessibleImageButton.
     * 
     * @return The description set.
     * 
     * @see #setDescription(String)
     */
    public String getDescription() {
        // The description lives on the internal AccessibleButton, not on this wrapper.
        return ((AccessibleButton) mButton).getDescription();
    }

    /**
     * Listeners are attached to the internal button, where keyboard focus events are dispatched.
     */
    public void addButtonListener(AccessibleButtonListener buttonListener) {
        mButton.addButtonListener(buttonListener);
    }

    public void removeButtonListener(AccessibleButtonListener buttonListener) {
        mButton.removeButtonListener(buttonListener);
    }

    /**
     * The wrapper never consumes keyboard focus events.
     */
    @Override
    public boolean onKeyboardFocusEvent(AccessibleButton button, KeyboardFocusManager manager, int event, int direction) {
        return false;
    }

}
