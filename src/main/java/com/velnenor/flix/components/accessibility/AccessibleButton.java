package com.velnenor.flix.components.accessibility;

import android.content.res.Resources;
import android.view.SoundEffectConstants;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * An accessible extension of the {@link Button} component.
 * <p>
 * AccessibleButton is, in addition to being a {@link Component}, a {@link KeyboardFocusManager.
 * Focusable} which notifies any {@link AccessibleButtonListener} and acts based on the current
 * accessibility settings.
 *
 * <p>
 * To enable accessibility for a {@link com.velnenor.flix.components.Scene Scene}, {@link
 * com.velnenor.flix.components.scene.SceneView#setupAccessibility() SceneView.setupAccessibility}
 * must be called. This ensures that all necessary components are available to the scene. The
 * accessibility state can then be controlled via {@link com.velnenor.flix.components.accessibility
 * .Accessibility Accessibility}.
 * <p>
 * <b>Be sure to call {@link #dispose()} when not needed.</b>
 *
 * <p>
 * Each AccessibleButton can have a description to be used by accessibility services through {@link
 * #setDescription(String)}. A suitable description will be application specific, but should be
 * self-describing regarding what an interaction with the AccessibleButton does. For instance, a G8
 * AccessibleButton inside a music application should have the description "Rewind". It should never
 * have something like "G8" based on the image or the name of the AccessibleButton.
 *
 * @see #setDescription(String)
 * @see #setKeyboardEventEnabled(int, boolean)
 * @see KeyboardFocusManager
 */
public class AccessibleButton extends Button implements KeyboardFocusManager.Focusable {

    protected String mDescription;
    /**
     * A bit mask of disabled KEY_EVENT_* flags; zero means every event is enabled.
     */
    protected int mDisabledKeyboardEvents;

    /**
     * Create an AccessibleButton with default settings.
     *
     * @param scene The Scene that the AccessibleButton will be part of.
     */
    public AccessibleButton(Scene scene) {
        super(scene);
    }

    /**
     * Create an AccessibleButton with a specific size.
     *
     * @param scene The Scene that the AccessibleButton will be part of.
     * @param width The width of the AccessibleButton.
     * @param height The height of the AccessibleButton.
     */
    public AccessibleButton(Scene scene, float width, float height) {
        super(scene, width, height);
    }

    /**
     * Set the description to be used by an AccessibilityService.
     *
     * @param description The description of the AccessibleButton.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Set the description to be used by an AccessibilityService.
     *
     * @param resId The resource ID for the description of the AccessibleButton.
     *
     * @see #setDescription(String)
     */
    @SuppressWarnings("javadoc")
    public void setDescription(int resId) {
        assertContext();
        try {
            setDescription(mScene.getContext().getResources().getString(resId));
        } catch (Resources.NotFoundException e) {
            FlixUsageWarnings.ComponentWarnings.integerProvidedToResourceId(this, resId);
            throw e;
        }
    }

    /**
     * Get the current description of this AccessibleButton.
     *
     * @return The description set.
     *
     * @see #setDescription(String)
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Enable or disable specific keyboard events. By default all events are enabled.
     *
     * @param event The {@link com.velnenor.flix.components.accessibility.KeyboardFocusManager}
     *        KEY_EVENT_*&amp;KEY_EVENT_MOD_* to enable or disable.
     * @param enable true to enable the event, else false.
     *
     * @see KeyboardFocusManager#KEY_EVENT_BACKWARD
     * @see KeyboardFocusManager#KEY_EVENT_FORWARD
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_POSITION
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_BACKWARD
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_FORWARD
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_VERTICAL
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_HORIZONTAL
     * @see KeyboardFocusManager#KEY_EVENT_UNFOCUS
     * @see KeyboardFocusManager#KEY_EVENT_PAGE_UP
     * @see KeyboardFocusManager#KEY_EVENT_PAGE_DOWN
     * @see KeyboardFocusManager#KEY_EVENT_ACTIVATE
     * @see KeyboardFocusManager#KEY_EVENT_DEACTIVATE
     * @see KeyboardFocusManager#KEY_EVENT_DPAD_ONLY
     * @see KeyboardFocusManager#KEY_EVENT_MOD_ALT
     * @see KeyboardFocusManager#KEY_EVENT_MOD_CTRL
     * @see KeyboardFocusManager#KEY_EVENT_MOD_SHIFT
     */
    public void setKeyboardEventEnabled(int event, boolean enable) {
        if (enable) {
            // Flags combine bitwise, so several events can be toggled in one call.
            mDisabledKeyboardEvents &= ~event;
        } else {
            mDisabledKeyboardEvents |= event;
        }
    }

    public void addButtonListener(AccessibleButtonListener buttonListener) {
        super.addButtonListener(buttonListener);
    }

    public void removeButtonListener(AccessibleButtonListener buttonListener) {
        super.removeButtonListener(buttonListener);
    }

    /**
     * Notify any {@link AccessibleButtonListener}, then execute the standard functionality for
     * the event unless it has been disabled through {@link #setKeyboardEventEnabled}.
     *
     * <p>
     * The standard functionality is run regardless of what the listeners return:
     *
     * <ul>
     * <li>{@link KeyboardFocusManager#EVENT_COMPONENT_DEFOCUSED} - Plays the focus sound effect
     * for the direction, if a direction is given.
     * <li>{@link KeyboardFocusManager#EVENT_COMPONENT_FOCUSED} - Sends a
     * {@code TYPE_VIEW_FOCUSED} accessibility event with the description.
     * <li>{@link KeyboardFocusManager#EVENT_COMPONENT_ACTIVATED} - Performs the accessibility
     * action {@code ACTION_CLICK}, followed by the default click behaviour.
     * </ul>
     *
     * @param manager The KeyboardFocusManager that manages this event.
     * @param event The event to be executed, alone or binary or of the disabled KEY_EVENT_* or
     *        KEY_EVENT_MOD_*
     * @param from The component creating the keyboard event. Null if not part of a focus sequence.
     * @param direction The focus direction for audio cues. Only for KEY_EVENT_FOCUS_*
     * @return True if any {@link AccessibleButtonListener} consumed this event.
     *
     * @see AccessibleButtonListener#onKeyboardFocusEvent
     * @see KeyboardFocusManager#KEY_EVENT_BACKWARD
     * @see KeyboardFocusManager#KEY_EVENT_FORWARD
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_POSITION
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_BACKWARD
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_FORWARD
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_VERTICAL
     * @see KeyboardFocusManager#KEY_EVENT_FOCUS_HORIZONTAL
     * @see KeyboardFocusManager#KEY_EVENT_UNFOCUS
     * @see KeyboardFocusManager#KEY_EVENT_PAGE_UP
     * @see KeyboardFocusManager#KEY_EVENT_PAGE_DOWN
     * @see KeyboardFocusManager#KEY_EVENT_ACTIVATE
     * @see KeyboardFocusManager#KEY_EVENT_DEACTIVATE
     * @see KeyboardFocusManager#KEY_EVENT_DPAD_ONLY
     */
    @Override
    public boolean onKeyboardFocusEvent(KeyboardFocusManager manager, int event,
            Component from, int direction) {
        boolean consumeAll = false;
        // Every AccessibleButtonListener is notified; one consuming the event does not stop the
        // others.
        int nbrListeners = mButtonListeners != null ? mButtonListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            ButtonListener listener = mButtonListeners.get(i);
            if (listener instanceof AccessibleButtonListener) {
                // Plain ButtonListeners are skipped; results are OR-ed, so any single true is
                // returned.
                consumeAll |= ((AccessibleButtonListener) listener).onKeyboardFocusEvent(
                        this, manager, event, direction);
            }
        }

        // Only exact single-flag values match; a combined or fully disabled value hits the default
        // and does nothing.
        switch (event & ~mDisabledKeyboardEvents) {
            case KeyboardFocusManager.EVENT_COMPONENT_DEFOCUSED:
                // A direction of 0 means no focus sequence, so no sound is played.
                if (direction != 0) {
                    getAccessibility().playSoundEffect(SoundEffectConstants.getContantForFocusDirection(
                            direction));
                }
                break;

            case KeyboardFocusManager.EVENT_COMPONENT_FOCUSED:
                getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED, getDescription());
                break;

            case KeyboardFocusManager.EVENT_COMPONENT_ACTIVATED:
                getAccessibility().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                // Now do the same as in this.click minus Accessibility action.
                super.click(0, 0);
                break;

            default:
                break;
        }

        return consumeAll;
    }

    /**
     * Perform accessibility action {@code ACTION_CLICK}, then the default click behaviour.
     * Normally never called directly but instead in response to a touch event as a part of the
     * button states.
     *
     * @param x The x-coordinate, in scene coordinates.
     * @param y The y-coordinate, in scene coordinates.
     */
    @Override
    public void click(float x, float y) {
        // The accessibility click happens before the normal click behaviour.
        getAccessibility().performAction(AccessibilityNodeInfo.ACTION_CLICK);
        super.click(x, y);
    }

    /**
     * Perform accessibility announcement of the description then default behaviour of
     * {@link #hoverEnter()}.
     */
    @Override
    public void hoverEnter() {
        getAccessibility().announce(getDescription());
        super.hoverEnter();
    }

    protected Accessibility getAccessibility() {
        // Throws instead of returning null, so every accessibility path fails loudly until
        // accessibility is set up.
        Accessibility accessibility = mScene.getAccessibility();
        if (accessibility == null) {
            throw new IllegalStateException("Accessibility not set up. Use"
                    + " SceneView.setupAccessibility()");
        }
        return accessibility;
    }

}
