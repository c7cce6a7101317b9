package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnenor.flix.util.Scheduler;

import java.util.Arrays;

/**
 * Base class for particle systems. Contains functionality for updating particles and
 * drawing them efficiently.
 * <p>
 * The particle system contains a list of particles, and allows adding and removing particles.
 * <p>
 * Particles can be left to update and draw themselves individually, see
 * {@link #setIndividualUpdating(boolean)} and {@link #setIndividualDrawing(boolean)}.
 */
public class ParticleSystem extends Component implements Scheduler.Task {
    
    /**
     * Maximum drift, in milliseconds, between internal and external time before drawChildren
     * resynchronises instead of catching up.
     */
    protected static final int MAX_TIME_LAG = 500;

    public static final int UPDATE_ONCE_PER_FRAME = 0;

    protected Particle[] mParticles;
    protected boolean mArrayDirty;
    protected long mInternalTime;
    protected long mTime;
    protected int mUpdateInterval;
    protected boolean mIndividualUpdating;
    protected boolean mIndividualDrawing;

    public ParticleSystem(Scene scene) {
        this(scene, false);
    }

    public ParticleSystem(Scene scene, boolean individualUpdating) {
        super(scene);
        setIndividualUpdating(individualUpdating);
        setIndividualDrawing(true);
        setUpdatesPerSecond(UPDATE_ONCE_PER_FRAME);
        // Long.MIN_VALUE is far outside any lag window, so the first timed frame always snaps
        // mInternalTime to the external time.
        mInternalTime = Long.MIN_VALUE;
    }

    public void setIndividualUpdating(boolean individualUpdating) {
        mIndividualUpdating = individualUpdating;
    }

    public void setIndividualDrawing(boolean individualDrawing) {
        mIndividualDrawing = individualDrawing;
    }

    /**
     * Sets the number of times the particles should be updated each second.
     * @param updatesPerSecond updates per second, or 0 or less to update once per frame
     */
    public void setUpdatesPerSecond(float updatesPerSecond) {
        // The interval is in milliseconds and rounded, e.g. 30 per second gives round(33.33) = 33.
        // A rate above 2000 per second rounds to 0, the same value as UPDATE_ONCE_PER_FRAME.
        mUpdateInterval = Math.round(updatesPerSecond <= 0 ? UPDATE_ONCE_PER_FRAME
                : 1000 / updatesPerSecond);
    }

    /**
     * This implementation of onUpdate() returns <code>true</code>.
     * @see Scheduler.Task#onUpdate(long)
     */
    @Override
    public boolean onUpdate(long time) {
        // Only records the time. Particles are stepped in drawChildren, so nothing updates on
        // frames that are not drawn.
        mTime = time;
        return true;
    }

    public void addParticle(Particle particle) {
        addChild(particle);
    }

    public void addParticleAt(int index, Particle particle) {
        addChildAt(index, particle);
    }

    public Particle removeParticleAt(int index) {
        return removeChildAt(index);
    }

    public int removeParticle(Particle particle) {
        return removeChild(particle);
    }
    
    public boolean replaceParticle(Particle replace, Particle with) {
        return super.replaceChild(replace, with);
    }

    public Particle getParticle(int index) {
        return getChild(index);
    }

    @Override
    public void addChild(Component child) {
        if (child instanceof Particle) {
            super.addChild(child);
            mArrayDirty = true;
        } else {
            throwExceptionForWrongChildType();
        }
    }

    @Override
    public void addChildAt(int index, Component child) {
        if (child instanceof Particle) {
            super.addChildAt(index, child);
            mArrayDirty = true;
        } else {
            throwExceptionForWrongChildType();
        }
    }

    @Override
    public Particle removeChildAt(int index) {
        Particle removed = (Particle)super.removeChildAt(index);
        if (removed != null) {
            mArrayDirty = true;
        }
        return removed;
    }

    @Override
    public Particle getChild(int index) {
        return (Particle)super.getChild(index);
    }

    /**
     * {@inheritDoc}
     * @throws IllegalArgumentException if sortingEnabled is true
     */
    @Override
    public void setSortingEnabled(boolean sortingEnabled) {
        if (sortingEnabled) {
            // Sorting would reorder mChildren without marking the particle array dirty, so it is
            // refused.
            throw new IllegalArgumentException("Automatic sorting of particles not supported.");
        }
        super.setSortingEnabled(sortingEnabled);
    }

    /**
     * Draws all children of this component. When drawing the children, the particles are updated
     * once per frame or at constant intervals, and then drawn.
     * @see #setUpdatesPerSecond(float)
     */
    @Override
    protected void drawChildren(Canvas canvas, float vx, float vy, DrawingState drawingState) {
        // The flat array is rebuilt lazily, once per draw, after any add or remove rather than on
        // each change.
        if (mArrayDirty) {
            mArrayDirty = false;
            synchronizeParticleArray();
        }

        long externalTime = mTime;
        int nbrParticles = mChildren.size();
        Particle[] particles = mParticles;

        if (mUpdateInterval == UPDATE_ONCE_PER_FRAME) {

            onUpdateParticles(externalTime, particles, nbrParticles);
            onDrawParticles(canvas, vx, vy, particles, nbrParticles, drawingState);

        } else {
            
            // synchronize with external time if something is too badly mismatched
            if (mInternalTime < externalTime - MAX_TIME_LAG
                    || mInternalTime > externalTime + MAX_TIME_LAG) {
                // Resynchronising here makes a pause or a time jump of more than MAX_TIME_LAG
                // milliseconds skip the missed steps instead of replaying them all in one frame.
                mInternalTime = externalTime;
            }

            // update at a constant interval
            while (mInternalTime <= externalTime) {
                mInternalTime += mUpdateInterval;
                onUpdateParticles(externalTime, particles, nbrParticles);
            }

            onDrawParticles(canvas, vx, vy, particles, nbrParticles, drawingState);
        }
    }

    protected void synchronizeParticleArray() {
        Particle[] staticArray = mParticles;
        int size = mChildren.size();
        if (staticArray == null || size > staticArray.length) {
            // array needs to allocated or reallocated
            staticArray = new Particle[size + (size / 3) + 2];
        } else if (size < staticArray.length) {
            // clear slots that did have particles allocated previously
            Arrays.fill(staticArray, size, staticArray.length, null);
        }
        for (int i = 0; i < size; i++) {
            staticArray[i] = (Particle)mChildren.get(i);
        }
        mParticles = staticArray;
    }

    protected void onUpdateParticles(long time, Particle[] particles, int nbrParticles) {

        if (mIndividualUpdating) {

            for (int i = 0; i < nbrParticles; i++) {
                particles[i].onUpdate(time);
            }

        } else {

            // update all particles inline, without per-particle method calls
            for (int i = 0; i < nbrParticles; i++) {
                Particle p = particles[i];
                p.mVx += p.mAx;
                p.mVy += p.mAy;
                p.mX += p.mVx;
                p.mY += p.mVy;
            }
        }
    }

    protected void onDrawParticles(Canvas canvas, float vx, float vy,
            Particle[] particles, int nbrParticles, DrawingState drawingState) {
        if (mIndividualDrawing) {
            
            for (int i = 0; i < nbrParticles; i++) {
                particles[i].draw(canvas, vx, vy, drawingState);
            }
            
        } else {
            
            Paint paint = mPaint;
            for (int i = 0; i < nbrParticles; i++) {
                Particle p = particles[i];
                // Batch drawing uses the system's own paint and only each particle's bitmap and
                // position. Per-particle draw state is not applied.
                canvas.drawBitmap(p.mBitmap, p.mX + vx, p.mY + vy, paint);
            }
        }
    }

    /**
     * This implementation of onDraw does nothing.
     */
    @Override
    public void onDraw(Canvas canvas) { }

    private void throwExceptionForWrongChildType() {
        throw new IllegalArgumentException("May only add Bitmaps to bitmap particle system.");
    }
}
