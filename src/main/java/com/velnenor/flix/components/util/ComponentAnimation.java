package com.velnenor.flix.components.util;

import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Utility class for animating components.
 */
public class ComponentAnimation extends AnimationSet {

    protected Component mComponent;

    /**
     * Marks a property with no sub-animation in the set yet. The handles from addAnimation are
     * assumed never to equal it.
     */
    protected static final int NOT_INITIALIZED = -1;

    /**
     * Handles returned by addAnimation, one per animated property. They are looked up with
     * getAnimation and removeAnimation.
     */
    protected int mAnimX = NOT_INITIALIZED;
    protected int mAnimY = NOT_INITIALIZED;
    protected int mAnimZ = NOT_INITIALIZED;
    protected int mAnimRotX = NOT_INITIALIZED;
    protected int mAnimRotY = NOT_INITIALIZED;
    protected int mAnimRotZ = NOT_INITIALIZED;
    protected int mAnimScaleX = NOT_INITIALIZED;
    protected int mAnimScaleY = NOT_INITIALIZED;
    protected int mAnimSize = NOT_INITIALIZED;
    protected int mAnimAlpha = NOT_INITIALIZED;
    protected int mAnimDescAlpha = NOT_INITIALIZED;

    /**
     * Applied in onStart and onFinish; all are false by default.
     */
    protected boolean mSetVisibleOnStart;
    protected boolean mSetInvisibleOnEnd;
    /**
     * Created on the first true request, otherwise null; onStart and onFinish skip a null list.
     */
    protected List<Component> mSetOthersVisibleOnStart;
    protected List<Component> mSetOthersInvisibleOnEnd;

    protected boolean mRemoveOnEnd;
    protected boolean mRemoveOnEndClearAll;
    /**
     * The remove and clear-descendants lists are independent. A component can be cleared on finish
     * without being removed.
     */
    protected List<Component> mRemoveOthersOnEnd;
    protected List<Component> mRemoveOthersOnEndClearAll;

    /**
     * A single reused object. A reference from getSavedState() sees every later saveState() call.
     */
    protected ComponentState mSavedState;
    /**
     * Created on the first put; getSavedState(String) handles a null map.
     */
    protected HashMap<String, ComponentState> mSavedStates;

    /**
     * Creates a new animation with no initial animations and the default duration.
     *
     * @param component the component object to animate
     */
    public ComponentAnimation(Component component) {
        super();
        // setComponent rejects null, so mComponent is never null once constructed.
        setComponent(component);
    }

    /**
     * Creates a new animation with no initial animations, but specified duration.
     *
     * @param duration the duration in ms
     * @param component the component object to animate
     */
    public ComponentAnimation(Component component, long duration) {
        super(duration);
        setComponent(component);
    }

    /**
     * Creates a new animation with no initial animations, but specified duration and delay.
     *
     * @param duration the duration in ms
     * @param delay the delay in ms
     * @param component the component object to animate
     */
    public ComponentAnimation(Component component, long duration, long delay) {
        super(duration, delay);
        setComponent(component);
    }

    /**
     * Animate a transformation of the position between the two locations.
     *
     * @param startX the initial x position. Use {@link #CURRENT} for current position
     * @param startY the initial y position. Use {@link #CURRENT} for current position
     * @param endX the target x position. Use {@link #CURRENT} for current position
     * @param endY the target y position. Use {@link #CURRENT} for current position
     * @return this object, for chaining
     * @see #setX(float, float)
     * @see #setY(float, float)
     */
    public ComponentAnimation setPosition(float startX, float startY, float endX, float endY) {
        setX(startX, endX);
        setY(startY, endY);
        return this;
    }

    /**
     * Animate a transformation of the position between the two locations.
     *
     * @param startX the initial x position. Use {@link #CURRENT} for current position
     * @param startY the initial y position. Use {@link #CURRENT} for current position
     * @param startZ the initial z position. Use {@link #CURRENT} for current position
     * @param endX the target x position. Use {@link #CURRENT} for current position
     * @param endY the target y position. Use {@link #CURRENT} for current position
     * @param endZ the target z position. Use {@link #CURRENT} for current position
     * @return this object, for chaining
     * @see #setX(float, float)
     * @see #setY(float, float)
     * @see #setZ(float, float)
     */
    public ComponentAnimation setPosition(
            float startX, float startY, float startZ, float endX, float endY, float endZ) {
        setX(startX, endX);
        setY(startY, endY);
        setZ(startZ, endZ);
        return this;
    }

    /**
     * Animate a transformation of the x position between the two locations.
     *
     * @param start the initial x position. Use {@link #CURRENT} for current position
     * @param end the target x position. Use {@link #CURRENT} for current position
     * @return this object, for chaining
     */
    public ComponentAnimation setX(float start, float end) {
        // CURRENT is positive infinity (1F / 0F), and infinity compares equal to itself, so ==
        // catches it. It is resolved to the component's x now, when this method is called, not
        // when the animation starts. A real target of positive infinity can therefore never be
        // animated to.
        if (start == CURRENT) {
            start = mComponent.getX();
        }
        if (end == CURRENT) {
            end = mComponent.getX();
        }
        // Only the first call, or the first after removeX, adds a sub-animation; later calls reuse
        // it and just replace its range. This keeps at most one x animation in the set.
        if (mAnimX == NOT_INITIALIZED || getAnimation(mAnimX) == null) {
            mAnimX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    // Reads the outer mComponent field on each frame, so a later setComponent
                    // retargets this sub-animation. Ranges already resolved from CURRENT still
                    // hold the old component's values.
                    mComponent.setX(value);
                }
            });
        }
        getX().setRange(start, end);
        return this;
    }

    /**
     * Animate a transformation of the y position between the two locations.
     *
     * @param start the initial y position. Use {@link #CURRENT} for current position
     * @param end the target y position. Use {@link #CURRENT} for current position
     * @return this object, for chaining
     */
    public ComponentAnimation setY(float start, float end) {
        // Same resolve-once and add-once rules as setX.
        if (start == CURRENT) {
            start = mComponent.getY();
        }
        if (end == CURRENT) {
            end = mComponent.getY();
        }
        if (mAnimY == NOT_INITIALIZED || getAnimation(mAnimY) == null) {
            mAnimY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    mComponent.setY(value);
                }
            });
        }
        getY().setRange(start, end);
        return this;
    }

    /**
     * @param start the initial z position. Use {@link #CURRENT} for current position
     * @param end the target z position. Use {@link #CURRENT} for current position
     * @return this object, for chaining
     * @see #setX(float, float)
     * @see #setY(float, float)
     */
    public ComponentAnimation setZ(float start, float end) {
        // Same resolve-once and add-once rules as setX.
        if (start == CURRENT) {
            start = mComponent.getZ();
        }
        if (end == CURRENT) {
            end = mComponent.getZ();
        }
        if (mAnimZ == NOT_INITIALIZED || getAnimation(mAnimZ) == null) {
            mAnimZ = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    mComponent.setZ(value);
                }
            });
        }
        getZ().setRange(start, end);
        return this;
    }

    /**
     * Animate the scaling of x and y between the two values.
     *
     * @param start the initial scaling. Use {@link #CURRENT} for current scaling
     * @param end the target scaling. Use {@link #CURRENT} for current scaling
     * @return this object, for chaining
     * @see #setScalingX(float, float)
     * @see #setScalingY(float, float)
     */
    public ComponentAnimation setScaling(float start, float end) {
        setScalingX(start, end);
        setScalingY(start, end);
        return this;
    }

    /**
     * Animate the scaling of x and y separately between the two values.
     *
     * @param startX the initial x scaling. Use {@link #CURRENT} for current scaling
     * @param startY the initial y scaling. Use {@link #CURRENT} for current scaling
     * @param endX the target x scaling. Use {@link #CURRENT} for current scaling
     * @param endY the target y scaling. Use {@link #CURRENT} for current scaling
     * @return this object, for chaining
     * @see #setScalingX(float, float)
     * @see #setScalingY(float, float)
     */
    public ComponentAnimation setScaling(float startX, float startY, float endX, float endY) {
        setScalingX(startX, endX);
        setScalingY(startY, endY);
        return this;
    }

    /**
     * Animate the scaling of x and y such that the width and height goes between the specified
     * values.
     *
     * @param startWidth the initial width. Use {@link #CURRENT} for current width
     * @param startHeight the initial height. Use {@link #CURRENT} for current height
     * @param endWidth the target width. Use {@link #CURRENT} for current width
     * @param endHeight the target height. Use {@link #CURRENT} for current height
     * @return this object, for chaining
     * @see #setScaling(float, float)
     * @see #setScaling(float, float, float, float)
     */
    public ComponentAnimation setScalingToSize(
            float startWidth, float startHeight, float endWidth, float endHeight) {
        float initialWidth = mComponent.getWidth();
        float initialHeight = mComponent.getHeight();

        // Height is resolved from the size read before any change. The scaling applied below is
        // relative to that size.
        if (startHeight == CURRENT) {
            startHeight = initialHeight;
        }
        if (endHeight == CURRENT) {
            endHeight = initialHeight;
        }

        if (startWidth == CURRENT) {
            startWidth = initialWidth;
        }
        if (endWidth == CURRENT) {
            endWidth = initialWidth;
        }

        // CURRENT must be resolved before dividing. Infinity divided by a width is still infinity,
        // which setScalingX would read as the current scaling rather than the current width.
        // Example: width 100, startWidth CURRENT, endWidth 150 gives scaling 1.0 to 1.5. The
        // component's width and height must be non-zero.
        setScalingX(startWidth / initialWidth, endWidth / initialWidth);
        setScalingY(startHeight / initialHeight, endHeight / initialHeight);
        return this;
    }

    /**
     * Animate the scaling of x between the two values.
     *
     * @param start the initial scaling. Use {@link #CURRENT} for current scaling
     * @param end the target scaling. Use {@link #CURRENT} for current scaling
     * @return this object, for chaining
     */
    public ComponentAnimation setScalingX(float start, float end) {
        // Same resolve-once and add-once rules as setX.
        if (start == CURRENT) {
            start = mComponent.getScalingX();
        }
        if (end == CURRENT) {
            end = mComponent.getScalingX();
        }
        if (mAnimScaleX == NOT_INITIALIZED || getAnimation(mAnimScaleX) == null) {
            mAnimScaleX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    // Reads the current y scaling on every frame, so a concurrent y-scaling
                    // animation is not overwritten by this one.
                    mComponent.setScaling(value, mComponent.getScalingY());
                }
            });
        }
        getScalingX().setRange(start, end);
        return this;
    }

    /**
     * Animate the scaling of y between the two values.
     *
     * @param start the initial scaling. Use {@link #CURRENT} for current scaling
     * @param end the target scaling. Use {@link #CURRENT} for current scaling
     * @return this object, for chaining
     */
    public ComponentAnimation setScalingY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getScalingY();
        }
        if (end == CURRENT) {
            end = mComponent.getScalingY();
        }
        if (mAnimScaleY == NOT_INITIALIZED || getAnimation(mAnimScaleY) == null) {
            mAnimScaleY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    // Keeps the live x scaling, mirroring setScalingX.
                    mComponent.setScaling(mComponent.getScalingX(), value);
                }
            });
        }
        getScalingY().setRange(start, end);
        return this;
    }

    /**
     * Animate the z-rotation between the two values.
     *
     * @param start the initial rotation. Use {@link #CURRENT} for current rotation
     * @param end the target rotation. Use {@link #CURRENT} for current rotation
     * @return this object, for chaining
     */
    public ComponentAnimation setRotation(float start, float end) {
        return setRotationZ(start, end);
    }

    /**
     * Animate the rotation between the two locations.
     *
     * @param startX the initial x rotation. Use {@link #CURRENT} for current rotation
     * @param startY the initial y rotation. Use {@link #CURRENT} for current rotation
     * @param startZ the initial z rotation. Use {@link #CURRENT} for current rotation
     * @param endX the target x rotation. Use {@link #CURRENT} for current rotation
     * @param endY the target y rotation. Use {@link #CURRENT} for current rotation
     * @param endZ the target z rotation. Use {@link #CURRENT} for current rotation
     * @return this object, for chaining
     * @see #setRotationX(float, float)
     * @see #setRotationY(float, float)
     * @see #setRotationZ(float, float)
     */
    public ComponentAnimation setRotation(
            float startX, float startY, float startZ, float endX, float endY, float endZ) {
        setRotationX(startX, endX);
        setRotationY(startY, endY);
        setRotationZ(startZ, endZ);
        return this;
    }

    /**
     * Animate the rotation between the two locations.
     *
     * @param start the initial x rotation. Use {@link #CURRENT} for current rotation
     * @param end the target x rotation. Use {@link #CURRENT} for current rotation
     * @return this object, for chaining
     */
    public ComponentAnimation setRotationX(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationX();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationX();
        }
        if (mAnimRotX == NOT_INITIALIZED || getAnimation(mAnimRotX) == null) {
            mAnimRotX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    // Passes the live y and z rotations through, so the three rotation
                    // sub-animations can run together without resetting each other.
                    mComponent.setRotation(
                            value, mComponent.getRotationY(), mComponent.getRotationZ());
                }
            });
        }
        getRotationX().setRange(start, end);
        return this;
    }

    /**
     * Animate the rotation between the two locations.
     *
     * @param start the initial y rotation. Use {@link #CURRENT} for current rotation
     * @param end the target y rotation. Use {@link #CURRENT} for current rotation
     * @return this object, for chaining
     */
    public ComponentAnimation setRotationY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationY();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationY();
        }
        if (mAnimRotY == NOT_INITIALIZED || getAnimation(mAnimRotY) == null) {
            mAnimRotY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    mComponent.setRotation(
                            mComponent.getRotationX(), value, mComponent.getRotationZ());
                }
            });
        }
        getRotationY().setRange(start, end);
        return this;
    }

    /**
     * Animate the z-rotation between the two values.
     *
     * @param start the initial rotation. Use {@link #CURRENT} for current rotation
     * @param end the target rotation. Use {@link #CURRENT} for current rotation
     * @return this object, for chaining
     */
    public ComponentAnimation setRotationZ(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationZ();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationZ();
        }
        if (mAnimRotZ == NOT_INITIALIZED || getAnimation(mAnimRotZ) == null) {
            mAnimRotZ = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    // Keeps the live x and y rotations, mirroring setRotationX.
                    mComponent.setRotation(
                            mComponent.getRotationX(), mComponent.getRotationY(), value);
                }
            });
        }
        getRotationZ().setRange(start, end);
        return this;
    }

    /**
     * Animate the alpha between the two values.
     *
     * @param start the initial alpha. Use {@link #CURRENT} for current alpha
     * @param end the target alpha. Use {@link #CURRENT} for current alpha
     * @return this object, for chaining
     */
    public ComponentAnimation setAlpha(float start, float end) {
        // Same resolve-once and add-once rules as setX.
        if (start == CURRENT) {
            start = mComponent.getAlpha();
        }
        if (end == CURRENT) {
            end = mComponent.getAlpha();
        }
        if (mAnimAlpha == NOT_INITIALIZED || getAnimation(mAnimAlpha) == null) {
            mAnimAlpha = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    mComponent.setAlpha(value);
                }
            });
        }
        getAlpha().setRange(start, end);
        return this;
    }

    /**
     * Animate the descendant alpha between the two values.
     *
     * @param start the initial descendant alpha. Use {@link #CURRENT} for current alpha
     * @param end the target descendant alpha. Use {@link #CURRENT} for current alpha
     * @return this object, for chaining
     */
    public ComponentAnimation setDescendantAlpha(float start, float end) {
        // Same resolve-once and add-once rules as setX.
        if (start == CURRENT) {
            start = mComponent.getDescendantAlpha();
        }
        if (end == CURRENT) {
            end = mComponent.getDescendantAlpha();
        }
        if (mAnimDescAlpha == NOT_INITIALIZED || getAnimation(mAnimDescAlpha) == null) {
            mAnimDescAlpha = addAnimation(new Animation() {
                @Override
                public void onUpdate(float value, float interpolated) {
                    mComponent.setDescendantAlpha(value);
                }
            });
        }
        getDescendantAlpha().setRange(start, end);
        return this;
    }

    /**
     * Animate the width of the component between the two values.
     *
     * @param start the initial width. Use {@link #CURRENT} for current width
     * @param end the target width. Use {@link #CURRENT} for current width
     * @return this object, for chaining
     */
    public ComponentAnimation setWidth(float start, float end) {
        // CURRENT for the height makes setSize hold the height at its value now, since size is
        // animated as one pair.
        return setSize(start, CURRENT, end, CURRENT);
    }

    /**
     * Animate the height of the scene object between the two values.
     *
     * @param start the initial height. Use {@link #CURRENT} for current height
     * @param end the target height. Use {@link #CURRENT} for current height
     * @return this object, for chaining
     */
    public ComponentAnimation setHeight(float start, float end) {
        // CURRENT for the width holds the width at its value now.
        return setSize(CURRENT, start, CURRENT, end);
    }

    /**
     * Animate the size of the component between the two values.
     *
     * @param startWidth the initial size. Use {@link #CURRENT} for current size
     * @param startHeight the initial height. Use {@link #CURRENT} for current height
     * @param endWidth the target size. Use {@link #CURRENT} for current size
     * @param endHeight the target height. Use {@link #CURRENT} for current height
     * @return this object, for chaining
     */
    public ComponentAnimation setSize(
            float startWidth, float startHeight, float endWidth, float endHeight) {
        if (startWidth == CURRENT) {
            startWidth = mComponent.getWidth();
        }
        if (startHeight == CURRENT) {
            startHeight = mComponent.getHeight();
        }
        if (endWidth == CURRENT) {
            endWidth = mComponent.getWidth();
        }
        if (endHeight == CURRENT) {
            endHeight = mComponent.getHeight();
        }

        // One SizeAnimation serves every setSize call; later calls only replace its four
        // endpoints.
        if (mAnimSize == NOT_INITIALIZED || getAnimation(mAnimSize) == null) {
            mAnimSize = addAnimation(new SizeAnimation(mComponent));
        }
        getSize().setSize(startWidth, startHeight, endWidth, endHeight);
        return this;
    }

    /**
     * Sets the target for this animation.
     *
     * @param component the component to animate
     * @return this object, for chaining
     */
    public ComponentAnimation setComponent(Component component) {
        // Retargeting only affects sub-animations that read mComponent on each frame; an existing
        // SizeAnimation keeps its own component.
        if (component == null) {
            throw new IllegalArgumentException("Setting null component not allowed.");
        }
        mComponent = component;
        return this;
    }

    /**
     * @return the current component of this animation
     */
    public Component getComponent() {
        return mComponent;
    }

    /**
     * Gets the sub-animation for animating x. The animation can be used to extrapolate other
     * properties which depends on the x animation. The range of the animation is the initial and
     * target x values.
     *
     * @return the sub-animation for animating x
     * @see #setPosition(float, float, float, float)
     */
    public Animation getX() {
        return getAnimation(mAnimX);
    }

    /**
     * Gets the sub-animation for animating y. The animation can be used to extrapolate other
     * properties which depends on the y animation. The range of the animation is the initial and
     * target y values.
     *
     * @return the sub-animation for animating y
     * @see #setPosition(float, float, float, float)
     */
    public Animation getY() {
        return getAnimation(mAnimY);
    }

    /**
     * Gets the sub-animation for animating z. The animation can be used to extrapolate other
     * properties which depends on the z animation. The range of the animation is the initial and
     * target z values.
     *
     * @return the sub-animation for animating z
     * @see #setPosition(float, float, float, float)
     */
    public Animation getZ() {
        return getAnimation(mAnimZ);
    }

    /**
     * Gets the sub-animation for animating x-scaling. The animation can be used to extrapolate other
     * properties which depends on the x-scaling animation. The range of the animation is the
     * initial and target x-scale values.
     *
     * @return the sub-animation for animating x-scaling
     * @see #setScaling(float, float)
     * @see #setScalingX(float, float)
     */
    public Animation getScalingX() {
        return getAnimation(mAnimScaleX);
    }

    /**
     * Gets the sub-animation for animating y-scaling. The animation can be used to extrapolate other
     * properties which depends on the y-scaling animation. The range of the animation is the
     * initial and target y-scale values.
     *
     * @return the sub-animation for animating y-scaling
     * @see #setScaling(float, float)
     * @see #setScaling(float, float, float, float)
     * @see #setScalingY(float, float)
     */
    public Animation getScalingY() {
        return getAnimation(mAnimScaleY);
    }

    /**
     * Gets the sub-animation for animating x-rotation. The animation can be used to extrapolate other
     * properties which depends on the x-rotation animation. The range of the animation is the
     * initial and target x-rotations.
     *
     * @return the sub-animation for animating x-rotation
     * @see #setRotation(float, float)
     * @see #setRotation(float, float, float, float, float, float)
     * @see #setRotationX(float, float)
     */
    public Animation getRotationX() {
        return getAnimation(mAnimRotX);
    }

    /**
     * Gets the sub-animation for animating y-rotation. The animation can be used to extrapolate other
     * properties which depends on the y-rotation animation. The range of the animation is the
     * initial and target y-rotations.
     *
     * @return the sub-animation for animating y-rotation
     * @see #setRotation(float, float)
     * @see #setRotation(float, float, float, float, float, float)
     * @see #setRotationY(float, float)
     */
    public Animation getRotationY() {
        return getAnimation(mAnimRotY);
    }

    /**
     * Gets the sub-animation for animating z-rotation. The animation can be used to extrapolate other
     * properties which depends on the z-rotation animation. The range of the animation is the
     * initial and target z-rotations.
     *
     * @return the sub-animation for animating z-rotation
     * @see #setRotation(float, float)
     * @see #setRotation(float, float, float, float, float, float)
     * @see #setRotationZ(float, float)
     */
    public Animation getRotationZ() {
        return getAnimation(mAnimRotZ);
    }

    /**
     * Gets the sub-animation for animating size, i.e. changing the x- and y-width of the component.
     * The animation can be used to extrapolate other properties which depends on the size
     * animation.
     *
     * @return the sub-animation for animating size
     * @see #setSize(float, float, float, float)
     */
    public SizeAnimation getSize() {
        return (SizeAnimation) getAnimation(mAnimSize);
    }

    /**
     * Gets the sub-animation for animating alpha. The animation can be used to extrapolate other
     * properties which depends on the alpha animation. The range of the animation is the initial
     * and target alpha values.
     *
     * @return the sub-animation for animating alpha
     * @see #setAlpha(float, float)
     */
    public Animation getAlpha() {
        return getAnimation(mAnimAlpha);
    }

    /**
     * Gets the sub-animation for animating descendant alpha. The animation can be used to extrapolate
     * other properties which depends on the descendant alpha animation. The range of the
     * animation is the initial and target descendant alpha values.
     *
     * @return the sub-animation for animating descendant alpha
     * @see #setDescendantAlpha(float, float)
     */
    public Animation getDescendantAlpha() {
        return getAnimation(mAnimDescAlpha);
    }

    /**
     * Disable the x, y and z position animations.
     *
     * @return true if any animation was removed
     */
    public boolean removePosition() {
        // The non-short-circuit | makes all three removals run even after one succeeds. The result
        // is true if any succeeded.
        return removeX() | removeY() | removeZ();
    }

    /**
     * Disable the x position animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeX() {
        // The short-circuit keeps removeAnimation from being called with the NOT_INITIALIZED
        // handle.
        return mAnimX != NOT_INITIALIZED && removeAnimation(mAnimX) != null;
    }

    /**
     * Disable the y position animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeY() {
        return mAnimY != NOT_INITIALIZED && removeAnimation(mAnimY) != null;
    }

    /**
     * Disable the z position animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeZ() {
        return mAnimZ != NOT_INITIALIZED && removeAnimation(mAnimZ) != null;
    }

    /**
     * Disable the x scaling and y scaling animation.
     *
     * @return true if any animation was removed
     */
    public boolean removeScaling() {
        // | so both removals always run.
        return removeScalingX() | removeScalingY();
    }

    /**
     * Disable the x scaling animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeScalingX() {
        return mAnimScaleX != NOT_INITIALIZED && removeAnimation(mAnimScaleX) != null;
    }

    /**
     * Disable the y scaling animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeScalingY() {
        return mAnimScaleY != NOT_INITIALIZED && removeAnimation(mAnimScaleY) != null;
    }

    /**
     * Disable the x, y and z rotation animations.
     *
     * @return true if any animation was removed
     */
    public boolean removeRotation() {
        // | so all three removals always run.
        return removeRotationX() | removeRotationY() | removeRotationZ();
    }

    /**
     * Disable the x rotation animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeRotationX() {
        return mAnimRotX != NOT_INITIALIZED && removeAnimation(mAnimRotX) != null;
    }

    /**
     * Disable the y rotation animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeRotationY() {
        return mAnimRotY != NOT_INITIALIZED && removeAnimation(mAnimRotY) != null;
    }

    /**
     * Disable the z rotation animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeRotationZ() {
        return mAnimRotZ != NOT_INITIALIZED && removeAnimation(mAnimRotZ) != null;
    }

    /**
     * Disable the width-height animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeSize() {
        return mAnimSize != NOT_INITIALIZED && removeAnimation(mAnimSize) != null;
    }

    /**
     * Disable the alpha animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeAlpha() {
        return mAnimAlpha != NOT_INITIALIZED && removeAnimation(mAnimAlpha) != null;
    }

    /**
     * Disable the descendant alpha animation.
     *
     * @return true if the animation was removed
     */
    public boolean removeDescendantAlpha() {
        return mAnimDescAlpha != NOT_INITIALIZED && removeAnimation(mAnimDescAlpha) != null;
    }

    /**
     * If set to true, marks the component as visible when the animation is started, which is
     * equivalent with calling {@link Component#setVisible(boolean)}.
     *
     * @param setVisibleOnStart true to make the component visible when the animation is started
     * @return this object, for chaining
     * @see #setVisibleOnStart(Component, boolean)
     */
    public ComponentAnimation setVisibleOnStart(boolean setVisibleOnStart) {
        mSetVisibleOnStart = setVisibleOnStart;
        return this;
    }

    /**
     * If set to true, marks the component as invisible when the animation is finished, which is
     * equivalent with calling {@link Component#setVisible(boolean)}.
     *
     * @param setInvisibleOnEnd true to make the component invisible when the animation has ended
     * @return this object, for chaining
     * @see #setInvisibleOnEnd(Component, boolean)
     */
    public ComponentAnimation setInvisibleOnEnd(boolean setInvisibleOnEnd) {
        mSetInvisibleOnEnd = setInvisibleOnEnd;
        return this;
    }

    /**
     * If set to true, removes the component from the scene tree when the animation is finished,
     * such that {@link Component#removeFromScene() removeFromScene} is called.
     *
     * @param removeOnEnd true to remove the component from the scene tree, otherwise it must be
     *          managed by the client
     * @return this object, for chaining.
     * @see #setRemoveOnEnd(boolean, boolean)
     * @see #setRemoveOnEnd(Component, boolean)
     * @see #setRemoveOnEnd(Component, boolean, boolean)
     */
    public ComponentAnimation setRemoveOnEnd(boolean removeOnEnd) {
        // Also resets clear-descendants to false.
        return setRemoveOnEnd(removeOnEnd, false);
    }

    /**
     * If set to true, removes the component from the scene tree when the animation is finished,
     * such that {@link Component#removeFromScene()} is called. If clearAllDescendants is set to
     * true then {@link Component#clearAllDescendants()} will also be called.
     *
     * @param removeOnEnd true to remove the component from the scene tree.
     * @param clearAllDescendants true to clear all descendants of the component's.
     * @return this object, for chaining.
     * @see Component#clearAllDescendants()
     * @see #setRemoveOnEnd(boolean)
     * @see #setRemoveOnEnd(Component, boolean)
     * @see #setRemoveOnEnd(Component, boolean, boolean)
     */
    public ComponentAnimation setRemoveOnEnd(boolean removeOnEnd, boolean clearAllDescendants) {
        // The component's own flags are separate from the per-other lists below.
        mRemoveOnEnd = removeOnEnd;
        mRemoveOnEndClearAll = clearAllDescendants;
        return this;
    }

    /**
     * If the argument is set to true, the other component will be marked as visible when the
     * animation starts. Over this this is equivalent with {@link Component#setVisible(boolean)} for
     * the other component.
     *
     * @param other the other component
     * @param setVisibleOnStart true to make the other component visible when the animation is
     *            started
     * @return this object, for chaining
     */
    public ComponentAnimation setVisibleOnStart(Component other, boolean setVisibleOnStart) {
        if (setVisibleOnStart) {
            // createListLazy returns a new list when given null, so its result must be assigned
            // back.
            mSetOthersVisibleOnStart = createListLazy(mSetOthersVisibleOnStart);
            // Adding the same component twice stores it twice.
            mSetOthersVisibleOnStart.add(other);
        } else if (mSetOthersVisibleOnStart != null) {
            // List.remove(Object) drops only the first matching entry. A component added twice
            // stays once.
            mSetOthersVisibleOnStart.remove(other);
        }
        return this;
    }

    /**
     * If the argument is set true, the other component will be marked as invisible when the
     * animation is finished. Over this this is equivalent with
     * {@link Component#setVisible(boolean)} for the other component.
     *
     * @param other the other component
     * @param setInvisibleOnEnd true to make the other component invisible when the animation has
     *            ended
     * @return this object, for chaining
     */
    public ComponentAnimation setInvisibleOnEnd(Component other, boolean setInvisibleOnEnd) {
        if (setInvisibleOnEnd) {
            mSetOthersInvisibleOnEnd = createListLazy(mSetOthersInvisibleOnEnd);
            mSetOthersInvisibleOnEnd.add(other);
        } else if (mSetOthersInvisibleOnEnd != null) {
            mSetOthersInvisibleOnEnd.remove(other);
        }
        return this;
    }

    /**
     * If set to true, removes the component from the scene tree when the animation is finished,
     * such that {@link Component#removeFromScene() removeFromScene} is called on the other
     * component.
     *
     * @param other the other component
     * @param removeOnEnd true to remove the other component from the scene, or false to not remove it
     * @return this object, for chaining
     * @see #setRemoveOnEnd(Component, boolean, boolean)
     * @see #setRemoveOnEnd(boolean)
     * @see #setRemoveOnEnd(boolean, boolean)
     */
    public ComponentAnimation setRemoveOnEnd(Component other, boolean removeOnEnd) {
        return setRemoveOnEnd(other, removeOnEnd, false);
    }

    /**
     * If set to true, removes the component from the scene tree when the animation is finished,
     * such that {@link Component#removeFromScene() removeFromScene} is called on the other
     * component.
     *
     * @param other the other component
     * @param removeOnEnd true to remove the other component from the scene, or false to not remove
     *        it
     * @param clearAllDescendants true to also calls {@link Component#clearAllDescendants()} on the
     *        other component
     * @return this object, for chaining
     * @see Component#clearAllDescendants()
     * @see #setRemoveOnEnd(Component, boolean)
     * @see #setRemoveOnEnd(boolean)
     * @see #setRemoveOnEnd(boolean, boolean)
     */
    public ComponentAnimation setRemoveOnEnd(
            Component other, boolean removeOnEnd, boolean clearAllDescendants) {
        // Each list is updated on its own, so one call can add to one list and remove from the
        // other.
        if (removeOnEnd) {
            mRemoveOthersOnEnd = createListLazy(mRemoveOthersOnEnd);
            mRemoveOthersOnEnd.add(other);
        } else if (mRemoveOthersOnEnd != null) {
            mRemoveOthersOnEnd.remove(other);
        }

        if (clearAllDescendants) {
            mRemoveOthersOnEndClearAll = createListLazy(mRemoveOthersOnEndClearAll);
            mRemoveOthersOnEndClearAll.add(other);
        } else if (mRemoveOthersOnEndClearAll != null) {
            mRemoveOthersOnEndClearAll.remove(other);
        }
        return this;
    }

    private List<Component> createListLazy(List<Component> list) {
        // Hands back the existing list unchanged when there is one.
        return (list == null) ? new ArrayList<Component>() : list;
    }

    // Overridden methods that returns extended class
    // =================================================

    @Override
    public ComponentAnimation setDuration(long duration) {
        // The cast holds as long as the superclass returns this object. It lets chained calls keep
        // the ComponentAnimation type.
        return (ComponentAnimation) super.setDuration(duration);
    }

    @Override
    public ComponentAnimation setDelay(long delay) {
        return (ComponentAnimation) super.setDelay(delay);
    }

    @Override
    public ComponentAnimation setInterpolator(Interpolator interpolator) {
        return (ComponentAnimation) super.setInterpolator(interpolator);
    }

    // State methods
    // ==============================================================

    /**
     * Removes all sub animations and marks every animated property as not initialized.
     */
    @Override
    public void clearAnimations() {
        // The handles must be reset after the superclass clears. Otherwise the next setX would
        // look up a handle that no longer exists instead of adding a new sub-animation.
        super.clearAnimations();
        mAnimX = NOT_INITIALIZED;
        mAnimY = NOT_INITIALIZED;
        mAnimZ = NOT_INITIALIZED;
        mAnimRotX = NOT_INITIALIZED;
        mAnimRotY = NOT_INITIALIZED;
        mAnimRotZ = NOT_INITIALIZED;
        mAnimScaleX = NOT_INITIALIZED;
        mAnimScaleY = NOT_INITIALIZED;
        mAnimSize = NOT_INITIALIZED;
        mAnimAlpha = NOT_INITIALIZED;
        mAnimDescAlpha = NOT_INITIALIZED;
    }

    /**
     * Calls {@link #clearAnimations()} and then adds each sub animation of the other
     * ComponentAnimation, at the same index, and takes its property handles.
     *
     * @param other the other ComponentAnimation object
     * @return this object, for chaining
     */
    public ComponentAnimation setAnimateAs(ComponentAnimation other) {
        // Clearing first resets every property handle to NOT_INITIALIZED.
        clearAnimations();
        // The count is read once from other, before the loop adds to this set. A removed slot
        // stays empty here too, so the handles index the same sub animations.
        int available = other.getNbrAnimations();
        for (int i = 0; i < available; i++) {
            Animation animation = other.getAnimation(i);
            if (animation != null) {
                addAnimation(animation);
            } else {
                mAnimations.add(null);
            }
        }
        mAnimX = other.mAnimX;
        mAnimY = other.mAnimY;
        mAnimZ = other.mAnimZ;
        mAnimRotX = other.mAnimRotX;
        mAnimRotY = other.mAnimRotY;
        mAnimRotZ = other.mAnimRotZ;
        mAnimScaleX = other.mAnimScaleX;
        mAnimScaleY = other.mAnimScaleY;
        mAnimSize = other.mAnimSize;
        mAnimAlpha = other.mAnimAlpha;
        mAnimDescAlpha = other.mAnimDescAlpha;
        return this;
    }

    /**
     * Saves a state the components current position, rotation, scaling, size and alpha. The state
     * is used by {@link #setAnimateFromSavedState()} and {@link #setAnimateToSavedState()}.
     *
     * @see #getSavedState()
     */
    public void saveState() {
        // Creates the state object once and overwrites it on later calls.
        if (mSavedState == null) {
            mSavedState = new ComponentState();
        }
        mSavedState.saveFrom(mComponent);
    }

    /**
     * Gets the saved state, updated when {@link #saveState()} is called.
     *
     * @return the saved state, or null if no state has been saved
     */
    public ComponentState getSavedState() {
        return mSavedState;
    }

    /**
     * Saves a state the components current position, rotation, scaling, size and alpha. The state
     * is stored with {@link #putSavedState(String, ComponentState)} and can be fetched with
     * {@link #getSavedState(String)}.
     *
     * @param name the name of the state
     */
    public void saveState(String name) {
        // Each call stores a fresh object, replacing any earlier state under the same name.
        putSavedState(name, new ComponentState(mComponent));
    }

    /**
     * Puts a named state that can be used as a source or destination by
     * {@link #setAnimateToState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)}
     * or
     * {@link #setAnimateFromState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)}
     * .
     *
     * @param name name to the state
     * @param state the state to save
     * @see #getSavedState(String)
     * @see #saveState(String)
     * @see #setAnimateToState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     * @see #setAnimateFromState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     */
    public void putSavedState(String name, ComponentState state) {
        if (mSavedStates == null) {
            mSavedStates = new HashMap<String, ComponentState>();
        }
        mSavedStates.put(name, state);
    }

    /**
     * Gets the state saved by {@link #saveState(String)}. Can be null if no state was saved for the
     * name.
     *
     * @param name the name of the state
     * @return the state, or null
     */
    public ComponentState getSavedState(String name) {
        // Null both when nothing was ever put and when the name has no entry.
        return mSavedStates != null ? mSavedStates.get(name) : null;
    }

    // State to animation
    // ==============================================================

    /**
     * Sets up an animation as if the transformation is animated from the saved state. First
     * saves the components current states, and then restores it to the saved state before applying the
     * transformation.
     *
     * @return this object, for chaining
     * @see #setAnimateToSavedState()
     * @see #setAnimateFromState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     * @see #saveState()
     */
    public ComponentAnimation setAnimateFromSavedState() {
        // saveState() must have been called first; mSavedState is only created there.
        return setAnimateFromState(mSavedState);
    }

    /**
     * Sets up an animation as if the transformation is animated to the saved state.
     *
     * @return this object, for chaining
     * @see #setAnimateFromSavedState()
     * @see #setAnimateToState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     * @see #saveState()
     */
    public ComponentAnimation setAnimateToSavedState() {
        // Needs a prior saveState(). createAnimationsToSavedState reads fields of the state it is
        // given.
        return setAnimateToState(mSavedState);
    }

    /**
     * Sets up an animation as if the transformation is animated from a specified state to the
     * components current state. First saves the components current state, and then
     * restores it to the specified state.
     *
     * @param start the state to simulate to start the animation from
     * @return this object, for chaining
     * @see #setAnimateFromSavedState()
     * @see #setAnimateToState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     * @see #setAnimateBetweenStates(com.velnenor.flix.components.util.ComponentAnimation
     *      .ComponentState, com.velnenor.flix.components.util.ComponentAnimation
     *      .ComponentState)
     */
    public ComponentAnimation setAnimateFromState(ComponentState start) {
        // The end state must be captured before restoring the start state. After restoreTo the
        // component no longer holds its current values.
        ComponentState endState = new ComponentState();
        endState.saveFrom(mComponent);
        // The component jumps to the start state now, at setup time, not when the animation
        // begins.
        start.restoreTo(mComponent);
        createAnimationsToSavedState(endState);
        return this;
    }

    /**
     * Sets up an animation from the components current state to a specified state.
     *
     * @param end the state to simulate to end the animation in
     * @return this object, for chaining
     * @see #setAnimateFromSavedState()
     * @see #setAnimateToSavedState()
     * @see #setAnimateFromState(com.velnenor.flix.components.util.ComponentAnimation
     *      .ComponentState)
     * @see #setAnimateBetweenStates(com.velnenor.flix.components.util.ComponentAnimation
     *      .ComponentState, com.velnenor.flix.components.util.ComponentAnimation
     *      .ComponentState)
     */
    public ComponentAnimation setAnimateToState(ComponentState end) {
        // Nothing is restored here; the animation starts from the component's current values.
        createAnimationsToSavedState(end);
        return this;
    }

    /**
     * Sets up an animation between the two states. The start state is restored to the component
     * and then animated to the end state.
     *
     * @param start the state to restore before creating the animations
     * @param end the state to end the animation in
     * @see #setAnimateFromSavedState()
     * @see #setAnimateToSavedState()
     * @see #setAnimateToState(com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     * @see #setAnimateFromState(com.velnenor.flix.components.util.ComponentAnimation
     *      .ComponentState)
     */
    public void setAnimateBetweenStates(ComponentState start, ComponentState end) {
        // Leaves the component in the start state immediately, so the sub-animations are built
        // from start to end.
        start.restoreTo(mComponent);
        createAnimationsToSavedState(end);
    }

    /**
     * Adds or updates a sub-animation only for properties that differ from the state. A property
     * already equal keeps any sub-animation it had, with its old range.
     */
    private void createAnimationsToSavedState(ComponentState s) {
        Component c = mComponent;
        if (!Utils.equals(c.getX(), s.mX)) {
            setX(c.getX(), s.mX);
        }
        if (!Utils.equals(c.getY(), s.mY)) {
            setY(c.getY(), s.mY);
        }
        if (!Utils.equals(c.getZ(), s.mZ)) {
            setZ(c.getZ(), s.mZ);
        }
        if (!Utils.equals(c.getRotationX(), s.mRotX)) {
            setRotationX(c.getRotationX(), s.mRotX);
        }
        if (!Utils.equals(c.getRotationY(), s.mRotY)) {
            setRotationY(c.getRotationY(), s.mRotY);
        }
        if (!Utils.equals(c.getRotationZ(), s.mRotZ)) {
            setRotationZ(c.getRotationZ(), s.mRotZ);
        }
        if (!Utils.equals(c.getScalingX(), s.mScaleX)) {
            setScalingX(c.getScalingX(), s.mScaleX);
        }
        if (!Utils.equals(c.getScalingY(), s.mScaleY)) {
            setScalingY(c.getScalingY(), s.mScaleY);
        }

        // Uses the same getWidth(1) and getHeight(1) as ComponentState.saveFrom, so both sides are
        // read the same way.
        float width = c.getWidth(1);
        float height = c.getHeight(1);
        // Width and height share one SizeAnimation, so both are animated when either differs.
        if (!Utils.equals(width, s.mWidth) || !Utils.equals(height, s.mHeight)) {
            setSize(width, height, s.mWidth, s.mHeight);
        }
        // Alpha is skipped for a component not prepared for drawing. This matches saveFrom, which
        // stores 0 in that case, and restoreTo, which leaves alpha alone.
        if (c.isPreparedForDrawing() && !Utils.equals(c.getAlpha(), s.mAlpha)) {
            setAlpha(c.getAlpha(), s.mAlpha);
        }
        if (!Utils.equals(c.getDescendantAlpha(), s.mDescendantAlpha)) {
            setDescendantAlpha(c.getDescendantAlpha(), s.mDescendantAlpha);
        }
    }

    @Override
    public void onStart() {
        // Visibility is applied before the sub-animations first update.
        if (mSetVisibleOnStart) {
            mComponent.setVisible(true);
        }
        if (mSetOthersVisibleOnStart != null) {
            for (int i = 0; i < mSetOthersVisibleOnStart.size(); i++) {
                mSetOthersVisibleOnStart.get(i).setVisible(true);
            }
        }
    }

    @Override
    public void onFinish() {
        // Visibility is changed before removal, for the component and then for the others.
        if (mSetInvisibleOnEnd) {
            mComponent.setVisible(false);
        }
        if (mSetOthersInvisibleOnEnd != null) {
            for (int i = 0; i < mSetOthersInvisibleOnEnd.size(); i++) {
                mSetOthersInvisibleOnEnd.get(i).setVisible(false);
            }
        }
        // Removal precedes clearing descendants for the component itself. The other components
        // follow in the same order.
        if (mRemoveOnEnd) {
            mComponent.removeFromScene();
        }
        if (mRemoveOnEndClearAll) {
            mComponent.clearAllDescendants();
        }
        if (mRemoveOthersOnEnd != null) {
            for (int i = 0; i < mRemoveOthersOnEnd.size(); i++) {
                mRemoveOthersOnEnd.get(i).removeFromScene();
            }
        }
        if (mRemoveOthersOnEndClearAll != null) {
            for (int i = 0; i < mRemoveOthersOnEndClearAll.size(); i++) {
                mRemoveOthersOnEndClearAll.get(i).clearAllDescendants();
            }
        }
    }

    @Override
    public void onUpdate(float value, float interpolation) {
        // Sub-animations only set component properties; the scene is invalidated on every update
        // so the change is redrawn.
        mComponent.getScene().invalidate();
    }

    /**
     * Animates the size of a component between a start size and an end size.
     */
    public static class SizeAnimation extends Animation {
        private float mStartWidth;
        private float mStartHeight;
        private float mEndWidth;
        private float mEndHeight;

        /**
         * Bound once at creation. Unlike the other sub-animations, it keeps animating the original
         * component after setComponent.
         */
        private final Component mComponent;

        /**
         * Constructor expects to get a reference to the animation target.
         *
         * @param component the component to animate the size for
         */
        public SizeAnimation(Component component) {
            mComponent = component;
        }

        /**
         * Sets the start- and target size.
         *
         * @param startWidth the width to start the animation at
         * @param startHeight the height to start the animation at
         * @param endWidth the width to end the animation at
         * @param endHeight the height to end the animation at
         */
        public void setSize(float startWidth, float startHeight, float endWidth, float endHeight) {
            mStartWidth = startWidth;
            mStartHeight = startHeight;
            mEndWidth = endWidth;
            mEndHeight = endHeight;
        }

        /**
         * @return the width to start the animation at
         */
        public float getStartWidth() {
            return mStartWidth;
        }

        /**
         * @return the height to start the animation at
         */
        public float getStartHeight() {
            return mStartHeight;
        }

        /**
         * @return the width to end the animation at
         */
        public float getEndWidth() {
            return mEndWidth;
        }

        /**
         * @return the height to end the animation at
         */
        public float getEndHeight() {
            return mEndHeight;
        }

        @Override
        public void onUpdate(float value, float interpolation) {
            // setRange is never called on this animation. Both dimensions are derived from value
            // through interpolate, so width and height move in step.
            mComponent.setSize(interpolate(mStartWidth, mEndWidth, value),
                               interpolate(mStartHeight, mEndHeight, value));
        }
    }

    /**
     * Saved state class for {@link ComponentAnimation}.
     *
     * @see ComponentAnimation#saveState()
     * @see ComponentAnimation#getSavedState()
     * @see ComponentAnimation#setAnimateFromSavedState()
     * @see ComponentAnimation#setAnimateToSavedState()
     * @see ComponentAnimation#setAnimateBetweenStates(com.velnenor.flix
     *      .components.util.ComponentAnimation.ComponentState,
     *      com.velnenor.flix.components.util.ComponentAnimation.ComponentState)
     * @see ComponentAnimation#saveState(String)
     * @see ComponentAnimation#getSavedState(String)
     * @see ComponentAnimation#setAnimateFromState(ComponentState)
     * @see ComponentAnimation#setAnimateToState(ComponentState)
     */
    public static class ComponentState {
        protected float mX;
        protected float mY;
        protected float mZ;
        protected float mRotX;
        protected float mRotY;
        protected float mRotZ;
        protected float mScaleX;
        protected float mScaleY;
        protected float mWidth;
        protected float mHeight;
        protected float mAlpha;
        protected float mDescendantAlpha;

        /**
         * Creates a ComponentState that does not save any initial state.
         *
         * @see #saveFrom(Component)
         */
        public ComponentState() {
            // Does nothing
        }

        /**
         * Creates a ComponentState saved from the component.
         *
         * @param component the component to save the state from
         * @see #saveFrom(Component)
         */
        public ComponentState(Component component) {
            saveFrom(component);
        }

        /**
         * Saves the state of the component.
         *
         * @param component the component to save the state from
         */
        public void saveFrom(Component component) {
            mX = component.getX();
            mY = component.getY();
            mZ = component.getZ();
            mRotX = component.getRotationX();
            mRotY = component.getRotationY();
            mRotZ = component.getRotationZ();
            mScaleX = component.getScalingX();
            mScaleY = component.getScalingY();
            // The same argument as in createAnimationsToSavedState, so saved and live sizes
            // compare like with like.
            mWidth = component.getWidth(1);
            mHeight = component.getHeight(1);
            // A component not prepared for drawing is recorded with alpha 0. restoreTo then skips
            // alpha for such a component.
            mAlpha = component.isPreparedForDrawing() ? component.getAlpha() : 0f;
            mDescendantAlpha = component.getDescendantAlpha();
        }

        /**
         * Applies the state to the component.
         *
         * @param component the component to restore
         */
        public void restoreTo(Component component) {
            component.setPosition(mX, mY, mZ);
            component.setRotation(mRotX, mRotY, mRotZ);
            component.setScaling(mScaleX, mScaleY);
            component.setSize(mWidth, mHeight);
            // Matches saveFrom: alpha is only touched on a component prepared for drawing.
            if (component.isPreparedForDrawing()) {
                component.setAlpha(mAlpha);
            }
            component.setDescendantAlpha(mDescendantAlpha);
        }

        /**
         * @return the saved x-position, or default value
         */
        public float getX() {
            return mX;
        }

        /**
         * @return the saved y-position, or default value
         */
        public float getY() {
            return mY;
        }

        /**
         * @return the saved z-position, or default value
         */
        public float getZ() {
            return mZ;
        }

        /**
         * @return the saved x-rotation, or default value
         */
        public float getRotX() {
            return mRotX;
        }

        /**
         * @return the saved y-rotation, or default value
         */
        public float getRotY() {
            return mRotY;
        }

        /**
         * @return the saved z-rotation, or default value
         */
        public float getRotZ() {
            return mRotZ;
        }

        /**
         * @return the saved x-scaling, or default value
         */
        public float getScaleX() {
            return mScaleX;
        }

        /**
         * @return the saved y-scaling, or default value
         */
        public float getScaleY() {
            return mScaleY;
        }

        /**
         * @return the saved width, or default value
         */
        public float getWidth() {
            return mWidth;
        }

        /**
         * @return the saved height, or default value
         */
        public float getHeight() {
            return mHeight;
        }

        /**
         * @return the saved alpha, or default value
         */
        public float getAlpha() {
            return mAlpha;
        }

        /**
         * @return the saved descendant alpha, or default value
         */
        public float getDescendantAlpha() {
            return mDescendantAlpha;
        }
    }

    /**
     * Use the current value.
     *
     * @see #setX(float, float)
     * @see #setY(float, float)
     * @see #setScaling(float, float)
     * @see #setScaling(float, float, float, float)
     * @see #setScalingToSize(float, float, float, float)
     * @see #setSize(float, float, float, float)
     * @see #setAlpha(float, float)
     * @see #setPosition(float, float, float, float)
     * @see #setPosition(float, float, float, float, float, float)
     */
    public static final float CURRENT = 1F / 0F;

    /**
     * A null name is a valid key for the HashMap in mSavedStates, so DEFAULT can be used with
     * saveState(String) and getSavedState(String).
     */
    public static final String DEFAULT = null;

    /**
     * Listener interface for the {@link ComponentAnimation}. Animations passed to the adapter
     * methods have class type {@link ComponentAnimation}.
     */
    public interface Listener extends Animation.Listener {
        /**
         * Convenience class for creating ComponentAnimation listeners.
         */
        class Adapter implements ComponentAnimation.Listener {
            public void onStart(ComponentAnimation animation) {
                // Empty implementation
            }

            public void onFinish(ComponentAnimation animation) {
                // Empty implementation
            }

            @Override
            public final void onStart(Animation animation) {
                // These bridges cast unconditionally, so an Adapter must only be registered on a
                // ComponentAnimation. They are final so subclasses override the typed overloads
                // instead.
                onStart((ComponentAnimation) animation);
            }

            @Override
            public final void onFinish(Animation animation) {
                onFinish((ComponentAnimation) animation);
            }
        }
    }
}
