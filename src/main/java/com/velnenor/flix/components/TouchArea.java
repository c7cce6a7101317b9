package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.Logx;

import java.util.ArrayList;

public class TouchArea extends Component implements Scene.Touchable {

    public static final int DEFAULT_LONG_PRESS_DELAY = -1;
    public static final int DEFAULT_TOUCH_SLOP = -1;

    public static final int TOUCH_RELEASE = 0;
    public static final int TOUCH_PRESS = 1;
    public static final int TOUCH_DRAG = 2;
    public static final int TOUCH_DRAG_WITHIN_TOUCH_SLOP = 3;
    public static final int TOUCH_LONG_PRESS = 4;
    public static final int TOUCH_EXIT = 5;
    public static final int TOUCH_ENTER = 6;
    public static final int CANCEL = 15;

    public static final int HOVER_EXIT = 16;
    public static final int HOVER_ENTER = 17;
    public static final int HOVER_DRAG = 18;

    protected boolean mTouchEnabled;
    protected float mPadLeft;
    protected float mPadTop;
    protected float mPadRight;
    protected float mPadBottom;
    protected float mPreviousX;
    protected float mPreviousY;
    protected float mPressedX;
    protected float mPressedY;
    protected float mCurrentX;
    protected float mCurrentY;

    protected boolean mHandlingEvents;
    protected boolean mTouchingInside;
    protected boolean mHoveringInside;
    protected boolean mTrackTouchFromOutside;
    protected boolean mTrackDragging;

    protected ArrayList<Listener> mTouchAreaListeners;
    protected float[] mLocalLatest;
    protected float[] mTempFloats;

    protected int mTouchSlopSq;
    protected boolean mWithinTouchSlop;

    protected boolean mLongPressEnabled;
    protected boolean mLongPressing;
    protected long mLongPressDelay;
    protected LongPressRunnable mLongPressRunnable;

    public TouchArea(Scene scene) {
        super(scene);
        init(scene);
    }

    public TouchArea(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init(scene);
    }

    private void init(Scene scene) {
        mLocalLatest = new float[2];
        setTouchEnabled(true);
        setTouchSlop(DEFAULT_TOUCH_SLOP);
        setLongPressDelay(DEFAULT_LONG_PRESS_DELAY);
        setKeepUpdatedTransformMatrix(true);

        prepareForDrawing();
    }

    public final void setTouchEnabled(boolean enable) {
        mTouchEnabled = enable;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public final void setTouchPadding(float pad) {
        setTouchPadding(pad, pad, pad, pad);
    }

    public final void setTouchPadding(float left, float top, float right, float bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
    }

    /**
     * Pass in the touch slop distance (i.e., up to how far a drag is still
     * treated as within the touch slop) in pixels, or pass
     * {@link #DEFAULT_TOUCH_SLOP} to use the value from
     * {@link ViewConfiguration#getScaledTouchSlop()}.
     */
    public final void setTouchSlop(int touchSlop) {
        // Only the DEFAULT_TOUCH_SLOP sentinel is swapped for the platform slop, and only when a
        // scene context exists. Otherwise -1 falls through to the clamp below and gives a slop of
        // zero.
        if (touchSlop == DEFAULT_TOUCH_SLOP && mScene != null && mScene.getContext() != null) {
            touchSlop = ViewConfiguration.get(mScene.getContext()).getScaledTouchSlop();
        }
        // The slop is stored squared so that ACTION_MOVE can compare it against dx*dx+dy*dy
        // without a square root. For example, a slop of 8 px is stored as 64. Any negative value
        // becomes 0, so every move leaves the slop.
        mTouchSlopSq = touchSlop < 0 ? 0 : touchSlop * touchSlop;
    }

    /**
     * Enable or disable long presses. When long press events are enabled, they
     * will be reported to the attached touch area listeners.
     */
    public final void setLongPressEnabled(boolean enable) {
        if (enable != mLongPressEnabled) {
            if (!enable) {
                cancelLongPress();
            }
            mLongPressEnabled = enable;
            mLongPressRunnable = enable ? new LongPressRunnable() : null;
        }
    }

    /**
     * Set the duration in milliseconds a press has to be detained before it is
     * reported as a long press, or pass {@link #DEFAULT_LONG_PRESS_DELAY} to
     * use the value from {@link ViewConfiguration#getLongPressTimeout()}.
     */
    public final void setLongPressDelay(long delayMillis) {
        mLongPressDelay = delayMillis;
    }

    /**
     * When turned on, make this TouchArea track touch events at all times. An
     * application which wants to track touches that are started from other
     * components or external components may want to enable this
     */
    public final void setTrackTouchFromOutside(boolean trackTouchFromOutside) {
        mTrackTouchFromOutside = trackTouchFromOutside;
    }

    /**
     * When turned on, notify listeners of when a drag or move passes past the
     * borders of this touch area (i.e. {@link #TOUCH_ENTER} and
     * {@link #TOUCH_EXIT}). Useful for example for users of touch areas that
     * represent selectable items in a list.
     */
    public final void setTrackTouchDragging(boolean trackDragging) {
        mTrackDragging = trackDragging;
    }

    public boolean isTouched() {
        return mTouchingInside;
    }

    public boolean isHovered() {
        return mHoveringInside;
    }

    public boolean isWithinTouchSlop() {
        return mWithinTouchSlop;
    }

    public float getTouchDistanceX() {
        return mCurrentX - mPressedX;
    }

    public float getTouchDistanceY() {
        return mCurrentY - mPressedY;
    }

    public float getTouchDeltaX() {
        return mCurrentX - mPreviousX;
    }

    public float getTouchDeltaY() {
        return mCurrentY - mPreviousY;
    }

    public float getTouchX() {
        return mCurrentX;
    }

    public float getTouchY() {
        return mCurrentY;
    }

    /**
     * Prematurely stop this touch area from handling a touch event. If a press
     * event is currently handled, it will be aborted, resulting in that neither
     * a release nor a cancel event will be sent to the touch area listeners.
     */
    public void abortTouchGesture() {
        cancelLongPress();
        mHandlingEvents = false;
        mTouchingInside =  false;
    }

    public void addTouchAreaListener(Listener listener) {
        if (mTouchAreaListeners == null) {
            mTouchAreaListeners = new ArrayList<Listener>(2);
        }
        mTouchAreaListeners.add(listener);
    }

    public void removeTouchAreaListener(Listener listener) {
        if (mTouchAreaListeners != null) {
            mTouchAreaListeners.remove(listener);
        }
    }

    public void clearTouchAreaListeners() {
        if (mTouchAreaListeners != null) {
            mTouchAreaListeners.clear();
        }
    }

    /* (non-Javadoc)
     * @see com.velnenor.flix.components.Scene.Touchable#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean consume = false;
        if (mTouchEnabled) {
            final int action = e.getAction();
            if (mHandlingEvents || action == MotionEvent.ACTION_DOWN) {
                float x = e.getX();
                float y = e.getY();
                mPreviousX = mCurrentX;
                mPreviousY = mCurrentY;
                mCurrentX = x;
                mCurrentY = y;

                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        // Check if touch is inside, might be used in order to
                        // track from outside or to report change.
                        if (mTrackTouchFromOutside) {
                            // The 0.5f offset tests the centre of the touched pixel. When tracking
                            // from outside, the local coordinates are computed even on a miss, so
                            // later events have a valid mLocalLatest.
                            mTouchingInside = transformToLocalCoordinates(x + 0.5f, y + 0.5f, true, mLocalLatest);
                            mHandlingEvents = true;
                        } else {
                            mTouchingInside = transformToLocalCoordinates(x + 0.5f, y + 0.5f, false, mLocalLatest);
                            // Without outside tracking, a press that misses the area leaves
                            // mHandlingEvents false. The MOVE, UP and CANCEL events of that
                            // gesture are then ignored entirely.
                            mHandlingEvents = mTouchingInside;
                        }
                        if (mHandlingEvents) {
                            mPressedX = x;
                            mPressedY = y;
                            // Previous is reset to the press point, so the first delta of a new
                            // gesture is zero rather than measured from the last gesture.
                            mPreviousX = x;
                            mPreviousY = y;
                            mWithinTouchSlop = true;

                            if (mLongPressEnabled) {
                                mLongPressing = true;
                                // -1 means the platform long-press timeout is used. Any other
                                // value, including 0, is used as given in milliseconds.
                                final long delay = mLongPressDelay != DEFAULT_LONG_PRESS_DELAY
                                        ? mLongPressDelay
                                                : ViewConfiguration.getLongPressTimeout();
                                // Without a handler nothing is posted, but mLongPressing stays
                                // true. cancelLongPress therefore still runs its branch later, and
                                // it must tolerate a null handler.
                                final Handler handler = getScene().getHandler();
                                if (handler != null) {
                                    handler.postDelayed(mLongPressRunnable, delay);
                                }
                            }

                            // The return value of TOUCH_PRESS decides consumption. With outside
                            // tracking, the press is reported even when inside is false.
                            consume = notifyTouch(TOUCH_PRESS, mTouchingInside, e);

                            if (FlixConfiguration.sDebugEnabled && (ComponentDebug.sDebugRenderAllBorders ||
                                    mDebug != null && mDebug.mRenderBorders)) {
                                if (consume) {
                                    Logx.d("ComponentDebug: Touched: " + this);
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Once the slop is exceeded in a gesture, it stays exceeded until the next
                        // ACTION_DOWN. Moving back near the press point does not restore
                        // TOUCH_DRAG_WITHIN_TOUCH_SLOP.
                        if (mWithinTouchSlop) {
                            float dx = x - mPressedX;
                            float dy = y - mPressedY;
                            float distanceSq = dx * dx + dy * dy;
                            if (distanceSq > mTouchSlopSq) {
                                // Leaving the slop cancels a pending long press. A finger that
                                // wanders is never reported as a long press.
                                cancelLongPress();
                                mWithinTouchSlop = false;
                            }
                        }

                        // Drag to inside or outside
                        if (mTrackDragging) {
                            // The hit test always recomputes local coordinates. This keeps
                            // mLocalLatest current for the drag notification that follows, even
                            // outside the area.
                            boolean overlapping = transformToLocalCoordinates(
                                    x + 0.5f, y + 0.5f, true, mLocalLatest);
                            if (!mTouchingInside) {
                                if (overlapping) {
                                    mTouchingInside = true;
                                    // ENTER and EXIT are sent with a null event and inside=true
                                    // regardless of the new state. Listeners must not dereference
                                    // the event for these.
                                    notifyTouch(TouchArea.TOUCH_ENTER, true, null);
                                }
                            } else {
                                if (!overlapping) {
                                    mTouchingInside = false;
                                    notifyTouch(TouchArea.TOUCH_EXIT, true, null);
                                }
                            }
                        }

                        // Only the DRAG notification decides consumption for a move. The ENTER and
                        // EXIT results are discarded.
                        consume = notifyTouch(mWithinTouchSlop ? TOUCH_DRAG_WITHIN_TOUCH_SLOP
                                        : TOUCH_DRAG, mTouchingInside, e);
                        break;

                    case MotionEvent.ACTION_UP: {
                        cancelLongPress();
                        // mTouchingInside is cleared before listeners run. The release or cancel
                        // therefore reports the state from before the event, while isTouched()
                        // already returns false.
                        boolean wasInside = mTouchingInside;
                        mTouchingInside = false;
                        consume = notifyTouch(TOUCH_RELEASE, wasInside, e);
                        // mHandlingEvents is cleared only after the notification. A listener
                        // calling abortTouchGesture during release has no further effect on this
                        // gesture.
                        mHandlingEvents = false;
                    } break;

                    case MotionEvent.ACTION_CANCEL: {
                        cancelLongPress();
                        boolean wasInside = mTouchingInside;
                        mTouchingInside = false;
                        consume = notifyTouch(CANCEL, wasInside, e);
                        mHandlingEvents = false;
                    } break;

                    default:
                        break;
                }
            }
        }
        return consume;
    }

    @Override
    public boolean onHoverEvent(MotionEvent e) {
        boolean consume = false;
        if (mTouchEnabled) {
            final int action = e.getAction();
            float x = e.getX();
            float y = e.getY();
            // Hover tests the raw coordinates, without the 0.5f centring used for touch.
            boolean overlapping = transformToLocalCoordinates(x, y, true, mLocalLatest);

            if (!mHoveringInside) {
                // Hover enters either by a move landing inside or by an explicit HOVER_ENTER. The
                // synthesized ENTER from a move carries a null event.
                if (overlapping && action == MotionEvent.ACTION_HOVER_MOVE) {
                    mHoveringInside = true;
                    consume = notifyHover(HOVER_ENTER, true, null);
                } else if (action == MotionEvent.ACTION_HOVER_ENTER) {
                    mHoveringInside = true;
                    consume = notifyHover(HOVER_ENTER, true, e);
                }
            } else {
                if (!overlapping && action == MotionEvent.ACTION_HOVER_MOVE) {
                    mHoveringInside = false;
                    consume = notifyHover(HOVER_EXIT, true, null);
                } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                    mHoveringInside = false;
                    consume = notifyHover(HOVER_EXIT, true, e);
                }
            }
            // Every hover move also sends HOVER_DRAG, and its result overwrites any consume value
            // from an ENTER or EXIT sent for the same event.
            if (action == MotionEvent.ACTION_HOVER_MOVE) {
                consume = notifyHover(HOVER_DRAG, mHoveringInside, e);
            }
        }
        return consume;
    }

    /**
     * The subclass's onTouch runs first, then every listener. All of them are always called, even
     * after one returns true, and the results are ORed together.
     */
    protected boolean notifyTouch(int what, boolean mTouchingInside,
            MotionEvent originalEvent) {
        boolean consume = onTouch(what, mTouchingInside, mLocalLatest[0], mLocalLatest[1],
                originalEvent);
        // A copy is walked, so a listener may remove itself from inside a callback.
        final ArrayList<Listener> listeners =
                mTouchAreaListeners != null ? new ArrayList<>(mTouchAreaListeners) : null;
        int cnt = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < cnt; i++) {
            Listener listener = listeners.get(i);
            consume |= listener.onTouch(this, what, mTouchingInside,
                    mLocalLatest[0], mLocalLatest[1], originalEvent);
        }
        return consume;
    }

    /**
     * This mirrors notifyTouch for hover. Every receiver is called, and consumption is the OR of
     * all results.
     */
    protected boolean notifyHover(int what, boolean mHoveringInside,
            MotionEvent originalEvent) {
        boolean consume = onHover(what, mHoveringInside,
                mLocalLatest[0], mLocalLatest[1], originalEvent);
        final ArrayList<Listener> listeners =
                mTouchAreaListeners != null ? new ArrayList<>(mTouchAreaListeners) : null;
        int cnt = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < cnt; i++) {
            Listener listener = listeners.get(i);
            consume |= listener.onHover(this, what, mHoveringInside,
                    mLocalLatest[0], mLocalLatest[1], originalEvent);
        }
        return consume;
    }

    public boolean onTouch(int what, boolean inside, float x, float y,
            MotionEvent originalEvent) {
        return false;
    }

    public boolean onHover(int what, boolean overlapping, float x, float y,
            MotionEvent originalEvent) {
        return false;
    }

    public boolean contains(float x, float y) {
        // No output array is passed, so this is a pure hit test that includes the touch padding.
        return transformToLocalCoordinates(x, y, false, null);
    }

    /**
     * Calculates the touched point taking the size of the component and its
     * padding and the current orientation and scaling into account, and returns
     * the result in relative coordinates.
     *
     * @param x
     *            touched coordinate x (in pixels)
     * @param y
     *            touched coordinate y (in pixels)
     * @param calculateEvenIfOutside
     *            if <code>true</code>, calculates the relative coordinate
     *            regardless if the given point falls within the touch area or
     *            not. Otherwise the coordinate will only be calculated if the
     *            point falls within the touch area.
     * @param outResult
     *            optional array to hold the result (can be <code>null</code>)
     *            (in pixels)
     * @return <code>true</code> if the point falls within the touch area,
     *         otherwise <code>false</code> no matter if calculateEvenIfOutside
     *         is set to <code>true</code> or not (if the point falls outside
     *         the touch area).
     */
    public boolean transformToLocalCoordinates(float x, float y,
            boolean calculateEvenIfOutside, float[] outResult) {
        boolean contains;
        // A kept transform matrix takes precedence over the scaled and plain rectangle paths. init
        // enables keeping it, so the projection path is the one normally taken.
        if (mTransformMatrix != null) {
            // Treat the area a rectangle to allow rotation etc.
            contains = projectPointOnArea(x, y, calculateEvenIfOutside, outResult);
        } else if (mScaled) {
            // Padding is given in unscaled units and is scaled together with the size. For
            // example, a pad of 10 at scale 2 extends the area by 20 px on screen.
            float left = mDrawnLeft - mPadLeft * mScalingX;
            float top = mDrawnTop - mPadTop * mScalingY;
            float right = mDrawnLeft + (mWidth + mPadRight) * mScalingX;
            float bottom = mDrawnTop + (mHeight + mPadBottom) * mScalingY;
            contains = x >= left && y >= top && x <= right
                    && y <= bottom;
            if (outResult != null) {
                if (calculateEvenIfOutside || contains) {
                    // The result is relative to the padded top-left corner, not to the component
                    // origin. A point on the left edge of a 10 px pad gives 0, and the component
                    // edge gives 10.
                    outResult[0] = (x - left) / mScalingX;
                    outResult[1] = (y - top) / mScalingY;
                }
            }
        } else {
            float left = mDrawnLeft - mPadLeft;
            float top = mDrawnTop - mPadTop;
            float right = mDrawnLeft + mWidth + mPadRight;
            float bottom = mDrawnTop + mHeight + mPadBottom;
            contains = x >= left && y >= top && x <= right
                    && y <= bottom;
            if (outResult != null) {
                if (calculateEvenIfOutside || contains) {
                    outResult[0] = x - left;
                    outResult[1] = y - top;
                }
            }
        }
        return contains;
    }

    /**
     * The padded rectangle is transformed into scene space and the point is projected back onto
     * it. The result is written in unscaled local units measured from the padded corner.
     */
    protected boolean projectPointOnArea(float x, float y, boolean projectIfOutsideArea, float[] outResult) {
        boolean intersects = false;
        float left = -mPadLeft;
        float top = -mPadTop;
        float right = mWidth + mPadRight;
        float bottom = mHeight + mPadBottom;
        // The buffer is allocated lazily and reused, holding four transformed corners as x,y
        // pairs.
        if (mTempFloats == null) {
            mTempFloats = new float[8];
        }
        ComponentTransform.transformRectangle(left, top, right, bottom,
                mTransformMatrix, mTempFloats);

        // Optimize intersection for rotation by checking bounding box first.
        if ((projectIfOutsideArea && outResult != null) ||
                ComponentTransform.intersectPointWithBoundingRect(x, y, mTempFloats, 0, 8)) {
            intersects = ComponentTransform.projectPointOnRectangle(x, y,
                    mTempFloats[0], mTempFloats[1], // Left,Top
                    mTempFloats[2], mTempFloats[3], // Right,Top
                    mTempFloats[4], mTempFloats[5], // Right,Bottom
                    mTempFloats);
            if (outResult != null) {
                if (projectIfOutsideArea || intersects) {
                    // projectPointOnRectangle overwrites mTempFloats[0..1] with fractions along
                    // the rectangle. These are scaled by the padded size. For example, 0.5 across
                    // a width of 100 with a pad of 10 on each side gives 60.
                    outResult[0] = mTempFloats[0] * (right - left);
                    outResult[1] = mTempFloats[1] * (bottom - top);
                }
            }
        }
        return intersects;
    }

    protected void cancelLongPress() {
        // Only a long press posted by ACTION_DOWN is removed. The flag keeps repeated cancels from
        // touching the handler.
        if (mLongPressing) {
            mLongPressing = false;
            final Handler handler = getScene().getHandler();
            if (handler != null) {
                handler.removeCallbacks(mLongPressRunnable);
            }
        }
    }

    protected class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            // The long press is reported with a null event and the current inside state. Its
            // consume result is ignored.
            notifyTouch(TOUCH_LONG_PRESS, mTouchingInside, null);
        }
    }

    @Override
    protected void drawSelf(Canvas canvas, DrawingState state) {
        super.drawSelf(canvas, state);

        if (FlixConfiguration.sDebugEnabled && (ComponentDebug.sDebugRenderAllBorders ||
                mDebug != null && mDebug.mRenderBorders)) {
            // The padded rectangle is drawn in local coordinates around the unpadded bounds,
            // showing the real hit area.
            ComponentDebug.renderFilledBorder(canvas, 0, 0, mWidth, mHeight,
                    -mPadLeft, -mPadTop, mWidth + mPadRight, mHeight + mPadBottom, 0x7f00ffff);
            if (isTouched()) {
                ComponentDebug.renderFilledRect(canvas, 0, 0, mWidth, mHeight, 0x3fffff7f);
            }
        }
    }

    public static String eventToString(int event) {
        switch (event) {
            case TOUCH_RELEASE:
                return "TOUCH_RELEASE";
            case TOUCH_PRESS:
                return "TOUCH_PRESS";
            case TOUCH_DRAG:
                return "TOUCH_DRAG";
            case TOUCH_DRAG_WITHIN_TOUCH_SLOP:
                return "TOUCH_DRAG_WITHIN_TOUCH_SLOP";
            case TOUCH_LONG_PRESS:
                return "TOUCH_LONG_PRESS";
            case TOUCH_ENTER:
                return "TOUCH_ENTER";
            case TOUCH_EXIT:
                return "TOUCH_EXIT";
            case HOVER_ENTER:
                return "HOVER_ENTER";
            case HOVER_EXIT:
                return "HOVER_EXIT";
            case HOVER_DRAG:
                return "HOVER_DRAG";
            case CANCEL:
                return "CANCEL";
            default:
                return "UNKNOWN_TOUCH_EVENT";
       }
    }

    public interface Listener {

        boolean onTouch(TouchArea touchArea, int what,
                boolean inside, float x, float y,
                MotionEvent originalEvent);

        boolean onHover(TouchArea touchArea, int what,
                boolean inside, float x, float y,
                MotionEvent originalEvent);

        /**
         * Inherit from this class if you only want to listen to a sub set of the events
         * defined in the Listener interface.
         */
        abstract class Adapter implements Listener {

            @Override
            public boolean onTouch(TouchArea touchArea, int what,
                    boolean inside, float x, float y,
                    MotionEvent originalEvent) {
                return false;
            }

            @Override
            public boolean onHover(TouchArea touchArea, int what,
                    boolean inside, float x, float y,
                    MotionEvent originalEvent) {
                return false;
            }
        }
    }
}
