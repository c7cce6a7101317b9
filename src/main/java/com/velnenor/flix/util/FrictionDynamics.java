package com.velnenor.flix.util;

/**
 * Moves a float value by its velocity, which decays under a friction. It has no target: it comes
 * to rest where the friction stops it. A larger friction stops it sooner.
 */
public class FrictionDynamics extends Dynamics {

    protected float mFriction;

    /**
     * Constructs a {@code FrictionDynamics} object with the given friction.
     *
     * @param friction The part of the velocity that is lost per second.
     */
    public FrictionDynamics(float friction) {
        mFriction = friction;
    }

    public void setFriction(float friction) {
        mFriction = friction;
    }

    @Override
    public boolean hasTarget() {
        return false;
    }

    /**
     * Moves the value by the velocity, then lets the velocity decay exponentially: with friction
     * 1.5 it keeps exp(-1.5) = 22% of itself after one second.
     */
    @Override
    protected void onUpdate(int dt) {
        // The delta time in seconds
        float fdt = dt / 1000f;

        // The value moves with the velocity from before this step's decay.
        mValue += mVelocity * fdt;
        // The factor depends only on elapsed time, so two 500 ms steps at friction 1.5 give
        // exp(-0.75)^2 = exp(-1.5), the same as one step. Friction 0 keeps the velocity constant.
        mVelocity *= (float) Math.exp(-mFriction * fdt);
    }

}
