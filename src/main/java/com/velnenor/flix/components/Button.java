package com.velnenor.flix.components;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A simple helper class for creating touchable buttons. Most of the times, buttons can consitute of plain
 * {@link Component}s, applying {@link Component#setTouchListener(com.velnenor.flix.components.TouchEventListener)}
 * directly to your Component. Button adds a few extra features.
 * <p>
 * <ul>
 * <li> A set of {@link ButtonListener}s to provide callbacks on a varied set of button events, for easy
 * reaction to clicks and other gestures.
 * <li> Special tracking of button pressing and releasing.
 * <li> Callback methods for implementing subclasses that needs further customizations.
 * <li> Helper methods for invoking all button callbacks programmatically.
 * </ul>
 * <p>
 * All provided functionality is basic. More complicated needs might require setting up a
 * custom gesture detector on the Component level.
 */
public class Button extends TouchArea {

    /**
     * Release policy for drags, kept in mReleaseOnDrag. Touch slop releases on the first drag
     * event, button tracks dragging and releases only once the touch leaves the slop, never keeps
     * the press through a drag.
     */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;
    public static final int RELEASE_OUTSIDE_BUTTON = 1;
    public static final int RELEASE_NEVER = 2;

    protected ArrayList<ButtonListener> mButtonListeners;

    protected boolean mPressed;
    protected boolean mDragged;
    protected boolean mReleaseOnClick;
    protected boolean mReleaseOnLongPress;
    protected int mReleaseOnDrag;

    protected boolean mConsumeEvents;

    /**
     * Holds the triggering event only while onTouch or onHover runs. It is cleared afterwards, so
     * callbacks invoked programmatically see null.
     */
    protected MotionEvent mSourceEvent;

    /**
     * Iniitalize without any dimensions.
     *
     * @param scene
     */
    public Button(Scene scene) {
        super(scene);
        init();
    }

    /**
     * Initialize with specified dimension.
     *
     * @param scene
     * @param width
     * @param height
     */
    public Button(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init();
    }

    private void init() {
        // Init runs after super and after setSize, so these defaults overwrite anything the
        // TouchArea constructor set.
        setTouchSlop(-1);
        setReleaseOnClick(true);
        setReleaseOnLongPress(true);
        // With this default, any drag releases the button and aborts the gesture, so a dragged
        // finger cannot later click.
        setReleaseOnDrag(RELEASE_OUTSIDE_TOUCH_SLOP);
        setConsumeTouchEvents(true);
    }

    /**
     * Enable or disable the button's release callback on click callback. Defaults to true.
     *
     * @param releaseOnClick
     */
    public void setReleaseOnClick(boolean releaseOnClick) {
        mReleaseOnClick = releaseOnClick;
    }

    /**
     * Enable or disable the button's release callback on longpress callback. Defaults to true.
     *
     * @param releaseOnLongPress
     */
    public void setReleaseOnLongPress(boolean releaseOnLongPress) {
        mReleaseOnLongPress = releaseOnLongPress;
    }

    /**
     * Determine when it should be considered that the button has been released during a drag. If value is
     * {@link #RELEASE_OUTSIDE_BUTTON}, dragging will be tracked even outside button bounds.
     * <p>
     * Default is {@link #RELEASE_OUTSIDE_TOUCH_SLOP}.
     *
     * @param when
     */
    public void setReleaseOnDrag(int when) {
        mReleaseOnDrag = when;
        // Only turns tracking on. Switching later to another mode leaves drag tracking enabled.
        if (when == RELEASE_OUTSIDE_BUTTON) {
            setTrackTouchDragging(true);
        }
    }

    /**
     * If set to true (default), touch events within the button will not pass through to components
     * behind the button.
     *
     * @param consume
     */
    public void setConsumeTouchEvents(boolean consume) {
        mConsumeEvents = consume;
    }

    /**
     * Check the triggering touch event if the current callback was produced by a touch event.
     * Note that callbacks not invoked as result of a touch event may not have a source event.
     * @return The source event, or null if no source event is set.
     */
    public MotionEvent getSourceEvent() {
        return mSourceEvent;
    }

    public void addButtonListener(ButtonListener listener) {
        if (mButtonListeners == null) {
            // The list is created lazily. Until the first listener is added, every dispatch loop
            // runs zero times.
            mButtonListeners = new ArrayList<>(2);
        }
        // Duplicates are not checked. A listener added twice gets every callback twice.
        mButtonListeners.add(listener);
    }

    public void removeButtonListener(ButtonListener listener) {
        if (mButtonListeners != null) {
            mButtonListeners.remove(listener);
        }
    }

    @Override
    public boolean onTouch(int event, boolean inside, float localX, float localY, MotionEvent sourceEvent) {
        // The switch passes the latest local point, mLocalLatest, to the callbacks rather than
        // localX and localY.
        mSourceEvent = sourceEvent;
        switch (event) {
            case TOUCH_RELEASE:
                // Release comes before click, so listeners see the button as not pressed when
                // onClick runs.
                if (mReleaseOnClick) {
                    // Release the button before the click
                    release(mLocalLatest[0], mLocalLatest[1]);
                }
                click(mLocalLatest[0], mLocalLatest[1]);
                break;
            case TOUCH_PRESS:
                // A press is reported only when the event lies inside the button.
                if (inside) {
                    press(mLocalLatest[0], mLocalLatest[1]);
                }
                break;
            case TOUCH_DRAG:
                // drag fires its callbacks only once per press, because mDragged is reset in
                // press.
                drag(mLocalLatest[0], mLocalLatest[1]);
                if (mReleaseOnDrag == RELEASE_OUTSIDE_TOUCH_SLOP) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                    // Aborting right after the release keeps the rest of the gesture, including a
                    // click, from being reported.
                    abortTouchGesture();
                }
                break;
            case TOUCH_LONG_PRESS:
                // When enabled, the release and abort come before longPress, so no click follows a
                // long press.
                if (mReleaseOnLongPress) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                    abortTouchGesture();
                }
                longPress(mLocalLatest[0], mLocalLatest[1]);
                break;
            case TOUCH_EXIT:
                // Only in RELEASE_OUTSIDE_BUTTON mode, once the touch has moved beyond the touch
                // slop.
                if (mReleaseOnDrag == RELEASE_OUTSIDE_BUTTON && !isWithinTouchSlop()) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                    abortTouchGesture();
                }
                break;
            case CANCEL:
                // Guarded by mPressed, so a button already released by click, drag or long press
                // is not released twice.
                if (mPressed) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                }
                break;
        }
        mSourceEvent = null;
        // The event is consumed only when it is inside the button and consuming is enabled.
        // Outside events always pass through.
        return inside && mConsumeEvents;
    }

    @Override
    public boolean onHover(int event, boolean inside, float localX, float localY, MotionEvent sourceEvent) {
        mSourceEvent = sourceEvent;
        switch (event) {
            case HOVER_ENTER:
                hoverEnter();
                break;
            case HOVER_EXIT:
                hoverExit();
                break;
        }
        mSourceEvent = null;
        return inside && mConsumeEvents;
    }

    /**
     * Can be called directly to simulate a press. The subclass hook runs first, then the listeners
     * in the order they were added.
     */
    public void press(float x, float y) {
        mPressed = true;
        mDragged = false;
        onPress(x, y);
        // A copy is walked, so a listener added from a callback is not seen until the next
        // dispatch, and one may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onPress(this, x, y);
        }
    }

    public void release(float x, float y) {
        mPressed = false;
        onRelease(x, y);
        // A copy is walked, so a listener may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onRelease(this, x, y);
        }
    }

    public void click(float x, float y) {
        onClick(x, y);
        // A copy is walked, so a listener may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onClick(this, x, y);
        }
    }

    public void longPress(float x, float y) {
        onLongPress(x, y);
        // A copy is walked, so a listener may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onLongPress(this, x, y);
        }
    }

    /**
     * Repeated drag events after the first are ignored until the next press resets mDragged.
     */
    public void drag(float x, float y) {
        if (!mDragged) {
            mDragged = true;
            onDrag(x, y);
            // A copy is walked, so a listener may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                listeners.get(i).onDrag(this, x, y);
            }
        }
    }

    public void hoverEnter() {
        onHoverEnter();
        // A copy is walked, so a listener may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onHoverEnter(this);
        }
    }

    public void hoverExit() {
        onHoverExit();
        // A copy is walked, so a listener may remove itself from inside its callback.
        final ArrayList<ButtonListener> listeners =
                mButtonListeners != null ? new ArrayList<>(mButtonListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onHoverExit(this);
        }
    }

    public boolean isPressed() {
        return mPressed;
    }

    /**
     * Callback for press. Invoked before listeners. Does nothing by default, intended for subclasses.
     *
     * @param x
     * @param y
     */
    public void onPress(float x, float y) {
    }

    /**
     * Callback for release. Invoked before listeners. Does nothing by default, intended for subclasses.
     *
     * @param x
     * @param y
     */
    public void onRelease(float x, float y) {
    }

    /**
     * Callback for click. Invoked before listeners. Does nothing by default, intended for subclasses.
     *
     * @param x
     * @param y
     */
    public void onClick(float x, float y) {
    }

    /**
     * Callback for longpress. Invoked before listeners. Does nothing by default, intended for subclasses.
     *
     * @param x
     * @param y
     */
    public void onLongPress(float x, float y) {
    }

    /**
     * Callback for dragging. Invoked before listeners. Does nothing by default, intended for subclasses.
     *
     * @param x
     * @param y
     */
    public void onDrag(float x, float y) {
    }

    /**
     * Callback for hover enter. Invoked before listeners. Does nothing by default, intended for subclasses.
     */
    public void onHoverEnter() {
    }

    /**
     * Callback for hover exit. Invoked before listeners. Does nothing by default, intended for subclasses.
     */
    public void onHoverExit() {
    }
}
