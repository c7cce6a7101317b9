package com.velnenor.flix.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Helper class for detecting touch related gestures.
 * 
 * Most important part is the {@link #onTouchEvent(MotionEvent)} method, which
 * needs to be called with the corresponding MotionEvent values.
 *
 */
public class GestureDetector {

	/**
	 * Interface to clients for getting events about the most important states
	 * in the {@link GestureDetector}.
	 */
	public interface GestureEventListener {

		/**
		 * Called whenever a specific event occurs for the specified
		 * {@link GestureDetector}.
		 * 
		 * @param gestureDetector
		 *            The detector that hit this event
		 * @param event
		 *            The type of event
		 */
		public void onGestureEvent(GestureDetector gestureDetector,
				GestureEvent event);
	}

	/**
	 * The possible events.
	 */
	public enum GestureEvent {
		PRESSED,
		LONG_PRESSED,
		DRAGGED_INSIDE_TOUCH_SLOP,
		STARTED_DRAGGING,
		STARTED_DRAGGING_OUTSIDE_DRAG_SLOP,
		DRAGGED,
		STARTED_DISABLED_DRAG,
		STARTED_DISABLED_DRAG_OUTSIDE_DRAG_SLOP,
		SWIPED,
		RELEASED,
		CANCELED
	}

	/**
	 * The possible states.
	 */
	protected enum TouchState {
		RESTING,
		PRESSED,
		LONG_PRESSED,
		DRAGGING,
		/** Dragging is disabled and touch slop has been reached */
		DISABLED_DRAG,
		/** Dragging is disabled and the drag slop has been exceeded */
		DISABLED_DRAG_OUTSIDE_DRAG_SLOP
	}

	// The default long press delay (use default from ViewConfiguration)
	public static final int DEFAULT_LONG_PRESS_DELAY = -1;

	/**
	 * findPointerIndex returns this value when the pointer id is not present in the event.
	 */
	protected static final int ILLEGAL_POINTER_INDEX_VALUE = -1;

	// Help variable for sloppy touch
	private boolean mDraggingOutsideDragSlop;

	protected ArrayList<GestureListener> mGestureListeners;
	protected GestureEventListener mGestureEventListener;

	// The runnable used for long presses
	protected LongPressRunnable mLongPressRunnable = new LongPressRunnable();

	// The delay to wait for until its a long press
	protected long mLongPressDelay;

	// Whether long presses are detected
	protected boolean mLongPressEnabled;

	protected Handler mHandler;
	protected VelocityTracker mVelocityTracker;

	/**
	 * Stored squared so the distance test needs no square root. With a slop of 8, the value is 64.
	 */
	protected int mTouchSlopSq;
	protected int mDragSlop;
	protected int mPointerId; // id of primary pointer

	/**
	 * Deltas are relative to the previous move event and are updated only while dragging.
	 */
	private float mDx;
	private float mDy; // store delta for each dimension
	/**
	 * Set only on an up event that ends a drag, in pixels per second.
	 */
	private float mVx;
	private float mVy; // store velocity for each dimension

	// Current/last pressed/moved/released X and Y coordinates for the tracked pointer
	protected float mPressX;
	protected float mPressY;
	protected float mLastX;
	protected float mLastY;

	protected TouchState mState;
	protected boolean mIsPointerIdInitialized;

	private boolean mSloppyDraggingEnabled;
	protected boolean mHorizontalDraggingEnabled;
	protected boolean mVerticalDraggingEnabled;

	/**
	 * Creates a new GestureDetector with the specified touch slop and long
	 * press delay.
	 * 
	 * @param touchSlop
	 *            The touch slop value to use (in pixels)
	 * @param longPressDelay
	 *            The delay in milliseconds until a long press is deemed as a
	 *            long press
	 */
	public GestureDetector(int touchSlop, long longPressDelay) {
		init(touchSlop, longPressDelay);
	}

	/**
	 * Creates a new GestureDetector with the specified
	 * <code>context</code>. The touch slop
	 * will be taken from <code>ViewConfiguration.get(context)</code>.
	 */
	public GestureDetector(Context context) {
		// Uses the DEFAULT_LONG_PRESS_DELAY sentinel, so the system long press timeout is read
		// when each press starts.
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(touchSlop, DEFAULT_LONG_PRESS_DELAY);
	}

	/**
	 * Initializes this GestureDetector with the specified touch slop and long
	 * press delay.
	 * 
	 * @param touchSlop
	 *            The touch slop value to use (in pixels)
	 * @param longPressDelay
	 *            The delay in milliseconds until a long press is deemed as a
	 *            long press
	 */
	private void init(int touchSlop, long longPressDelay) {
		mGestureListeners = new ArrayList<GestureDetector.GestureListener>();

		// The touch slop (in screen pixels) for determining if the user is
		// really dragging
		setTouchSlop(touchSlop);
		// The drag slop defaults to eight times the touch slop. A touch slop of 8 px gives 64 px.
		setDragSlop(touchSlop * 8);
		mLongPressDelay = longPressDelay;
		mLongPressEnabled = false;
		mHorizontalDraggingEnabled = true;
		mVerticalDraggingEnabled = true;

		// true if it should be possible to start dragging even though
		// horizontal or vertical dragging is disabled, during the drag it
		// should still be disabled
		mSloppyDraggingEnabled = true;
		mState = TouchState.RESTING;

		// Handler() binds to the Looper of the constructing thread, so the detector must be
		// created on a thread with a Looper. Long presses run on that thread.
		mHandler = new Handler();
	}

	/**
	 * Registers listener for getting updates about gestures.
	 * 
	 * @param listener
	 *            Listener to add.
	 */
	public void addGestureListener(GestureListener listener) {
		mGestureListeners.add(listener);
	}

	/**
	 * Removes the specified listener to this GestureDetector for receiving
	 * updates about various gestures.
	 * 
	 * @param listener
	 *            Listener to remove.
	 */
	public void removeGestureListener(GestureListener listener) {
		mGestureListeners.remove(listener);
	}

	/**
	 * Clears all <code>GestureListener</code> from this GestureDetector for
	 * stopping receiving updates about various gestures.
	 */
	public void clearGestureListeners() {
		mGestureListeners.clear();
	}

	/**
	 * Sets the GestureEvent listener for this GestureDetector, which is called
	 * whenever a specific events occurs.
	 * 
	 * @param listener
	 *            The listener to set
	 */
	public void setGestureEventListener(GestureEventListener listener) {
		mGestureEventListener = listener;
	}

	/**
	 * Sets the TouchSlop for up/down/left/right are to be recognized as valid
	 * start of a motion.
	 * 
	 * @param pixels
	 *            The TouchSlop to set (in pixels)
	 */
	public void setTouchSlop(int pixels) {
		// Squaring makes a negative value act like its positive value.
		mTouchSlopSq = pixels * pixels;
	}

	/**
	 * Returns the TouchSlop for up/down/left/right are to be recognized as
	 * valid start of a motion.
	 * 
	 * @return The TouchSlop (in pixels)
	 */
	public int getTouchSlop() {
		// Returns the magnitude of the set value, so setting -8 returns 8.
		return (int) Math.round(Math.sqrt(mTouchSlopSq));
	}

	/**
	 * Sets the drag slop, the distance from the press position along a single
	 * axis after which a drag is regarded as being outside the drag slop.
	 * 
	 * @param pixels
	 *            The drag slop distance in pixels to use.
	 */
	public void setDragSlop(int pixels) {
		mDragSlop = pixels;
	}

	public int getDragSlop() {
		return mDragSlop;
	}

	/**
	 * Sets if horizontal dragging should be enabled. If both horizontal and
	 * vertical is disabled dragging as such will be disabled.
	 * 
	 * @param enabled
	 *            True to enable horizontal dragging, false otherwise
	 */
	public void setHorizontalDraggingEnabled(boolean enabled) {
		mHorizontalDraggingEnabled = enabled;
	}

	/**
	 * Sets if vertical dragging should be enabled. If both horizontal and
	 * vertical is disabled dragging as such will be disabled.
	 * 
	 * @param enabled
	 *            True to enable vertical dragging, false otherwise
	 */
	public void setVerticalDraggingEnabled(boolean enabled) {
		mVerticalDraggingEnabled = enabled;
	}

	/**
	 * Sets if sloppy dragging should be enabled. With sloppy dragging, an
	 * ongoing drag that moves outside the drag slop along a disabled direction
	 * goes into the disabled drag state.
	 * 
	 * @param enabled
	 *            True if sloppy dragging should be enabled, false otherwise
	 */
	public void setSloppyDraggingEnabled(boolean enabled) {
		mSloppyDraggingEnabled = enabled;
	}

	/**
	 * Enabled means the pointer must not have been moved before the long press
	 * delay time has passed, otherwise its no longer a long press.
	 * 
	 * @param enabled
	 *            If long press should be enabled for this GestureDetector
	 * 
	 */
	public void setLongPressEnabled(boolean enabled) {
		mLongPressEnabled = enabled;
	}

	/**
	 * Cancels the detection of any long press that is currently ongoing, if any.
	 */
	public void cancelLongPress() {
		// The event reference is dropped as well as the pending callback, so no MotionEvent is
		// held after cancelling.
		mLongPressRunnable.setEvent(null);
		mHandler.removeCallbacks(mLongPressRunnable);
	}

	/**
	 * Releases the touch if any. This should be used when interrupting any
	 * <code>onTouchEvent(MotionEvent)</code>.
	 */
	public void releaseTouch() {
		// A forced release sends RELEASED and onReleased, but no click or swipe.
		if (mState != TouchState.RESTING) {
			handleTouchEnd();
			gestureEvent(GestureEvent.RELEASED);

			int nbrGestureListeners = mGestureListeners.size();
			for (int i = 0; i < nbrGestureListeners; i++) {
				mGestureListeners.get(i).onReleased();
			}
		}
	}

	/**
	 * Cancels the touch if any. This should be used when interrupting any
	 * <code>onTouchEvent(MotionEvent)</code>.
	 */
	public void cancelTouch() {
		// Unlike releaseTouch, listeners get no onReleased call, only the CANCELED event.
		if (mState != TouchState.RESTING) {
			handleTouchEnd();
			gestureEvent(GestureEvent.CANCELED);
		}
	}

	/**
	 * Clears the velocity tracking of the current touch, if any.
	 */
	public void resetVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
	}

	/**
	 * Returns if there currently is any pointer pressed down or not.
	 * 
	 * @return True if there is a finger pressed down for this GestureDetector,
	 *         false otherwise
	 */
	public boolean isTouching() {
		return mState != TouchState.RESTING;
	}

	/**
	 * Returns if the user is dragging or not.
	 * 
	 * @return True if user is determined to have draged an area, false
	 *         otherwise
	 */
	public boolean isDragging() {
		return mState == TouchState.DRAGGING;
	}

	/**
	 * Returns the press X
	 */
	public float getPressX() {
		return mPressX;
	}

	/**
	 * Returns the press Y
	 */
	public float getPressY() {
		return mPressY;
	}

	/**
	 * Returns the last X coordinate (no matter if it was move or a press or up
	 * event)
	 */
	public float getLastX() {
		return mLastX;
	}

	/**
	 * Returns the last Y coordinate (no matter if it was move or a press or up
	 * event)
	 */
	public float getLastY() {
		return mLastY;
	}

	/**
	 * Returns the X velocity
	 */
	protected float getVelocityX() {
		return mVx;
	}

	/**
	 * Returns the Y velocity
	 */
	protected float getVelocityY() {
		return mVy;
	}

	/**
	 * Returns the last delta X movement (X_now-X_last)
	 */
	protected float getDeltaX() {
		return mDx;
	}

	/**
	 * Returns the last Y delta Y movement (Y_now-Y_last)
	 */
	protected float getDeltaY() {
		return mDy;
	}

	/**
	 * Notifies the GestureDetector to handle the provided touch event.
	 * 
	 * @param e
	 *            The MotionEvent to handle
	 * @return Always true
	 */
	public boolean onTouchEvent(MotionEvent e) {
		// A null event is ignored. True is always returned so the view keeps receiving the rest of
		// the gesture.
		if (e != null) {
			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					handleTouchDown(e, e.getPointerId(0));
					break;
				case MotionEvent.ACTION_UP:
					handleTouchUp(e);
					break;
				case MotionEvent.ACTION_MOVE:
					handleTouchMove(e);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Additional pointers are not tracked
					break;
				case MotionEvent.ACTION_POINTER_UP:
					handleTouchPointerUp(e);
					break;
				// ACTION_CANCEL and any other action end the touch. CANCELED is sent even when
				// already resting.
				default:
					handleTouchEnd();
					gestureEvent(GestureEvent.CANCELED);
			}
		}
		return true;
	}

	/**
	 * Handles a down touch event.
	 *
	 * @param event     The MotionEvent to handle
	 * @param pointerId the pointer id that is down
	 */
	protected void handleTouchDown(MotionEvent event, int pointerId) {
		int pointerIndex = event.findPointerIndex(pointerId);
		if (pointerIndex != ILLEGAL_POINTER_INDEX_VALUE) {
			// A fresh tracker is obtained per press and recycled in handleTouchEnd.
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(event);

			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);

			mPointerId = pointerId;
			mIsPointerIdInitialized = true;
			mPressX = x;
			mPressY = y;
			mLastX = x;
			mLastY = y;

			// The state is set before notifying, so isTouching() is true inside onPress.
			mState = TouchState.PRESSED;
			gestureEvent(GestureEvent.PRESSED);

			int nbrGestureListeners = mGestureListeners.size();
			for (int i = 0; i < nbrGestureListeners; i++) {
				mGestureListeners.get(i).onPress(x, y, event);

			}

			if (mLongPressEnabled) {
				mLongPressRunnable.setEvent(event);
				// The -1 sentinel is replaced by the system long press timeout.
				long longPressDelay = mLongPressDelay != DEFAULT_LONG_PRESS_DELAY ?
						mLongPressDelay :
						ViewConfiguration.getLongPressTimeout();
				mHandler.postDelayed(mLongPressRunnable, longPressDelay);
			}
		}
	}

	/**
	 * Handles a continuous move motion.
	 * 
	 * @param event
	 *            The MotionEvent to handle
	 */
	protected void handleTouchMove(MotionEvent event) {
		if (mState != TouchState.RESTING) {
			// Every move, including those inside the touch slop, feeds the tracker, so the swipe
			// velocity covers the whole gesture.
			mVelocityTracker.addMovement(event);
			int pointerIndex = event.findPointerIndex(mPointerId);
			if (pointerIndex != ILLEGAL_POINTER_INDEX_VALUE) {
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				// The previous position is kept for the delta before mLastX and mLastY are
				// overwritten.
				float lastMappedX = mLastX;
				float lastMappedY = mLastY;
				mLastX = x;
				mLastY = y;

				// DISABLED_DRAG is rechecked, so a later move in an enabled direction can still
				// start a drag. LONG_PRESSED and DISABLED_DRAG_OUTSIDE_DRAG_SLOP never become a
				// drag before the touch ends.
				if (mState == TouchState.PRESSED || mState == TouchState.DISABLED_DRAG) {
					startDragIfNeeded(x, y);
				}

				// Checked after startDragIfNeeded, so the move that starts a drag also delivers
				// onDrag.
				if (mState == TouchState.DRAGGING) {
					if (!mDraggingOutsideDragSlop) {
						// The drag slop is tested once per drag, along a single axis, horizontal
						// first. With a drag slop of 64 and a press at x 100, a move to x 170
						// gives dx 70, which exceeds it.
						int dx = (int) (x - mPressX);
						if (Math.abs(dx) > mDragSlop) {
							if (mHorizontalDraggingEnabled) {
								gestureEvent(GestureEvent.STARTED_DRAGGING_OUTSIDE_DRAG_SLOP);
								mDraggingOutsideDragSlop = true;
							} else if (mSloppyDraggingEnabled) {
								// The move that enters this state still reports DRAGGED and
								// onDrag. Later moves do not, because the state is no longer
								// DRAGGING.
								mState = TouchState.DISABLED_DRAG_OUTSIDE_DRAG_SLOP;
								gestureEvent(GestureEvent.STARTED_DISABLED_DRAG_OUTSIDE_DRAG_SLOP);
								mDraggingOutsideDragSlop = true;
							}
						} else {
							// The vertical axis is only tested when the horizontal offset is
							// within the drag slop.
							int dy = (int) (y - mPressY);
							if (Math.abs(dy) > mDragSlop) {
								if (mVerticalDraggingEnabled) {
									gestureEvent(GestureEvent.STARTED_DRAGGING_OUTSIDE_DRAG_SLOP);
									mDraggingOutsideDragSlop = true;
								} else if (mSloppyDraggingEnabled) {
									mState = TouchState.DISABLED_DRAG_OUTSIDE_DRAG_SLOP;
									gestureEvent(GestureEvent.STARTED_DISABLED_DRAG_OUTSIDE_DRAG_SLOP);
									mDraggingOutsideDragSlop = true;
								}
							}
						}
					}

					mDx = x - lastMappedX;
					mDy = y - lastMappedY;

					gestureEvent(GestureEvent.DRAGGED);

					int nbrGestureListeners = mGestureListeners.size();
					for (int i = 0; i < nbrGestureListeners; i++) {
						mGestureListeners.get(i).onDrag(x, y, mDx, mDy, event);
					}

				} else if (mState == TouchState.PRESSED) {
					gestureEvent(GestureEvent.DRAGGED_INSIDE_TOUCH_SLOP);
				}
			}
		}
	}

	/**
	 * Handles an up event for the primary pointer.
	 * 
	 * @param event
	 *            The MotionEvent to handle
	 */
	protected void handleTouchUp(MotionEvent event) {
		if (mState != TouchState.RESTING) {
			// ACTION_UP carries only the last remaining pointer, so index 0 is that pointer.
			final float x = event.getX();
			final float y = event.getY();
			mLastX = x;
			mLastY = y;

			if (mState == TouchState.DRAGGING) {
				mVelocityTracker.addMovement(event);

				// Compute velocity
				mVelocityTracker.computeCurrentVelocity(1000);
				mVx = mVelocityTracker.getXVelocity();
				mVy = mVelocityTracker.getYVelocity();

				gestureEvent(GestureEvent.SWIPED);

				int nbrGestureListeners = mGestureListeners.size();
				for (int i = 0; i < nbrGestureListeners; i++) {
					mGestureListeners.get(i).onSwipe(x, y, mVx, mVy, event);
				}
			} else if (mState == TouchState.PRESSED) {
				// A click reuses the PRESSED event and reports the press position, not the release
				// position. Long pressed and disabled drag touches get neither a click nor a
				// swipe.
				gestureEvent(GestureEvent.PRESSED);

				int nbrGestureListeners = mGestureListeners.size();
				for (int i = 0; i < nbrGestureListeners; i++) {
					mGestureListeners.get(i).onClick(mPressX, mPressY, event);
				}

			}
			// The touch is ended before RELEASED, so isTouching() is already false inside
			// onReleased.
			handleTouchEnd();
			gestureEvent(GestureEvent.RELEASED);

			int nbrGestureListeners = mGestureListeners.size();
			for (int i = 0; i < nbrGestureListeners; i++) {
				mGestureListeners.get(i).onReleased();
			}
		}
	}

	/**
	 * Handles a pointer up event, such as when a secondary finger is lifted
	 * from the screen.
	 * 
	 * @param event
	 *            The MotionEvent to handle
	 */
	protected void handleTouchPointerUp(MotionEvent event) {
		if (mState != TouchState.RESTING) {
			// The action index is the lifted pointer. Every lifted non-last pointer, including the
			// tracked one, produces onSecondaryClick.
			final int pointerIndex = event.getActionIndex();
			int nbrGestureListeners = mGestureListeners.size();
			for (int i = 0; i < nbrGestureListeners; i++) {
				mGestureListeners.get(i).onSecondaryClick((int) event.getX(pointerIndex),
						(int) event.getY(pointerIndex),
						event);
			}
			final int pointerId = event.getPointerId(pointerIndex);
			if (mIsPointerIdInitialized && pointerId == mPointerId) {
				// The tracked pointer was lifted, start tracking another pointer
				int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// The id is read before handleTouchEnd resets the tracking state.
				final int newPointerId = event.getPointerId(newPointerIndex);
				handleTouchEnd();
				gestureEvent(GestureEvent.RELEASED);

				nbrGestureListeners = mGestureListeners.size();
				for (int i = 0; i < nbrGestureListeners; i++) {
					mGestureListeners.get(i).onReleased();
				}
				// The remaining pointer starts a new press at its current position. onPress fires
				// again, the velocity restarts, and the touch slop must be exceeded again to drag.
				handleTouchDown(event, newPointerId);
			}
		}
	}

	/**
	 * Cancels an ongoing touch event, which will happend after for example
	 * {@link #handleTouchUp(MotionEvent)} or
	 * {@link #handleTouchPointerUp(MotionEvent)}.
	 */
	protected void handleTouchEnd() {
		// Does nothing when already resting, so calling it twice is harmless.
		if (mState != TouchState.RESTING) {
			cancelLongPress();

			// Recycle tracker for reuse
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mState = TouchState.RESTING;
			mIsPointerIdInitialized = false;
		}
	}

	/**
	 * Starts dragging if the x/y coordinates are outside the TouchSlop of the
	 * press (x/y)
	 * 
	 * @param x
	 *            The x to check
	 * @param y
	 *            The y to check
	 */
	protected void startDragIfNeeded(float x, float y) {
		// Offsets are truncated toward zero. A press at 10.0 and a move to 15.9 gives dx 5. The
		// squared sum must be strictly greater than the squared slop: with a slop of 8, (5, 7)
		// gives 74 > 64, which starts a drag.
		int dx = (int) (x - mPressX);
		int dy = (int) (y - mPressY);
		int dx2 = dx * dx;
		int dy2 = dy * dy;

		if (dx2 + dy2 > mTouchSlopSq) {
			// If both the horizontal and vertical dragging is enabled drag
			// starts no matter the angle
			if (mHorizontalDraggingEnabled && mVerticalDraggingEnabled) {
				mState = TouchState.DRAGGING;

				// Only horizontal dragging at this point
			} else if (mHorizontalDraggingEnabled && dx2 > dy2) {
				mState = TouchState.DRAGGING;

				// Only vertical dragging at this point
			} else if (mVerticalDraggingEnabled && dy2 > dx2) {
				mState = TouchState.DRAGGING;
			}

			if (mState == TouchState.DRAGGING) {
				gestureEvent(GestureEvent.STARTED_DRAGGING);
				// Reset per drag, so each new drag checks the drag slop again.
				mDraggingOutsideDragSlop = false;

				int nbrGestureListeners = mGestureListeners.size();

				for (int i = 0; i < nbrGestureListeners; i++) {
					// The offsets are from the press position, truncated to int.
					mGestureListeners.get(i).onDraggingStarted(dx, dy);
				}
				// If horizontal dragging is disabled, but the touch has moved
				// outside the sloppy dragging area
			} else if (!mHorizontalDraggingEnabled && Math.abs(dx) > mDragSlop) {
				mState = TouchState.DISABLED_DRAG_OUTSIDE_DRAG_SLOP;
				gestureEvent(GestureEvent.STARTED_DISABLED_DRAG_OUTSIDE_DRAG_SLOP);

				// If vertical dragging is disabled, but the touch has moved
				// outside the sloppy dragging area
			} else if (!mVerticalDraggingEnabled && Math.abs(dy) > mDragSlop) {
				mState = TouchState.DISABLED_DRAG_OUTSIDE_DRAG_SLOP;
				gestureEvent(GestureEvent.STARTED_DISABLED_DRAG_OUTSIDE_DRAG_SLOP);

				// If the movement is in a disabled direction, go into the
				// disabled drag state
			} else if (mState == TouchState.PRESSED) {
				// Disable any potential ongoing long press
				cancelLongPress();

				mState = TouchState.DISABLED_DRAG;
				gestureEvent(GestureEvent.STARTED_DISABLED_DRAG);
			}
		}
	}

	/**
	 * Notifies the state listener about the specified event.
	 * 
	 * @param event The event to notify about
	 */
	protected void gestureEvent(GestureEvent event) {
		if (mGestureEventListener != null) {
			mGestureEventListener.onGestureEvent(this, event);
		}
	}

	/**
	 * Runnable used for long press.
	 */
	protected final class LongPressRunnable implements Runnable {

		// The event to perform a long press upon
		private MotionEvent mEvent;

		public void setEvent(MotionEvent event) {
			mEvent = event;
		}

		@Override
		public void run() {
			// Any state change since the press, including the start of a drag, stops the long
			// press from firing.
			if (mState == TouchState.PRESSED) {
				gestureEvent(GestureEvent.LONG_PRESSED);

				// Set the state to long pressed if any of the potential
				// listeners wants to handle the long press
				int nbrGestureListeners = mGestureListeners.size();
				for (int i = 0; i < nbrGestureListeners; i++) {
					// Every listener is asked, even after one has returned true. Any true makes
					// the state LONG_PRESSED, which blocks a later drag and click.
					if (mGestureListeners.get(i).onLongPress(mPressX, mPressY, mEvent)) {
						mState = TouchState.LONG_PRESSED;
					}
				}
				setEvent(null);
			}
		}
	}

	/**
	 * onLongPress returns false, so the adapter never claims a long press.
	 */
	public static class GestureAdapter implements GestureListener {

		@Override
		public void onPress(float x, float y, MotionEvent sourceEvent) {
		}

		@Override
		public void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent) {

		}

		@Override
		public void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent) {

		}

		@Override
		public void onClick(float x, float y, MotionEvent sourceEvent) {

		}

		@Override
		public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
			return false;
		}

		@Override
		public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {

		}

		@Override
		public void onDraggingStarted(float dx, float dy) {

		}

		@Override
		public void onReleased() {
		}
	}

	/**
	 * Used for registering and receiving events from the <code>GestureDetector</code>.
	 */
	public interface GestureListener {
		/**
		 * Triggered when the GestureDetector detects that the user has pressed
		 * down on its given area.
		 * 
		 * @param x
		 *            The x coordinate of the press
		 * @param y
		 *            The y coordinate of the press
		 * @param event
		 *            The source event for the press
		 */
		void onPress(float x, float y, MotionEvent event);

		/**
		 * Triggered when the GestureDetector detects that the user is dragging
		 * on its given area. Dragging starts when the pointer is moved outside the
		 * touch slop distance and the pointer hasn't been released.
		 * 
		 * @param x
		 *            The x coordinate of the drag position
		 * @param y
		 *            The y coordinate of the drag position
		 * @param dx
		 *            The x coordinate of the drag vector
		 * @param dy
		 *            The y coordinate of the drag vector
		 * @param event
		 *            The source event for the drag
		 */
		void onDrag(float x, float y, float dx, float dy, MotionEvent event);

		/**
		 * dx and dy are offsets from the press position, truncated to int.
		 */
		void onDraggingStarted(float dx, float dy);

		/**
		 * Triggered when the GestureDetector detects that the user has swiped (released while
		 * dragging) on its given area.
		 * 
		 * @param x
		 *            The x coordinate of the swipe position
		 * @param y
		 *            The y coordinate of the swipe position
		 * @param vx
		 *            The x velocity of the swipe
		 * @param vy
		 *            The y velocity of the swipe
		 * @param event
		 *            The source event for the swipe
		 */
		void onSwipe(float x, float y, float vx, float vy, MotionEvent event);

		/**
		 * Triggered when the GestureDetector detects that the user has pressed
		 * down and released on its given area without starting a drag.
		 * 
		 * @param x
		 *            The x coordinate of the press
		 * @param y
		 *            The y coordinate of the press
		 * @param event
		 *            The source event for the click
		 */
		void onClick(float x, float y, MotionEvent event);

		/**
		 * Triggered when the GestureDetector detects that the user has performed a
		 * long press on its given area.
		 * 
		 * @param x
		 *            The x coordinate of the press
		 * @param y
		 *            The y coordinate of the press
		 * @param event
		 *            The source event for the long press
		 * @return True if the listener wants to handle the long press, false
		 *         otherwise
		 */
		boolean onLongPress(float x, float y, MotionEvent event);

		void onSecondaryClick(float x, float y, MotionEvent event);

		/**
		 * Called after the state is RESTING. It is not called on cancel.
		 */
		void onReleased();
	}
}
