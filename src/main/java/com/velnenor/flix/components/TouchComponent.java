package com.velnenor.flix.components;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.util.SharedBoolean;

/**
 * This component routes events to its children first, then to itself. Touch can be switched off
 * per filter, and the switch can be delayed until the current gesture ends.
 */
public class TouchComponent extends Component implements
        Scene.Touchable, Scene.Touchable.Dispatcher {

	protected boolean mTouching;
	protected boolean mConsumeTouchEvents;
	protected boolean mTouchToDescendantsEnabled;
	protected boolean mTouchToggleAfterGesture;

	protected SharedBoolean mTouchEnabled;

    public TouchComponent(Scene scene) {
        super(scene);
	    setTouchToDescendantsEnabled(true);
	    // Enable state is kept per filter in a SharedBoolean, and enableTouch then sets the
	    // default (null) filter on.
	    mTouchEnabled = new SharedBoolean(1);
	    enableTouch();
    }

    /**
     * When set, the component will consume even pressed events so that no
     * parent can receive any events either. This is not recommended unless the
     * component really needs to be viewed as "on top" and complete handle all
     * events that are within its range.
     *
     * @param enabled
     *            <code>true</code> to order parents not to handle events that
     *            the children report that they handled.
     */
    public void setConsumeTouchEvents(boolean enabled) {
	    mConsumeTouchEvents = enabled;
    }

    /**
     * @return <code>true</code> if this component were set to consume touch
     *         event.
     * @see #setConsumeTouchEvents(boolean)
     */
    public boolean isConsumingTouchEvents() {
	    return mConsumeTouchEvents;
    }

    /**
     * Control if the component will try to dispatch events to any top level children
     * (if existing) before trying to consume the event on itself directly. This makes sense
     * to <code>true</code> for a touch component, in order for all its children to be able
     * to have the chance to react first. But for example when hiding and moving
     * around different top level panels while handling touch events, and wanting to stop any
     * propagation within the panel, this may be set to <code>false</code>.
     *
     * @param enabled <code>true</code> if parent should receive events after
     *            any children gets called in the top down dispatch. Set to
     *            <code>false</code> to avoid this and hold events to the
     *            callback of this component.
     */
    public void setTouchToDescendantsEnabled(boolean enabled) {
	mTouchToDescendantsEnabled = enabled;
    }

    public boolean isTouchToDescendantsEnabled() {
	return mTouchToDescendantsEnabled;
    }

    public void disableTouch() {
	disableTouch(null, false);
    }

    public void disableTouch(String filter) {
	disableTouch(filter, false);
    }

    /**
     * Disable touch for this component, cancelling the current gesture (if any)
     * unless it is allowed to complete first.
     *
     * @param filter an optional filter allowing you to more specifically
     *        control touch events for different gestures or reasons.
     * @param completeGestureFirst <code>true</code> to let the current gesture
     *        complete before touch is disabled.
     */
    public void disableTouch(Object filter, boolean completeGestureFirst) {
	// The SharedBoolean result, not the requested value, decides whether a delay is armed. A delay
	// is set only when touch is now off, the caller asked to complete the gesture, and a gesture
	// is in progress.
	// Without waiting for the gesture, a synthetic ACTION_CANCEL is dispatched first, while touch
	// is still on, so children see their gesture end.
	if (!completeGestureFirst) {
	    cancelTouch();
	}
	boolean touchEnabled = mTouchEnabled.set(filter, false);
	mTouchToggleAfterGesture = !touchEnabled && completeGestureFirst && mTouching;
    }

    public void enableTouch() {
	enableTouch(null, false);
    }

    public void enableTouch(Object filter) {
	enableTouch(filter, false);
    }

    /**
     * Enable touch for this component.
     *
     * @param filter an optional filter allowing you to more specifically
     *        control touch events for different gestures or reasons.
     * @param enableAfterGesture Set <code>true</code> if you do not want any touch
     *        events to be reported until the next gesture is started.
     */
    public void enableTouch(Object filter, boolean enableAfterGesture) {
	boolean touchEnabled = mTouchEnabled.set(filter, true);
	// When touch is enabled during a gesture with this option set, the flag keeps it suppressed
	// until the gesture's UP or CANCEL.
	mTouchToggleAfterGesture = touchEnabled && enableAfterGesture && mTouching;
    }

    public boolean isTouchEnabled(String filter) {
	return mTouchEnabled.get(filter);
    }

    public boolean isTouchEnabled() {
	return mTouchEnabled.get();
    }

    /**
     * While the toggle flag is set, the effective state is the inverse of the stored state for the
     * rest of the gesture. UP or CANCEL still gets that inverse before the flag clears, so the
     * gesture ends under the old state.
     */
    private boolean updateTouchEnabled(MotionEvent e) {
	boolean touchEnabled = isTouchEnabled();
	int action = e.getActionMasked();
	if (touchEnabled) {
	    if (mTouchToggleAfterGesture) {
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
		    mTouchToggleAfterGesture = false;
		}
		touchEnabled = false;
	    }
	} else {
	    if (mTouchToggleAfterGesture) {
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
		    mTouchToggleAfterGesture = false;
		}
		touchEnabled = true;
	    }
	}
	return touchEnabled;
    }

    public void cancelTouch() {
	cancelTouch(this);
    }

    /**
     * Cancels touch events to the given component.
     * @param touchComponent The component to cancel touch events for.
     */
    public void cancelTouch(Component touchComponent) {
	long now = SystemClock.uptimeMillis();
	// An event with no position, dispatched only to the given component through the scene. It is
	// recycled right after, so receivers must not keep it.
	MotionEvent e = MotionEvent.obtain(now, now,
		MotionEvent.ACTION_CANCEL, 0, 0, 0);
	getScene().dispatchTouchEventTo(touchComponent, e);
	e.recycle();
    }

    public boolean dispatchTouchEvent(MotionEvent e) {
	// A gesture is in progress from its first event until its UP or CANCEL.
	mTouching = e.getActionMasked() != MotionEvent.ACTION_UP
		&& e.getActionMasked() != MotionEvent.ACTION_CANCEL;
	if (!updateTouchEnabled(e))
	    return mConsumeTouchEvents;
	if (mTouchToDescendantsEnabled) {
	    // Children get the first chance. If any child consumes the event, this component's own
	    // onTouchEvent is not called.
	    if (getScene().dispatchTouchEventToChildren(this, e))
		return true;
	}
	if (onTouchEvent(e))
	    return true;
	return mConsumeTouchEvents;
    }

    public boolean dispatchHoverEvent(MotionEvent e) {
	// Hover ignores the gesture-delay flag and checks only the stored enable state.
	if (!isTouchEnabled())
	    return mConsumeTouchEvents;
	if (mTouchToDescendantsEnabled) {
	    if (getScene().dispatchHoverEventToChildren(this, e))
		return true;
	}
	if (onHoverEvent(e))
	    return true;
	return mConsumeTouchEvents;
    }

    /* (non-Javadoc)
     * @see com.velnenor.flix.components.Scene.Touchable.Dispatcher#onDispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onDispatchTouchEvent(MotionEvent e) {
      return dispatchTouchEvent(e);
    }

    /* (non-Javadoc)
     * @see com.velnenor.flix.components.Scene.Touchable.Dispatcher#onDispatchHoverEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onDispatchHoverEvent(MotionEvent e) {
      return dispatchHoverEvent(e);
    }

    /* (non-Javadoc)
     * @see com.velnenor.flix.components.Scene.Touchable#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
	// Handled touch event for this component, directly. Override in
	// subclasses.
	return false;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.flix.components.Scene.Touchable#onHoverEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onHoverEvent(MotionEvent e) {
	// Handled hover event for this component, directly. Override in
	// subclasses.
	return false;
    }

}
