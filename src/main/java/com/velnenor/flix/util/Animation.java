package com.velnenor.flix.util;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * To be used in conjunction with a Scheduler instance (see {@link Scheduler}). Pausing is not
 * supported.
 * <p>
 * Animation may define a list of {@link Listener} implementations to get notified when the
 * animation starts or finishes.
 */
public abstract class Animation implements Scheduler.ExtendedTask {

    /**
     * Internal magic number.
     */
    protected static final long START_ON_NEXT_UPDATE = -1;

    /**
     * The animation listener. Is used to notify interested parties when the animation starts and
     * finishes.
     */
    public interface Listener {

        /**
         * Called when an animation is started.
         * 
         * @param animation the started animation.
         */
        void onStart(Animation animation);

        /**
         * Called when an animation is finished.
         * 
         * @param animation the finished animation.
         */
        void onFinish(Animation animation);

        /**
         * Abstract adapter class listening for all {@link Animation} callbacks. Override the
         * methods of interest.
         */
        abstract class Adapter implements Listener {
            @Override
            public void onStart(Animation animation) {
            }

            @Override
            public void onFinish(Animation animation) {
            }
        }

    }

    /**
     * Interpolator for the animation. Default is no interpolation.
     */
    protected Interpolator mInterpolator;

    /**
     * List of listeners.
     */
    protected ArrayList<Listener> mListeners;

    /**
     * Start value.
     */
    protected float mStart;

    /**
     * End value.
     */
    protected float mEnd;

    /**
     * The start time.
     */
    protected long mStartTime;

    /**
     * Duration of the animation.
     */
    protected long mDuration;

    /**
     * Inverse duration.
     */
    protected float mInvDuration;

    /**
     * Time of the last update.
     */
    protected long mTime;

    /**
     * Delay until the start time of the animation.
     */
    protected long mDelay;

    /**
     * The current value.
     */
    protected float mValue;

    /**
     * The current delta value.
     */
    protected float mDelta;

    /**
     * True if the animation is reversed.
     */
    protected boolean mReversed;

    /**
     * True if the animation has started.
     */
    protected boolean mStarted;

    /**
     * True if the animation has been stopped.
     */
    protected boolean mStopped;

    /**
     * About to start flag.
     */
    protected boolean mAboutToStart;

    /**
     * True of the animation is about to finish.
     */
    protected boolean mAboutToFinish;

    /**
     * True to delay start. The delay is equal to one scheduler frame. Used to make sure all
     * animations operating on the same variable are initialized before the new value is propagated.
     */
    protected boolean mDelayedStart;

    /**
     * True to delay return. The delay is equal to one scheduler frame. Used to make sure all
     * animations operating on the same variable applies their final value before the control is
     * returned to the application.
     */
    protected boolean mDelayedFinish;

    /**
     * Constructor. Instantiates the animation with a delay of 0 milliseconds and a duration of 0
     * milliseconds (next scheduler frame).
     */
    public Animation() {
        // A duration of 0 makes mInvDuration infinite, but the update loop never uses it in that
        // case: dt >= 0 always reaches finish() first.
        this(0, 0);
    }

    /**
     * Constructor. Instantiates the animation with a delay of 0 milliseconds.
     *
     * @param duration the duration of the animation, in milliseconds. 0 means next scheduler frame.
     */
    public Animation(long duration) {
        this(duration, 0);
    }

    /**
     * Constructor.
     *
     * @param duration the duration of the animation, in milliseconds. 0 means next scheduler frame.
     * @param delay the delay until the animation starts, in milliseconds.
     */
    public Animation(long duration, long delay) {
        mDuration = duration;
        // The reciprocal is cached so each frame multiplies instead of divides. A duration of 0
        // gives positive infinity here.
        mInvDuration = 1.0f / mDuration;
        mDelay = delay;
        mStart = 0;
        mEnd = 1.0f;
        // Finish is delayed by default, so the final onUpdate and the finish notification happen
        // on two separate scheduler updates.
        mDelayedFinish = true;
        init();
        onCreate();
    }

    private void init() {
        mTime = 0;
        mValue = 0;
        mStarted = false;
        mStopped = false;
        mAboutToStart = false;
        mAboutToFinish = false;
        // The sentinel tells start() to compute the start time from the first update time plus the
        // delay.
        mStartTime = START_ON_NEXT_UPDATE;
    }

    /**
     * Resets the animation.
     */
    public void reset() {
        // Reset clears only the run state. Range, duration, delay, reversal, interpolator and
        // listeners are kept.
        init();
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        // does nothing by default
    }

    @Override
    public void onRemovedFrom(Scheduler scheduler) {
        // does nothing by default
    }

    @Override
    public boolean onUpdate(long time) {
        boolean running = true;

        // The second phase of a delayed finish: the final value was already applied on the
        // previous update, so this update only resets and notifies.
        if (mAboutToFinish) {
            reset();
            notifyFinish();
            running = false;
        } else {
            // With a delayed start, the clock restarts on the frame after start(), so the first
            // visible progress is measured from that frame.
            if (mAboutToStart) {
                mAboutToStart = false;
                mStartTime = time;
            }

            // A stop requested between updates jumps straight to the end value, skipping the
            // remaining interpolation.
            if (mStopped) {
                if (finish()) {
                    running = false;
                }
            } else {
                if (!mStarted) {
                    if (!start(time)) {
                        // This returns early while the delay has not passed. mTime is not updated,
                        // so getProgress keeps reporting 0.
                        return running;
                    }
                    // This seeds mValue so the first delta is measured from the range start.
                    mValue = mStart;
                }

                mTime = time;

                long dt = time - mStartTime;

                // Any overshoot snaps to the exact end value through finish() rather than
                // interpolating past 1.
                if (dt >= mDuration) {
                    if (finish()) {
                        running = false;
                    }
                } else {
                    float t = 0;
                    if (mReversed) {
                        // Reversal flips the time fraction before interpolation, so the
                        // interpolator's curve is also mirrored in time.
                        t = 1.0f - (float)dt * mInvDuration;
                    } else {
                        t = (float)dt * mInvDuration;
                    }

                    if (mInterpolator != null) {
                        t = mInterpolator.getInterpolation(t);
                    }

                    // For example, start 10, end 20 and t 0.25 give a value of 12.5.
                    float value = mStart + (mEnd - mStart) * t;
                    mDelta = value - mValue;
                    mValue = value;

                    onUpdate(mValue, mDelta);

                    // This handles stop() called from inside onUpdate, so the end value is applied
                    // within the same frame.
                    if (mStopped) {
                        if (finish()) {
                            running = false;
                        }
                    }
                }
            }
        }

        return running;
    }

    private boolean start(long time) {
        boolean started = true;

        if (mStartTime == START_ON_NEXT_UPDATE) {
            // The delay is measured from the first update after a reset, not from when the
            // animation is added to the scheduler. startNow() bypasses this by presetting
            // mStartTime.
            mStartTime = time + mDelay;
        }

        if (time >= mStartTime) {
            mStarted = true;
            if (mDelayedStart) {
                mAboutToStart = true;
            }
            notifyStart();
        } else {
            started = false;
        }

        return started;
    }

    /**
     * This applies the final value: mEnd normally, or mStart when reversed, after interpolation.
     * It returns true only if the animation ended immediately.
     */
    private boolean finish() {
        boolean done = true;

        float t;
        if (mReversed) {
            t = 0;
        } else {
            t = 1;
        }

        if (mInterpolator != null) {
            t = mInterpolator.getInterpolation(t);
        }

        float value = mStart + (mEnd - mStart) * t;
        // mValue and mDelta are not updated here, so getValue still returns the last in-progress
        // value.
        onUpdate(value, value - mValue);

        if (mDelayedFinish) {
            mAboutToFinish = true;
            done = false;
        } else {
            // reset() runs before notifyFinish, so finish listeners already see a reset animation
            // and may restart it.
            reset();
            notifyFinish();
        }

        return done;
    }

    /**
     * Notifies all {@link Listener} instances by calling
     * {@link Listener#onStart(Animation)}.
     */
    protected void notifyStart() {
        // The subclass hook runs before the listeners. A copy is walked, so a listener added
        // during notification is not called in that round, and one may remove itself.
        onStart();

        final ArrayList<Listener> listeners =
                mListeners != null ? new ArrayList<>(mListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onStart(this);
        }
    }

    /**
     * Notifies all {@link Listener} instances by calling
     * {@link Listener#onFinish(Animation)}.
     */
    protected void notifyFinish() {
        onFinish();

        final ArrayList<Listener> listeners =
                mListeners != null ? new ArrayList<>(mListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            listeners.get(i).onFinish(this);
        }
    }

    /**
     * Set the start and end range.
     *
     * @param start start value.
     * @param end end value.
     * @return the animation instance you called this method on, useful for chaining of method
     *         calls.
     */
    public Animation setRange(float start, float end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    /**
     * Returns the start value of the range.
     */
    public float getRangeStart() {
        return mStart;
    }

    /**
     * Returns the end value of the range.
     */
    public float getRangeEnd() {
        return mEnd;
    }

    /**
     * Sets the delay of the animation.
     *
     * @param delay the delay until the animation starts, in milliseconds.
     * @return the animation instance you called this method on, useful for chaining of method
     *         calls.
     */
    public Animation setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    /**
     * Returns the delay.
     */
    public long getDelay() {
        return mDelay;
    }

    /**
     * Sets the duration of the animation.
     *
     * @param duration the duration of the animation, in milliseconds.
     * @return the animation instance you called this method on, useful for chaining of method
     *         calls.
     */
    public Animation setDuration(long duration) {
        mDuration = duration;
        // The reciprocal is recomputed here to keep it consistent. It has no effect on a run that
        // already computed its progress this frame.
        mInvDuration = 1.0f / mDuration;
        return this;
    }

    /**
     * Returns the duration of the animation.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Sets the animation to run in reverse. Supported on "clean" animations, i.e. animations that
     * has not started. The animation must be reset to be reused.
     *
     * @param reverse true to run in reverse.
     * @return the animation instance you called this method on, useful for chaining of method
     *         calls.
     */
    public Animation setReversed(boolean reverse) {
        mReversed = reverse;
        return this;
    }

    /**
     * Returns true if start animation is reversed.
     */
    public boolean isReversed() {
        return mReversed;
    }

    /**
     * True to delay the start of the animation. The delay is equal to one scheduler frame. Used to
     * make sure all animations operating on the same variable are initialized before the new value
     * is propagated.
     * 
     * @param delay true for a delayed start.
     */
    public void setDelayedStart(boolean delay) {
        mDelayedStart = delay;
    }
    
    /**
     * True to delay the return of the animation. The delay is equal to one scheduler frame. Used to
     * make sure all animations operating on the same variable apply their final value before
     * control is returned to the application.
     * 
     * @param delay true for delayed return.
     */
    public void setDelayedFinish(boolean delay) {
        mDelayedFinish = delay;
    }

    /**
     * Updates the animation to an externally given progress.
     *
     * @param progress the progress, from 0.0 to 1.0.
     */
    public void update(float progress) {
        if (mReversed) {
            // Reversal is applied before the interpolator, matching onUpdate(long). This updates
            // mValue and mDelta but not mTime or mStarted.
            progress = 1.0f - progress;
        }

        if (mInterpolator != null) {
            progress = mInterpolator.getInterpolation(progress);
        }

        float value = mStart + (mEnd - mStart) * progress;
        mDelta = value - mValue;
        mValue = value;

        onUpdate(mValue, mDelta);
    }

    /**
     * Starts the animation now, regardless of the delay setting.
     *
     * @param time the time to use as start time, in milliseconds.
     */
    public void startNow(long time) {
        // This overrides the delay computed in start(), because start() only fills mStartTime
        // while it still holds the sentinel.
        mStartTime = time;
    }

    /**
     * Stops the animation at the next update, which will start the finish interpolation. See
     * {@link #reset()}.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Called internally when the animation is created. Override to perform custom actions.
     */
    public void onCreate() {
    }

    /**
     * Called internally when the animation is started. Override to perform custom actions.
     */
    public void onStart() {
    }

    /**
     * Called internally on update. Must be overridden. Update a component or parameter here.
     *
     * @param value the value, will be in the range set using {@link #setRange(float, float)}.
     * @param delta the delta, from previous iteration to current (e.g. new value - old value).
     */
    public abstract void onUpdate(float value, float delta);

    /**
     * Called internally when the animation has finished. Override to perform custom actions.
     */
    public void onFinish() {
    }

    /**
     * Gets the last interpolated value.
     */
    public float getValue() {
        return mValue;
    }

    /**
     * Gets the last interpolated delta.
     */
    public float getDelta() {
        return mDelta;
    }

    /**
     * Gets the runtime progress, from 0.0 to 1.0.
     */
    public float getProgress() {
        // Progress is raw time, not reversed or interpolated. It reads 1.0 during the extra frame
        // of a delayed finish.
        long dt = mTime - mStartTime;
        if (!mStarted || dt < 0) {
            return 0.0f;
        } else {
            if (!mAboutToFinish && dt < mDuration) {
                return (float)dt / mDuration;
            } else {
                return 1.0f;
            }
        }
    }

    /**
     * Returns true if the animation is running.
     */
    public boolean isRunning() {
        // This stays true from start until reset(), so it is true during the delayed-finish frame
        // and false after stop() even before the finish is applied.
        return mStarted && !mStopped;
    }

    /**
     * Sets the interpolator for the animation.
     *
     * @param interpolator the interpolator to set, or null for no interpolation.
     * @return the animation instance you called this method on, useful for chaining of method
     *         calls.
     */
    public Animation setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    /**
     * Returns the interpolator used for the animation.
     *
     * @return the interpolator used for this animation instance or null if no interpolator used.
     */
    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /**
     * Adds the given listener to this animation.
     * 
     * @param listener the listener to add.
     */
    public void addListener(Listener listener) {
        if (mListeners == null) {
            // The list is created lazily, so animations without listeners allocate nothing.
            mListeners = new ArrayList<Listener>(2);
        }
        mListeners.add(listener);
    }

    /**
     * Removes the given listener from this animation.
     * 
     * @param listener the listener to remove.
     */
    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
    
    /**
     * Removes all listeners from this animation.
     */
    public void clearListeners() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    /**
     * Interpolates between a start value and an end value using the supplied position. For example,
     * if the position is 0.5, the interpolated value will be exactly half-way between the start and
     * end values.
     *
     * @param start start value.
     * @param end end value.
     * @param position a value from 0.0 to 1.0 that represents the position between start and end values.
     * @return the interpolated value between start and end.
     */
    public static float interpolate(float start, float end, float position) {
        return start + ((end - start) * position);
    }

    /**
     * Interpolates between a start value and an end value using the supplied position. For example,
     * if the position is 0.5, the interpolated value will be exactly half-way between the start and
     * end values.
     *
     * @param start start value.
     * @param end end value.
     * @param position a value from 0.0 to 1.0 that represents the position between start and end values.
     * @param interpolator the interpolator to use to change the position.
     * @return the interpolated value between start and end.
     */
    public static float interpolate(float start, float end, float position, Interpolator interpolator) {
        float value = interpolator.getInterpolation(position);
        return start + ((end - start) * value);
    }

    /**
     * Interpolates between a start array of values and an end array of values using the supplied
     * position and stores the results in the given result array.
     * <p>
     * For example, if the position is 0.5, the interpolated values will be exactly half-way between
     * the start and end values.
     * <p>
     * The given start, end and result arrays must hold at least <code>nbrValues</code> values.
     * 
     * @param start array holding the start values.
     * @param end array holding the end values.
     * @param position a value between 0 and 1.
     * @param result array that will hold the result values.
     * @param nbrValues the number of values to place in the result array.
     */
    public static void interpolate(float[] start, float[] end, float position, float[] result, float nbrValues) {
        int i = 0;
        // nbrValues is a float, so a fractional count rounds up. For example, 2.5 processes
        // indices 0, 1 and 2.
        while (i < nbrValues) {
            result[i] = start[i] + ((end[i] - start[i]) * position);
            i++;
        }
    }

    /**
     * Interpolates between a start array of values and an end array of values using the supplied
     * position and stores the results in the given result array.
     * <p>
     * For example, if the position is 0.5, the interpolated values will be exactly half-way between
     * the start and end values.
     * <p>
     * The given start, end and result arrays must hold at least <code>nbrValues</code> values.
     * 
     * @param start array holding the start values.
     * @param end array holding the end values.
     * @param position a value between 0 and 1.
     * @param interpolator the interpolator to use to change the position.
     * @param result array that will hold the result values.
     * @param nbrValues the number of values to place in the result array.
     */
    public static void interpolate(float[] start, float[] end, float position, Interpolator interpolator, float[] result, float nbrValues) {
        // The interpolator reshapes the position once, and the same eased value is then applied to
        // every element.
        float value = interpolator.getInterpolation(position);
        interpolate(start, end, value, result, nbrValues);
    }

}
