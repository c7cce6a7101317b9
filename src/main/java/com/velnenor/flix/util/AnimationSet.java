package com.velnenor.flix.util;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * A class for simplifying usage of multiple animations at the same time.
 *
 */
public class AnimationSet extends Animation {

    /**
     * Sentinel meaning "leave each added animation's own value alone". Long.MIN_VALUE is chosen
     * because no real delay or duration takes it, so setDelay and setDuration skip the push-down
     * when they get it.
     */
    public static final long UNCHANGED = Long.MIN_VALUE;

    /**
     * Slots are never shifted on removal; a removed animation leaves a null so indices returned by
     * addAnimation stay valid. Every loop over this list must skip null entries.
     */
    protected ArrayList<Animation> mAnimations = new ArrayList<Animation>();
    /**
     * Non-null animations still running in the current cycle. It is refilled from mAnimations only
     * once it is empty, so animations added mid-run join on the next cycle.
     */
    protected ArrayList<Animation> mRunning = new ArrayList<Animation>();

    protected boolean mSetReversed;
    protected boolean mSetDelayedStart;
    protected boolean mSetDelayedFinish;

    protected RunningAnimationsListener mAnimationListener = new RunningAnimationsListener();

    /**
     * Creates a new animation set with undefined duration and no interpolator
     * set, meaning animations added will keep their settings. Delay will be
     * kept unless specified.
     */
    public AnimationSet() {
        this(UNCHANGED, UNCHANGED);
    }

    /**
     * Creates a new animation set with specified duration and no interpolator.
     */
    public AnimationSet(long duration) {
        this(duration, UNCHANGED);
    }

    /**
     * Creates a new animation set with specified duration and delay, and no
     * interpolator.
     */
    public AnimationSet(long duration, long delay) {
        super(duration, delay);

        // No interpolator by default, so addAnimation keeps each child's own interpolator until
        // setInterpolator is called on the set.
        mInterpolator = null;
    }

    @Override
    public void reset() {
        super.reset();

        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.reset();
            }
        }

        // Clears the start and finish counters so the next run notifies start again on the first
        // child start, and the running list so that the next run takes every child again.
        mAnimationListener.reset();
        mRunning.clear();
    }

    /**
     * Add an animation to this set. Affects duration, delay, interpolator, reversed,
     * delayed start and delayed finish.
     */
    public int addAnimation(Animation animation) {

        mAnimations.add(animation);

        // Only settings given to the set itself are pushed onto a new child. The boolean flags
        // record whether setReversed, setDelayedStart or setDelayedFinish was ever called, because
        // a plain false cannot tell "set to false" from "never set".
        if (mDelay != UNCHANGED) {
            animation.setDelay(mDelay);
        }
        if (mDuration != UNCHANGED) {
            animation.setDuration(mDuration);
        }
        if (mInterpolator != null) {
            animation.setInterpolator(mInterpolator);
        }
        if (mSetReversed) {
            animation.setReversed(mReversed);
        }
        if (mSetDelayedStart) {
            animation.setDelayedStart(mDelayedStart);
        }
        if (mSetDelayedFinish) {
            animation.setDelayedFinish(mDelayedFinish);
        }

        // The shared listener counts child starts and finishes, and that count drives the set's
        // own start and finish.
        animation.addListener(mAnimationListener);

        // The returned index stays valid after later removals, because removal nulls the slot
        // instead of shifting the list.
        return mAnimations.size() - 1;
    }

    /**
     * Removes an animation from this set.
     */
    public int removeAnimation(Animation animation) {
        int index = mAnimations.indexOf(animation);
        removeAnimation(index);
        return index;
    }

    /**
     * Removes an animation at a specific index. Passed indices remain intact.
     */
    public Animation removeAnimation(int index) {
        // Nulling the slot instead of removing it keeps later indices stable, and the size does
        // not shrink. An index of -1, for example from removing an animation that was never added,
        // throws IndexOutOfBoundsException. The removed animation leaves the running list and
        // loses the set's listener, so it no longer runs in the set or counts in it.
        Animation animation = mAnimations.set(index, null);
        if (animation != null) {
            mRunning.remove(animation);
            animation.removeListener(mAnimationListener);
        }
        return animation;
    }

    /**
     * Gets an animation from this set at a specific index.
     */
    public Animation getAnimation(int index) {
        return mAnimations.get(index);
    }

    /**
     * Clears all animations from this set.
     */
    public void clearAnimations() {
        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.removeListener(mAnimationListener);
            }
        }
        mAnimations.clear();
        mRunning.clear();
        mAnimationListener.reset();
    }

    /**
     * Returns the number of animations in the set. Note that removing an
     * animation will not decrement the number, instead leaving its index
     * empty.
     */
    public int getNbrAnimations() {
        return mAnimations.size();
    }

    /**
     * Gets the current actual delay of the animation set, ie. when the first animation will start.
     */
    public long getActualDelay() {
        // With no non-null animations this returns Long.MAX_VALUE.
        long minDelay = Long.MAX_VALUE;

        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null && animation.getDelay() < minDelay) {
                minDelay = animation.getDelay();
            }
        }

        return minDelay;
    }

    /**
     * Gets the current actual duration of the animation set, ie. the time between
     * the first animation's start and last one's finish.
     */
    public long getActualDuration() {
        // Example: children with delay/duration 100/200 and 50/100 give max end 300 minus min
        // delay 50, so 250. With no children the result overflows from Long.MIN_VALUE -
        // Long.MAX_VALUE, so check getNbrAnimations first.
        long minDelay = Long.MAX_VALUE;
        long maxDuration = Long.MIN_VALUE;

        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                long delay = animation.getDelay();
                if (delay < minDelay) {
                    minDelay = animation.getDelay();
                }
                if (delay + animation.getDuration() > maxDuration) {
                    maxDuration = delay + animation.getDuration();
                }
            }
        }
        return maxDuration - minDelay;
    }

    /**
     * Sets the start delay of the animation set. This will set delays of all added animations. If
     * UNCHANGED is passed, the actual delays of animations will remain.
     */
    public AnimationSet setDelay(long delay) {
        if (delay != UNCHANGED) {
            int nbrAnimations = mAnimations.size();
            for (int i = 0; i < nbrAnimations; ++i) {
                Animation animation = mAnimations.get(i);
                if (animation != null) {
                    animation.setDelay(delay);
                }
            }
        }

        // UNCHANGED is still stored on the set itself, so addAnimation then stops forcing a delay
        // on new children.
        return (AnimationSet) super.setDelay(delay);
    }

    /** @inheritDoc */
    @Override
    public long getDelay() {
        return super.getDelay();
    }

    /**
     * Sets the duration of the animation set. This will set durations of all added animations. If
     * UNCHANGED is passed, the actual durations of animations will remain.
     */
    public AnimationSet setDuration(long duration) {
        if (duration != UNCHANGED) {
            int nbrAnimations = mAnimations.size();
            for (int i = 0; i < nbrAnimations; ++i) {
                Animation animation = mAnimations.get(i);
                if (animation != null) {
                    animation.setDuration(duration);
                }
            }
        }

        return (AnimationSet) super.setDuration(duration);
    }

    /** @inheritDoc */
    @Override
    public long getDuration() {
        return super.getDuration();
    }

    /** @inheritDoc */
    @Override
    public AnimationSet setInterpolator(Interpolator interpolator) {
        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.setInterpolator(interpolator);
            }
        }

        return (AnimationSet) super.setInterpolator(interpolator);
    }

    /**
     * Sets whether or not the animation should progress backwards in its animation.
     * This will set this attribute on all animations added, overriding any current
     * setting.
     */
    @Override
    public Animation setReversed(boolean reversed) {
        // From now on, children added later also inherit the reversed setting.
        mSetReversed = true;

        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.setReversed(reversed);
            }
        }

        return super.setReversed(reversed);
    }

    /**
     * Sets whether or not the animation should tell listeners that it has started at
     * its independent delay, or wait until the actual start of the animation when a listener
     * is added. This will set this attribute on all animations added, overriding any current
     * setting.
     */
    @Override
    public void setDelayedStart(boolean delayedStart) {
        mSetDelayedStart = true;

        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.setDelayedStart(delayedStart);
            }
        }
        super.setDelayedStart(delayedStart);
    }

    /**
     * Sets whether the animation should tell listeners that it has finished after its
     * independent duration. This will set this attribute on all animations added,
     * overriding any current setting.
     */
    @Override
    public void setDelayedFinish(boolean delayedFinish) {
        mSetDelayedFinish = true;

        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.setDelayedFinish(delayedFinish);
            }
        }

        super.setDelayedFinish(delayedFinish);
    }

    /** @inheritDoc */
    @Override
    public void addListener(Listener listener) {
        super.addListener(listener);
    }

    @Override
    public final boolean onUpdate(long now) {
        boolean stillRunning = true;

        // An empty set behaves like a plain Animation and runs on its own duration.
        if (mAnimations.isEmpty()) {
            stillRunning = super.onUpdate(now);
        } else {

            if (mRunning.isEmpty()) {
                // Collect the animations to run from the non-empty slots
                // of the set.
                int nbrAnimations = mAnimations.size();
                for (int i = 0; i < nbrAnimations; ++i) {
                    Animation animation = mAnimations.get(i);
                    if (animation != null) {
                        mRunning.add(animation);
                    }
                }
            }

            for (int i = 0, size = mRunning.size(); i < size; ++i) {
                Animation animation = mRunning.get(i);
                // A child returning false has ended this cycle. Removing it and stepping i and
                // size back by one keeps the loop on the element that moves into its slot.
                if (!animation.onUpdate(now)) {
                    // Removal in place keeps the order of the animations.
                    mRunning.remove(i);
                    --i;
                    --size;
                }
            }

            if (mStarted) {
                // Update the set's own value, even if all sub-animations
                // finished during this frame.

                if (mStartTime == -1) {
                    // First update since the set started.
                    mStartTime = now;
                }

                long elapsedTime = now - mStartTime;
                // The value is clamped at the end point so late frames do not overshoot mEnd.
                if (elapsedTime > mDuration) {
                    elapsedTime = mDuration;
                }

                float t;
                if (mReversed) {
                    // mInvDuration is assumed to be 1/duration, so t runs from 0 to 1, or from 1
                    // to 0 when reversed.
                    t = 1 - elapsedTime * mInvDuration;
                } else {
                    t = elapsedTime * mInvDuration;
                }

                if (mInterpolator != null) {
                    t = mInterpolator.getInterpolation(t);
                }
                float newValue = mStart + (mEnd - mStart) * t;
                mDelta = newValue - mValue;
                mValue = newValue;

                onUpdate(mValue, mDelta);
            }

            // Finish is detected through the listener, not through mRunning becoming empty.
            // reset() runs before notifyFinish() so a listener can restart the set from a clean
            // state.
            if (mAnimationListener.mHasFinished) {
                mAnimationListener.mHasFinished = false;
                mAnimationListener.mNbrStarted = 0;
                mAnimationListener.mNbrFinished = 0;
                reset();

                notifyFinish();
                stillRunning = false;
            }
        }

        return stillRunning;
    }

    @Override
    public void update(float value) {
        int nbrAnimations = mAnimations.size();
        for (int i = 0; i < nbrAnimations; ++i) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.update(value);
            }
        }

        super.update(value);
    }

    @Override
    public void onUpdate(float value, float delta) {
    }

    @Override
    public void stop() {
        super.stop();
        // Only children still running get stopped; finished or removed ones are left as they are.
        int nbrRunning = mRunning.size();
        for (int i = 0; i < nbrRunning; ++i) {
            Animation animation = mRunning.get(i);
            animation.stop();
        }
    }


    protected class RunningAnimationsListener implements Listener {

        boolean mHasFinished;
        int mNbrFinished;
        int mNbrStarted;

        public void reset() {
            mHasFinished = false;
            mNbrFinished = 0;
            mNbrStarted = 0;
        }

        @Override
        public void onStart(Animation animation) {
            mNbrStarted++;
            if (mNbrStarted == 1) {
                // The first animation to start is what should trigger the start
                // of the set.
                mStarted = true;
                notifyStart();
            }
        }

        @Override
        public void onFinish(Animation animation) {
            mNbrFinished++;
            // The count is compared with the number of animations in the set, so null slots left
            // by removals are not counted.
            int nbrAnimations = 0;
            for (int i = 0; i < mAnimations.size(); ++i) {
                if (mAnimations.get(i) != null) {
                    nbrAnimations++;
                }
            }
            if (mNbrFinished == nbrAnimations) {
                // Last animation has finished; the set itself finishes
                // in onUpdate.
                mHasFinished = true;
            }
        }
    }
}
