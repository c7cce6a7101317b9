package com.velnenor.flix.util;

/**
 * Moves a float value towards the target using a spring physics model.
 */
public class SpringDynamics extends Dynamics {

  /**
   * Default spring stiffness.
   */
  public static final float DEFAULT_STIFFNESS = 100f;

  /**
   * Default spring damping ratio.
   */
  public static final float DEFAULT_DAMPING = 0.75f;

  protected float mStiffness;
  protected float mDamping; // Damping used by the physics model
  protected float mDampingRatio; // Damping ratio is the way to specify damping


  /**
   * Constructs a {@code SpringDynamics} object with default settings.
   */
  public SpringDynamics() {
    this(DEFAULT_STIFFNESS, DEFAULT_DAMPING);
  }

  /**
   * Constructs a {@code SpringDynamics} object with the given stiffness and damping ratio.
   *
   * @param stiffness The stiffness of the spring.
   * @param dampingRatio The damping ratio, where 0 means undamped and 1 means critically damped.
   */
  public SpringDynamics(float stiffness, float dampingRatio) {
    setSpring(stiffness, dampingRatio);
  }

  public void setSpring(float stiffness, float dampingRatio) {
    mStiffness = stiffness;
    mDampingRatio = dampingRatio;
    // Converts the damping ratio to a damping coefficient as 2 * ratio * sqrt(stiffness); e.g.
    // stiffness 100 and ratio 0.75 give 15.
    mDamping = 2f * dampingRatio * (float) Math.sqrt(stiffness);
  }

  public void setStiffness(float stiffness) {
    setSpring(stiffness, mDampingRatio);
  }

  public void setDampingRatio(float dampingRatio) {
    setSpring(mStiffness, dampingRatio);
  }

  @Override
  public boolean isAtRest() {
    boolean atPos = Math.abs(mValue - mTarget) < mDistanceTolerance;
    boolean atVel = true;
    // Velocity is only checked when the damping ratio is below 1.
    if (mDampingRatio < 1f) {
      atVel = Math.abs(mVelocity) < mVelocityTolerance;
    }
    return atPos && atVel;
  }

  @Override
  public boolean hasTarget() {
    return true;
  }

  /**
   * Velocity Verlet step: position from the start acceleration, velocity from the average of start
   * and end accelerations.
   */
  @Override
  protected void onUpdate(int dt) {
    // The delta time in seconds
    float fdt = dt / 1000f;

    // Calculate the acceleration at the beginning of the update
    float a0 = getDistanceToTarget() * mStiffness - mDamping * mVelocity;

    // Calculate the position at delta time
    mValue += mVelocity * fdt + .5f * a0 * fdt * fdt;

    // Calculate the velocity at delta time
    mVelocity += a0 * .5f * fdt;

    // Calculate the new acceleration
    float a1 = getDistanceToTarget() * mStiffness - mDamping * mVelocity;

    // Apply the new acceleration
    mVelocity += a1 * .5f * fdt;
  }

}
