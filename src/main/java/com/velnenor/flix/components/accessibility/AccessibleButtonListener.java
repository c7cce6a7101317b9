package com.velnenor.flix.components.accessibility;

import com.velnenor.flix.components.ButtonListener;

/**
 * Listener interface for {@link AccessibleButton} events.
 *
 * @see AccessibleButton
 */
public interface AccessibleButtonListener extends ButtonListener {

    /**
     * Invoked when an {@code AccessibleButton} receives a keyboard focus event, before the
     * AccessibleButton executes its standard functionality for the event.
     *
     * @param button The AccessibleButton that created the event.
     * @param manager The KeyboardFocusManager that created the event.
     * @param event The keyboard event that AccessibleButton will execute, alone or binary or-ed of
     *        KEY_EVENT_*
     * @param direction The focus direction for audio cues. Only for KEY_EVENT_FOCUS_*
     * @return True to consume the event.
     *
     * @see AccessibleButton#onKeyboardFocusEvent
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
    public boolean onKeyboardFocusEvent(AccessibleButton button, KeyboardFocusManager
            manager, int event, int direction);

    /**
     * Default implementation of {@link AccessibleButtonListener}. This implementation does nothing
     * but return false.
     */
    public static abstract class Adapter extends ButtonListener.Adapter implements
            AccessibleButtonListener {

        @Override
        public boolean onKeyboardFocusEvent(AccessibleButton button, KeyboardFocusManager
                manager, int event, int direction) {
            // Never consumes, so standard handling is unchanged.
            return false;
        }

    }

}
