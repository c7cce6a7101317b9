package com.velnenor.flix.components.accessibility;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.StateButton;

/**
 * An accessible extension of the {@link StateButton} component.
 * <p>
 * AccessibleStateButton is, in addition to being a {@link StateButton}, an {@link AccessibleButtonListener} backed by an internal {@link AccessibleButton}, which act together based on the current accessibility settings.
 * <p>
 * To enable accessibility for a {@link com.velnenor.flix.components.Scene Scene}, {@link com.velnenor.flix.components.scene.SceneView#setupAccessibility() SceneView.setupAccessibility} must be called.
 * This ensures that all necessary components are available to the scene.
 * The accessibility state can then be controlled via {@link com.velnenor.flix.components.accessibility.Accessibility Accessibility}.
 * <p>
 * <b>Be sure to call {@link #dispose()} when not needed.</b>
 * <p>
 * Each AccessibleStateButton can have a description to be used by accessibility services through {@link #setDescription(String)}.
 * A suitable description will be application specific and shall not be generic for all users.
 * Instead it should be self-describing regarding what an interaction with the AccessibleStateButton does.
 * For instance, a G8 AccessibleStateButton inside a music application should have the description "Rewind".
 * It should never have something like "G8" based on the image or the name of the AccessibleStateButton.
 * 
 * @see #setDescription(String)
 * @see KeyboardFocusManager
 */
public class AccessibleStateButton extends StateButton implements AccessibleButtonListener {

    /**
     * Create an AccessibleStateButton with null components.
     * 
     * @param scene
     *            The Scene that the AccessibleStateButton will be part of.
     */
    public AccessibleStateButton(Scene scene) {
        // Null released and pressed components.
        super(scene, null, null);
    }
    
    /**
     * Create an AccessibleStateButton with a single component.
     * 
     * @param scene
     *            The Scene that the AccessibleStateButton will be part of.
     * @param component
     *            The Component used as released and pressed states.
     */
    public AccessibleStateButton(Scene scene, Component component) {
        super(scene, component);
    }
    
    /**
     * Create an AccessibleStateButton with a released component and a pressed component.
     * 
     * @param scene
     *            The Scene that the AccessibleStateButton will be part of.
     * @param releasedComponent
     *            The component used when not pushed.
     * @param pressedComponent
     *            The component used while being pushed.
     */
    public AccessibleStateButton(Scene scene, Component releasedComponent, Component pressedComponent) {
        super(scene, releasedComponent, pressedComponent);
    }

    /**
     * Gives the internal AccessibleButton that the setDescription and getDescription casts depend
     * on.
     */
    @Override
    protected Button createInternalButton(Scene scene) {
        return new AccessibleButton(scene);
    }

    /**
     * Set the description to be used by an AccessibilityService or similar.
     * 
     * @param description
     *            The description of the AccessibleStateButton.
     */
    public void setDescription(String description) {
        ((AccessibleButton) mButton).setDescription(description);
    }

    /**
     * Get the current description of this AccessibleStateButton.
     * 
     * @return The description set.
     * 
     * @see #setDescription(String)
     */
    public String getDescription() {
        return ((AccessibleButton) mButton).getDescription();
    }

    /**
     * Listeners go on the internal button, which dispatches the keyboard focus events.
     */
    public void addButtonListener(AccessibleButtonListener buttonListener) {
        mButton.addButtonListener(buttonListener);
    }

    public void removeButtonListener(AccessibleButtonListener buttonListener) {
        mButton.removeButtonListener(buttonListener);
    }

    /**
     * Always returns false, so the wrapper never consumes an event.
     */
    @Override
    public boolean onKeyboardFocusEvent(AccessibleButton button, KeyboardFocusManager manager, int event, int direction) {
        return false;
    }

}
