package com.velnenor.flix.util;

/**
 * Dynamics is used to calculate acceleration and velocity forces over time used for creating animations.
 * <br>
 * This class is the base class for other dynamics classes, and should not be used on its own.
 */
public abstract class Dynamics {

    /**
     * Gaps above this are treated as a stall and simulate no time, so the first update after reset
     * never jumps.
     */
    private static final int MAX_TIMESTEP = 500; // ms
    private static final int TIMESTEP = 10; // ms

    private static final float EPSILON = 0.001f;

    protected float mPrevValue;
    protected float mValue;
    protected float mTarget;
    protected float mVelocity;
    protected float mDelta;
    protected long mLastTime;

    protected float mVelocityTolerance = 10*EPSILON;
    protected float mDistanceTolerance = EPSILON;

    protected Dynamics() {
        reset();
    }

    /**
     * Reset the internal timers.
     */
    public void reset() {
        // Any time value at or above 0 then differs by more than MAX_TIMESTEP, so the first update
        // is skipped.
        mLastTime = -MAX_TIMESTEP;
        mPrevValue = mValue;
    }

    /**
     * Notify that the motion should be started at this precise time so any delay since the
     * created timestamp of the Dynamics instance is not causing a large time step.
     *
     * @param nowMs time in ms
     */
    public void startNow(long nowMs) {
        mLastTime = nowMs;
        mPrevValue = mValue;
    }

    /**
     * Set the position of the animation.
     * @param value The position.
     */
    public void setValue(float value) {
        mValue = value;
    }

    /**
     * Get the animation position.
     */
    public float getValue() {
        return mValue;
    }

    /**
     * Get the delta value compared to the position before the last {@link #update(long)}.
     */
    public float getDelta() {
        return mDelta;
    }

    /**
     * Set the velocity of the animation.
     * @param velocity Velocity
     */
    public void setVelocity(float velocity) {
        mVelocity = velocity;
    }

    /**
     * Get velocity
     * @return velocity
     */
    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Set the threshold for being considered at rest.
     * If the target has been reached and the velocity falls below this
     * value, the dynamics is considered at rest.
     * Default value: 0.01f.
     */
    public void setAtRestVelocity(float atRestVelocityTolerance) {
        mVelocityTolerance = atRestVelocityTolerance;
    }

    /**
     * Set the distance to target when the dynamics is considered at rest.
     * Applying this method will break simple position matching and affect {@link #isAtRest()} results.
     */
    public void setAtRestDistance(float atRestDistanceTolerance) {
        mDistanceTolerance = atRestDistanceTolerance;
    }

    /**
     * Convenience method for setting both rest velocity and distance tolerances.
     */
    public void setAtRestTolerance(float atRestTolerance) {
        // Velocity tolerance is kept at 10x the distance tolerance, the same ratio as the
        // defaults.
        mVelocityTolerance = 10*atRestTolerance;
        mDistanceTolerance = atRestTolerance;
    }

    /**
     * Check if dynamics is considered at rest.
     * @return true if velocity is considered 0.0 and the position is at the target.
     */
    public boolean isAtRest() {
        boolean lowVelocity = Math.abs(mVelocity) < mVelocityTolerance;
        boolean nearTarget = Math.abs(mValue - mTarget) < mDistanceTolerance;
        return lowVelocity && nearTarget;
    }

    /**
     * Force the dynamics to come to rest.
     * This will set the position to the target if the dynamics has a target value
     * and set velocity to zero.
     */
    public void setToRest() {
        if (hasTarget()) {
            mValue = mTarget;
        }
        mVelocity = 0.0f;
    }

    /**
     * @return true if a target has been set.
     */
    public abstract boolean hasTarget();

    /**
     * Set the target position.
     * @param target Target position.
     */
    public void setTarget(float target) {
        mTarget = target;
    }

    public float getTarget() {
        return mTarget;
    }

    /**
     * Update position, velocity and acceleration representation.
     * @param time Current time
     */
    public void update(long time) {
        // Fixed 10 ms substeps keep the integration stable; the last substep takes the remainder.
        // Example: dt 25 gives steps of 10, 10, 5.
        long dt = time - mLastTime;

        // Skip the update if longer than MAX_TIMESTEP
        if (dt > MAX_TIMESTEP) {
            dt = 0;
        }

        while (dt > 0) {
            int timeStepMs = (int) Math.min(dt, TIMESTEP);
            onUpdate(timeStepMs);
            dt -= TIMESTEP;
        }
        // The delta covers the whole update call, not a single substep.
        mDelta = mValue - mPrevValue;
        mPrevValue = mValue;
        mLastTime = time;
    }

    protected abstract void onUpdate(int dt);

    /**
     * Get distance from current state to target state
     */
    public float getDistanceToTarget() {
        return mTarget - mValue;
    }

}
